/*
 * Lists the actions the UI can trigger, each keyed by a string from the matching UIActionKey
 * constant and optionally carrying two drawable resource integers, woodDrawable and
 * asphaltDrawable. The number of integers given in an entry picks one of three constructors, and
 * fromValue maps a string back to its constant by comparing it against these keys.
 */
package com.aldaria.android.domain;

import com.aldaria.driver.core.domain.UIActionKey;
import com.aldaria.driver.core.util.StringUtil;

public enum UIAction {
    /**
     * With one integer the same drawable fills both fields; entries with none, such as
     * PRIVACY_POLICY, have both drawables null.
     */
    QR_CODE_READ(UIActionKey.QR_CODE_READ.getValue(), 2130837769),
    /**
     * With two integers the first becomes woodDrawable and the second asphaltDrawable.
     */
    SAVE(UIActionKey.SAVE.getValue(), 2130837761, 2130837762),
    PRIVACY_POLICY(UIActionKey.PRIVACY_POLICY.getValue()),
    CONFIRM(UIActionKey.CONFIRM.getValue()),
    LANGUAGE_CONFIGURATION(UIActionKey.LANGUAGE_CONFIGURATION.getValue(), 2130837777),
    START_ROUTE(UIActionKey.START_ROUTE.getValue()),
    DEPART_ORIGIN(UIActionKey.DEPART_ORIGIN.getValue()),
    ARRIVE_DESTINATION(UIActionKey.ARRIVE_DESTINATION.getValue(), 2130837692),
    COMPLETE_ROUTE(UIActionKey.COMPLETE_ROUTE.getValue()),
    LOAD_ROUTE(UIActionKey.LOAD_ROUTE.getValue(), 2130837742),
    START_SERVICE(UIActionKey.START_SERVICE.getValue(), 2130837786),
    NAVIGATE_DESTINATION(UIActionKey.NAVIGATE_DESTINATION.getValue(), 2130837755),
    HELPERS(UIActionKey.HELPERS.getValue(), 2130837671),
    ARRIVE_STOP(UIActionKey.ARRIVE_STOP.getValue(), 2130837693, 2130837694),
    DEPART_STOP(UIActionKey.DEPART_STOP.getValue(), 2130837723, 2130837724),
    CANCEL_STOP(UIActionKey.CANCEL_STOP.getValue(), 2130837711, 2130837712),
    ORDER_LIST(UIActionKey.ORDER_LIST.getValue(), 2130837765),
    REDELIVERY(UIActionKey.REDELIVERY.getValue(), 2130837771),
    UNDELIVERABLE(UIActionKey.UNDELIVERABLE.getValue(), 2130837793),
    ALL_STOP(UIActionKey.ALL_STOP.getValue(), 2130837778),
    LIST_STOP(UIActionKey.LIST_STOP.getValue(), 2130837790),
    CLONE_STOP(UIActionKey.CLONE_STOP.getValue(), 2130837718, 2130837717),
    SIGNATURE(UIActionKey.SIGNATURE.getValue(), 2130837779, 2130837780),
    CAMERA(UIActionKey.CAMERA.getValue(), 2130837710, 2130837707),
    ADD_STOP(UIActionKey.ADD_STOP.getValue(), 2130837690),
    SERVER_CONFIGURATION(UIActionKey.SERVER_CONFIGURATION.getValue(), 2130837720),
    HOURS_OF_SERVICE(UIActionKey.HOURS_OF_SERVICE.getValue(), 2130837722, 2130837721),
    NAVIGATION(UIActionKey.NAVIGATION.getValue(), 2130837746, 2130837747),
    SYSTEM_STATUS(UIActionKey.SYSTEM_STATUS.getValue(), 2130837745),
    GREEN_MILE(UIActionKey.GREEN_MILE.getValue()),
    SETTINGS(UIActionKey.SETTINGS.getValue()),
	CLOSE_MAP(UIActionKey.CLOSE_MAP.getValue(), 2130837719),
    /**
     * Carries the same drawable pair as NAVIGATION; only the key differs.
     */
    SHOW_ROUTE_MAP(UIActionKey.SHOW_ROUTE_MAP.getValue(), 2130837746, 2130837747),
    PREVIEW_STOP(UIActionKey.PREVIEW_STOP.getValue(), 2130837698),
    NEXT_STOP(UIActionKey.NEXT_STOP.getValue(), 2130837760),
    NEW_CONTACT(UIActionKey.NEW_CONTACT.getValue()),
    NEW_MESSAGE(UIActionKey.NEW_MESSAGE.getValue(), 2130837758),
    MESSAGES(UIActionKey.MESSAGES.getValue(), 2130837680, 2130837679),
    BULK_ARRIVE(UIActionKey.BULK_ARRIVE.getValue()),
    START_BULK_ARRIVE(UIActionKey.START_BULK_ARRIVE.getValue(), 2130837782),
    CANCEL_BULK_ARRIVE(UIActionKey.CANCEL_BULK_ARRIVE.getValue(), 2130837713),
    ARRIVE_ALL_STOPS(UIActionKey.ARRIVE_ALL_STOPS.getValue(), 2130837695),
    DEPART_ALL_STOPS(UIActionKey.DEPART_ALL_STOPS.getValue(), 2130837725),
    LOAD_ORDERS(UIActionKey.LOAD_ORDERS.getValue()),
    UNLOAD_ORDERS(UIActionKey.UNLOAD_ORDERS.getValue()),
    ORDER_DELIVERY_ALL(UIActionKey.ORDER_DELIVERY_ALL.getValue()),
	ORDER_UNDELIVERABLE_ALL(UIActionKey.ORDER_UNDELIVERABLE_ALL.getValue()),
	ORDER_DELIVERY(UIActionKey.ORDER_DELIVERY.getValue()),
	ORDER_UNDELIVERABLE(UIActionKey.ORDER_UNDELIVERABLE.getValue()),
	ORDER_SHORT(UIActionKey.ORDER_SHORT.getValue()),
	ORDER_OVER(UIActionKey.ORDER_OVER.getValue()),
	ORDER_DAMAGED(UIActionKey.ORDER_DAMAGED.getValue()),
    SURVEY_SKIP(UIActionKey.SURVEY_SKIP.getValue(), 2130837781),
	SURVEY_ANSWER(UIActionKey.SURVEY_ANSWER.getValue(), 2130837761, 2130837762),
	SURVEY_CANCEL(UIActionKey.SURVEY_CANCEL.getValue(), 2130837711, 2130837712),
	SURVEY_BACK(UIActionKey.SURVEY_BACK.getValue(), 2130837697),
    SURVEY_NEXT(UIActionKey.SURVEY_NEXT.getValue(), 2130837759),
    DELETE_QUEUE(UIActionKey.DELETE_QUEUE.getValue(), 2130837699),
    /**
     * Returned by fromValue for empty input, which sets it apart from an unknown key that yields
     * null.
     */
    NO_ITEM(UIActionKey.NO_ITEM.getValue()),
    INSPECT_DATABASE(UIActionKey.INSPECT_DATABASE.getValue());

