/*
 * Declares integer result codes from 2000 up, all distinct and outside the 1000s used by the
 * request codes. SURVEY_ANSWERED stays public without the modifier.
 */
package com.aldaria.driver.core.constant;

public interface ResultCode {

    public static final int ROUTE_NOT_FOUND = 2000;

    public static final int CLONED_STOP = 2006;
    public static final int DISCARD_PHOTO = 2007;
    public static final int UPDATE_PHOTO = 2008;
    public static final int ROUTE_SAVED = 2009;
    public static final int STOP_CHANGED = 2010;
    static final int SURVEY_ANSWERED = 2011;
    public static final int UPDATE_DRIVER_CANCELED = 2012;

    public static final int UPDATE_GM_UPDATER_CANCELED = 2013;


}
