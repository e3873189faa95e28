/*
 * Pairs a stop with the change tags recorded for it, written with the string constants below, and
 * reports whether particular tags are present. The constructor goes through setChanges, which
 * copies the array. Each predicate scans the stored array from the front and stops at the first
 * match.
 */
package com.aldaria.driver.core.domain;

import com.aldaria.driver.core.util.ArrayUtil;

import java.util.Arrays;

public class StopChange {

    /**
     * Tags are compared with equals, so stored values must match these strings exactly, case
     * included.
     */
    public static final String REORDERED_STOP = "reorderedStop";
    public static final String REDELIVERY_STOP= "redeliveryStop";
    public static final String NEW_STOP = "newStop";
    public static final String DELETED_STOP= "deletedStop";
    public static final String ARRIVED_STOP= "arrivedStop";
    public static final String DEPARTED_STOP = "departedStop";
    public static final String COMPLETED_STOP = "completedStop";
    public static final String RETURNED_STOP = "returnedStop";
    public static final String CANCELLED_STOP = "cancelledStop";
    public static final String CLONED_STOP = "clonedStop";

    private Stop stop;
    private String[] changes;

    public StopChange(Stop stop, String[] changes) {
        this.stop = stop;
        setChanges(changes);
    }

    public Stop getStop() {
        return stop;
    }

    public void setChanges(String[] changes){
        // Copying means later edits to the caller's array do not reach this object. A null array
        // fails here on changes.length.
        this.changes = Arrays.copyOf(changes, changes.length);
    }

    /**
     * Returns the stored array itself, not a copy, so writing into it changes what the predicates
     * report.
     */
    public String[] getChanges(){
        return changes;
    }

    /**
     * Example: changes {"arrivedStop", "cancelledStop"} make this true while isDeleted stays
     * false. Every element must be non-null, since equals is called on it.
     */
    public boolean isCancelledOrDeleted(){
        boolean result = false;

        if(!ArrayUtil.isEmpty(changes)){
            for(String change : changes){
                if(change.equals(CANCELLED_STOP) || change.equals(DELETED_STOP)){
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    public boolean isDeleted(){
        boolean result = false;

        if(!ArrayUtil.isEmpty(changes)){
            for(String change : changes){
                if(change.equals(DELETED_STOP)){
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    public boolean isReordered(){
        boolean result = false;

        if(!ArrayUtil.isEmpty(changes)){
            for(String change : changes){
                if(change.equals(REORDERED_STOP)){
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    public boolean isCloned(){
        boolean result = false;

        if(!ArrayUtil.isEmpty(changes)){
            for(String change : changes){
                if(change.equals(CLONED_STOP)){
                    result = true;
                    break;
                }
            }
        }

        return result;
    }
}
