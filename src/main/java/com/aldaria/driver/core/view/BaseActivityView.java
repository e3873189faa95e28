/*
 * Screen callbacks for opening route summary, HOS or driver screens and showing error or alert
 * dialogs.
 */
package com.aldaria.driver.core.view;

public interface BaseActivityView extends BaseView {

    void navigateToRouteSummaryActivity(String dateSelected);

    void navigateToHOSActivity(String dateSelected);

    void showErrorDialogElapsedTime(String messageError);

    void showAlertDialogWithMessage(String messageText);

    void navigateToDriverActivity(String textError);
}
