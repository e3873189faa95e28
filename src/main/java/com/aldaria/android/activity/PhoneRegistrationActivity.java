/*
 * Asks the user for a phone number and stores it with a dialing prefix in shared preferences. The
 * prefix comes from the SIM's country, looked up in a resource table when the activity is created;
 * if no entry matches, a spinner of country codes stays visible and its selection is used instead.
 * Save builds the full number and asks for confirmation in a dialog, whose positive action writes
 * the number and the flags. Cancel writes only the flags, and pressing back clears the stored i18n
 * locales and resources.
 */
package com.aldaria.android.activity;

import com.aldaria.android.R;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.inject.Inject;
import com.aldaria.android.activity.base.BaseActivity;
import com.aldaria.driver.core.constant.SharedPreferenceKey;
import com.aldaria.driver.core.service.I18NLocaleService;
import com.aldaria.driver.core.service.I18NResourceService;
import com.aldaria.driver.core.util.SharedPreferenceHelper;
import com.aldaria.driver.core.util.StringUtil;
import com.solberen.webclient.exception.MonetException;

import roboguice.inject.InjectView;

public class PhoneRegistrationActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {
  @InjectView(R.id.phone_registration_textview)
  private TextView textViewEnterPhoneNumber;
  @InjectView(R.id.spinner_country_code)
  private Spinner spinnerCountryCode;
  @InjectView(R.id.editext_phone_registration)
  private EditText editextPhoneRegistration;
  @InjectView(R.id.button_cancel_registration)
  private Button buttonCancel;
  @InjectView(R.id.button_phone_confirmation)
  private Button buttonConfirmation;
  private String phoneNumber;
  /**
   * Dialing prefix derived from the SIM, already starting with "+", or empty when the SIM country
   * has no entry.
   */
  private String countryCode;
  /**
   * Text of the spinner item currently selected, kept up to date by onItemSelected.
   */
  private String phoneCountryCode;
  /**
   * Prefix plus typed digits, built on Save and read again by the confirmation dialog.
   */
  private String completeNumber;
  @Inject
  I18NLocaleService i18NLocaleService;
  @Inject
  I18NResourceService i18NResourceService;

  /**
   * Called when the activity is first created.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Resolved first, since only an empty result keeps the spinner visible below.
    countryCode = getCountryZipCode();
    setContentView(R.layout.activity_phone_registration);
    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.country_code, android.R.layout.simple_spinner_item);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinnerCountryCode.setAdapter(adapter);
    spinnerCountryCode.setOnItemSelectedListener(this);
    if (!StringUtil.isEmpty(countryCode)) {
      // INVISIBLE hides the spinner but keeps its place in the layout.
      spinnerCountryCode.setVisibility(View.INVISIBLE);
    }
    textViewEnterPhoneNumber.setText(i18N.get("enter.phone.number", "Enter phone number"));
    buttonCancel.setText(i18N.get("general.button.cancel", "Cancel"));
    buttonConfirmation.setText(i18N.get("general.save", "Save"));
    buttonConfirmation.setOnClickListener(onClickConfirmationButton);
    buttonCancel.setOnClickListener(onClickCancel);
  }

  @Override
  public void onBackPressed() {

    try {
      // Both deletes are attempted before leaving; a failure is only logged and the back
      // navigation still happens.
      i18NLocaleService.deleteAll();
      i18NResourceService.deleteAll();
    } catch (MonetException e) {
      logger.e("Error deleting i18n locales and resources", e);
    }

    super.onBackPressed();
  }

  private final View.OnClickListener onClickConfirmationButton = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (!StringUtil.isEmpty(editextPhoneRegistration.getText().toString())) {
        phoneNumber = editextPhoneRegistration.getText().toString();
        if (!StringUtil.isEmpty(countryCode)) {
          completeNumber = countryCode + phoneNumber;
        } else {
          // Spinner items are taken to start with the digits followed by a space, so an item like
          // "44 Name" yields "+44" followed by the typed number.
          String removeCountryName = phoneCountryCode.substring(0, phoneCountryCode.indexOf(' '));
          completeNumber = "+" + removeCountryName + phoneNumber;
        }
        String dialogMessage = i18N.get("phone.number.confirmation") + "\n" + completeNumber;

        dialogUtil.getAlertDialogBuilder().alertDialogTwoButtons(dialogMessage, PhoneRegistrationActivity.this,
                onClickConfirmationDialog);
      } else {
        toastManager.showLong(i18N.get("phone.number.empty", "The phone number field is empty"));
      }
    }
  };


  private final DialogInterface.OnClickListener onClickConfirmationDialog = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      // Confirming stores the number and sets both flags; cancelling sets the same two flags
      // without storing a number.
      SharedPreferenceHelper.setString(SharedPreferenceKey.PHONE_NUMBER.getValue(), completeNumber);
      SharedPreferenceHelper.setBoolean(SharedPreferenceKey.PHONE_NUMBER_SAVE.getValue(), true);
      SharedPreferenceHelper.setBoolean(SharedPreferenceKey.FIRST_TIME_LOADING_APP.getValue(), true);
      toastManager.showLong(i18N.get("phone.number.saved", "Number saved") + ": " + completeNumber);
      finish();
    }
  };


  private final View.OnClickListener onClickCancel = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      SharedPreferenceHelper.setBoolean(SharedPreferenceKey.PHONE_NUMBER_SAVE.getValue(), true);
      finish();
			SharedPreferenceHelper.setBoolean(SharedPreferenceKey.FIRST_TIME_LOADING_APP.getValue(), true);
		}
  };

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    phoneCountryCode = parent.getItemAtPosition(position).toString();
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }

  /**
   * Each resource entry is split at commas into dialing code and ISO country, and the first entry
   * whose country equals the uppercased SIM ISO wins. For example, an entry "1,US" with SIM ISO
   * "us" returns "+1"; with no match the result is the empty string.
   */
  private String getCountryZipCode() {
    String countryPhoneCode = "";
    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    String countryCode = tm.getSimCountryIso().toUpperCase();
    String[] countryPhoneCodes = getResources().getStringArray(R.array.country_phone_code);
    for (int i = 0; i < countryPhoneCodes.length; i++) {
      String[] parts = countryPhoneCodes[i].split(",");
      if (parts[1].trim().equals(countryCode.trim())) {
        countryPhoneCode = "+" + parts[0];
        break;
      }
    }
    return countryPhoneCode;
  }
}
