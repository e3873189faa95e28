/*
 * ORMLite-mapped message between two users, keyed by a caller-supplied string id that also drives
 * equals and hashCode. The to and from integer fields carry no annotation, so they live only on
 * the object and are never stored. clone gives a shallow copy.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Arrays;
import java.util.Date;

@DatabaseTable
public class UserMessage implements Cloneable{

	public static final String COLUMN_FROM_USER_ID = "fromUserId";
	public static final String COLUMN_READ_DATE= "readDate";
	public static final String COLUMN_TO_USER_ID = "toUserId";
	public static final String COLUMN_CREATED_DATE = "createdDate";
	public static final String COLUMN_SENT_DATE = "sentDate";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_LOCAL = "local";
    public static final String COLUMN_MOBILE_UUID = "mobileUid";

	public UserMessage() {
		super();
	}

    @DatabaseField(id = true)
	private String id;

    /**
     * With foreignAutoRefresh = false, only the user's id column is loaded into fromUser and
     * toUser, and the other User fields stay null until refreshed.
     */
    @DatabaseField (columnName = COLUMN_FROM_USER_ID, foreign = true, foreignAutoRefresh = false)
	private User fromUser;
	 
    @DatabaseField (columnName = COLUMN_TO_USER_ID, foreign = true, foreignAutoRefresh = false)
	private User toUser;
	
	@DatabaseField (columnName = COLUMN_CREATED_DATE) 
	private Date createdDate;
	
	@DatabaseField (columnName = COLUMN_SENT_DATE)
	private Date sentDate;
	
	@DatabaseField
	private String message;

    /**
     * ENUM_STRING stores the MessageType constant name, so renaming a constant leaves older rows
     * holding a name that no longer matches.
     */
    @DatabaseField(dataType = DataType.ENUM_STRING)
	private MessageType type;

    @DatabaseField(columnName = COLUMN_READ_DATE)
	private Date readDate;

	/**
	 * New instances start with local and needTranslation set to false rather than null.
	 */
	@DatabaseField (columnName = COLUMN_LOCAL)
	private Boolean local = false;
	
	@DatabaseField
	private Boolean needTranslation = false;

    @DatabaseField(columnName = COLUMN_MOBILE_UUID)
	private String mobileUid;
	
	private Integer[] to;
	
	private Integer from;


	public MessageType getType() {
		return type;
	}


	public void setType(MessageType type) {
		this.type = type;
	}
	


	/**
	 * Object.clone copies field references, so a clone shares its fromUser, toUser, Date objects
	 * and to array with the original.
	 */
	@Override
	public UserMessage clone() throws CloneNotSupportedException {
		return (UserMessage) super.clone();
	}


	public User getToUser() {
		return toUser;
	}


	public void setToUser(User toUser) {
		this.toUser = toUser;
	}


	public User getFromUser() {
		return fromUser;
	}


	public void setFromUser(User fromUser) {
		this.fromUser = fromUser;
	}


	public Integer getFrom() {
		return from;
	}


	public void setFrom(Integer from) {
		this.from = from;
	}


	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Date getSentDate() {
		return sentDate;
	}

	public void setSentDate(Date sentDate) {
		this.sentDate = sentDate;
	}
	
	public Date getCreatedDate() {
		return createdDate;
	}
	
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns the stored array itself, whereas setTo keeps a copy of its argument.
	 */
	public Integer[] getTo() {
		return to;
	}

	public void setTo(Integer[] to) {
		// Because of the copy, later changes to the caller's array do not reach this message, and
		// a null argument throws NullPointerException at to.length.
		this.to = Arrays.copyOf(to, to.length);
	}


	public Boolean getLocal() {
		return local;
	}

	public void setLocal(Boolean local) {
		this.local = local;
	}


	public Boolean getNeedTranslation() {
		return needTranslation;
	}

	/**
	 * The setter is named setNeedsTranslation while the getter is getNeedTranslation, so callers
	 * must use these exact names.
	 */
	public void setNeedsTranslation(Boolean needsTranslation) {
		this.needTranslation = needsTranslation;
	}

	public String getMobileUid() {
		return mobileUid;
	}

	public void setMobileUid(String mobileUid) {
		this.mobileUid = mobileUid;
	}

	@Override
	public boolean equals(Object o) {
		
		// Equality uses only the id, so a clone or a reloaded copy with different fields still
		// equals the original.
		if (o instanceof UserMessage) {
			UserMessage message = (UserMessage) o;
			return message.getId().equals(this.getId());
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Hashes the id alone to match equals, with 0 for a null id.
		return id == null ? 0 : id.hashCode();
	}


    public Date getReadDate() {
        return readDate;
    }

    public void setReadDate(Date readDate) {
        this.readDate = readDate;
    }
}