	/**
	 * Key matched by fromValue, taken from UIActionKey when the constant is created.
	 */
	private String value;
	/**
	 * Both drawable fields stay null for entries declared with a key only.
	 */
	private Integer woodDrawable;
    private Integer asphaltDrawable;

	private UIAction(String value) {
		this.value = value;
	}

    /**
     * Single-drawable form: copies the one value into both fields, so either getter returns it.
     */
    private UIAction(String value, Integer drawable) {
        this.value = value;
        this.woodDrawable = drawable;
        this.asphaltDrawable = drawable;
    }

    private UIAction(String value, Integer woodDrawable, Integer asphaltDrawable) {
        this.value = value;
        this.woodDrawable = woodDrawable;
        this.asphaltDrawable = asphaltDrawable;
    }

	public String getValue() {
		return value;
	}

    public Integer getWoodDrawable() {
        return woodDrawable;
    }

    public Integer getAsphaltDrawable () {
        return asphaltDrawable;
    }

	/**
	 * Scans values() in declaration order and returns the first constant whose key equals the
	 * input ignoring case, so if two keys coincide the earlier constant wins. Input that
	 * StringUtil.isEmpty rejects returns NO_ITEM, while a non-empty string with no match returns
	 * null, so callers must handle both outcomes.
	 */
	public static UIAction fromValue(String value) {
        if(!StringUtil.isEmpty(value)) {
            for(UIAction uiAction : UIAction.values()) {
                // The input is the receiver here, already checked non-empty; a constant with a
                // null key just fails to match because equalsIgnoreCase(null) returns false.
                if(value.equalsIgnoreCase(uiAction.getValue())) {
                    return uiAction;
                }
            }
            return null;
        }

        return UIAction.NO_ITEM;
	}
}
