/*
 * A dialog fragment that asks for a reason code and, depending on the type, a quantity for an
 * order action. Callers set the reason code type, the listener and an optional delivery value
 * before showing it. The type and the delivery value survive recreation through the saved state,
 * but the listener does not. onCreateDialog inflates the layout, labels or hides the quantity
 * field by type, loads that type's reason codes into a single-choice list and wires the buttons.
 * OK checks the reason against the session configuration and the quantity against the delivery
 * value, then passes the type, reason id and quantity to the listener. The show overloads remove
 * an already added instance before adding it again.
 */
package com.aldaria.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.android.util.ToastManager;
import com.aldaria.driver.core.domain.Configuration;
import com.aldaria.driver.core.domain.ReasonCode;
import com.aldaria.driver.core.domain.ReasonCodeListener;
import com.aldaria.driver.core.domain.ReasonCodeType;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.service.ReasonCodeService;
import com.aldaria.driver.core.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.fragment.RoboDialogFragment;

public class OrderDialogBuilder extends RoboDialogFragment {
    @Inject
    LayoutInflater inflater;
    @Inject
    I18N i18N;
    @Inject
    ReasonCodeService reasonCodeService;
    @Inject
    ToastManager toastManager;
    private EditText orderQuantity;
    private Button cancelButton;
    private Button okButton;
    private TextView quantityLabel;
    private ListView listView;
    private List<ReasonCode> reasonCodes;
    private ReasonCodeType reasonCodeType;
    private ReasonCodeListener reasonCodeListener;
    private Double deliveryValue;
    /**
     * Bundle keys for the two values that onCreateDialog restores after recreation.
     */
    private static final String KEY_REASON_CODE_TYPE = "reasonCodeType";
    private static final String KEY_DELIVERY_VALUE = "deliveryValue";


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_REASON_CODE_TYPE, reasonCodeType);
        outState.putSerializable(KEY_DELIVERY_VALUE, deliveryValue);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // On recreation, the type and delivery value come from the bundle. The listener is not
        // saved and stays null, and positiveClick handles that case.
        if (savedInstanceState != null) {
            reasonCodeType = (ReasonCodeType) savedInstanceState.getSerializable(KEY_REASON_CODE_TYPE);
            deliveryValue = (Double) savedInstanceState.getSerializable(KEY_DELIVERY_VALUE);
        }
        // bindView must run first, because the setup steps that follow use the view fields it
        // assigns.
        View view = bindView();
        setUpEditText();
        setUpList();
        setUpButtons();
        return new AlertDialog.Builder(getActivity()).setView(view).setTitle(getCustomTitle())
                .create();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Does nothing while this fragment is already added, so repeated show calls do not add it
        // a second time.
        if (!this.isAdded()) {
            super.show(manager, tag);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check waits until the dialog is showing. With no reason codes of this type, it shows
        // a toast and cancels the dialog instead of offering an empty choice.
        if (CollectionUtil.isEmpty(reasonCodes) && getDialog() != null && getDialog().isShowing()) {
            toastManager.showLong(i18N.get("options.empty.ReasonCode"));
            getDialog().cancel();
        }
    }

    private void setUpButtons() {
        okButton.setText(i18N.get("general.button.ok"));
        cancelButton.setText(i18N.get("general.button.cancel"));
        okButton.setOnClickListener(positiveClick);
        cancelButton.setOnClickListener(negativeClick);
    }

    private void setUpList() {
        reasonCodes = reasonCodeService.getReasonCodesByType(reasonCodeType);
        // With no codes, the list is hidden and onResume later cancels the dialog.
        if (reasonCodes.isEmpty()) {
            listView.setVisibility(View.GONE);
        } else {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    getActivity(),
                    android.R.layout.simple_list_item_single_choice,
                    getListContent(reasonCodes));
            // Single-choice mode makes getCheckedItemPosition return the selected row for the OK
            // handler.
            listView.setItemsCanFocus(false);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setAdapter(adapter);
        }
    }

    private View bindView() {
        View view = inflater.inflate(R.layout.order_dialog_builder, null);
        listView = (ListView) view.findViewById(R.id.listView);
        quantityLabel = (TextView) view.findViewById(R.id.orderQuantityLabel);
        orderQuantity = (EditText) view.findViewById(R.id.orderQuantity);
        okButton = (Button) view.findViewById(R.id.submitOrder);
        cancelButton = (Button) view.findViewById(R.id.cancel_order);
        return view;
    }

    /**
     * Descriptions are kept in the same order as reasonCodes, so a list position is also the index
     * used by getReasonId.
     */
    private List<String> getListContent(List<ReasonCode> reasonCodes) {
        List<String> listContent = new ArrayList<String>();

        for (ReasonCode reason : reasonCodes) {
            listContent.add(reason.getDescription());
        }

        return listContent;
    }

    private String getCustomTitle() {
        String customTitle;
        // UNDELIVERABLE shares the short title, and a type not listed here gets an empty title.
        switch (reasonCodeType) {
            case UNDELIVERABLE_REASON_CODE:
            case SHORT_REASON_CODE:
                customTitle = i18N.get("order.shortReasonCode");
                break;
            case OVER_REASON_CODE:
                customTitle = i18N.get("order.overReasonCode");
                break;
            case DELIVERY_REASON_CODE:
                customTitle = i18N.get("order.delivery");
                break;
            case PICKUP_REASON_CODE:
                customTitle = i18N.get("order.pickup");
                break;
            case DAMAGED_REASON_CODE:
                customTitle = i18N.get("order.damaged");
                break;
            default:
                customTitle = "";
                break;
        }
        return customTitle;
    }

    private void setUpEditText() {
        // The quantity field is hidden for delivery, undeliverable and pickup. For a type not
        // listed here, the label keeps the text from the layout.
        if (reasonCodeType == ReasonCodeType.SHORT_REASON_CODE) {
            quantityLabel.setText(i18N.get("order.quantity.short"));
        } else if (reasonCodeType == ReasonCodeType.OVER_REASON_CODE) {
            quantityLabel.setText(i18N.get("order.quantity.over"));
        } else if (reasonCodeType == ReasonCodeType.DAMAGED_REASON_CODE) {
            quantityLabel.setText(i18N.get("order.quantity.damaged"));
        } else if (reasonCodeType == ReasonCodeType.DELIVERY_REASON_CODE || reasonCodeType == ReasonCodeType.UNDELIVERABLE_REASON_CODE || reasonCodeType == ReasonCodeType.PICKUP_REASON_CODE) {
            quantityLabel.setVisibility(View.GONE);
            orderQuantity.setVisibility(View.GONE);
        }
        // Prefills the field even when it is hidden, so a delivery value of 10.0 appears as
        // "10.0".
        if (deliveryValue != null)
            orderQuantity.setText(deliveryValue.toString());
    }

    public void setReasonCodeType(ReasonCodeType reasonCodeType) {
        this.reasonCodeType = reasonCodeType;
    }

    public void setReasonCodeListener(ReasonCodeListener reasonCodeListener) {
        this.reasonCodeListener = reasonCodeListener;
    }

    private final View.OnClickListener positiveClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // ListView.INVALID_POSITION means no row is checked.
            int position = listView.getCheckedItemPosition();

            // A missing reason blocks only when the configuration marks it mandatory for this
            // type. Otherwise getReasonId turns the missing reason into -1.
            if (position == ListView.INVALID_POSITION && isMandatoryReason()) {
                toastManager.showShort(i18N.get("reasons.not.selected"));
            } else if (!isQuantityValid()) {
                toastManager.showShort(i18N.get("order.invalid.quantity"));
            } else if (reasonCodeListener == null) {
                // Recreated by the system without its listener: close, so the action is chosen again.
                dismiss();
            } else {
                // An empty quantity field reaches the listener as -1.0.
                reasonCodeListener.onClick(reasonCodeType, getReasonId(position), getOrderQuantity());
            }
        }

        // Text that is not a number is always invalid. The remaining quantity rules apply only
        // when a delivery value was set, and then an empty field is
        // invalid. OVER needs a value above the delivery value and SHORT or DAMAGED one below it.
        // With delivery 10, over accepts 11 but rejects 10, and short accepts 9.5 but rejects 10.
        // Other types need only a non-empty field.
        private boolean isQuantityValid() {
            boolean valid = true;
            if (deliveryValue != null) {
                if (orderQuantity.getText().length() == 0) {
                    valid = false;
                } else {
                    Double value = parseQuantity();
                    if (value == null) {
                        valid = false;
                    } else if (reasonCodeType == ReasonCodeType.OVER_REASON_CODE) {
                        if (!(value > deliveryValue)) {
                            valid = false;
                        }
                    } else if (reasonCodeType == ReasonCodeType.SHORT_REASON_CODE || reasonCodeType == ReasonCodeType.DAMAGED_REASON_CODE) {
                        if (!(value < deliveryValue)) {
                            valid = false;
                        }
                    }
                }
            } else if (orderQuantity.getText().length() != 0 && parseQuantity() == null) {
                valid = false;
            }
            return valid;
        }

        private Integer getReasonId(int position) {
            // Returns -1 when no row is checked, and otherwise the id of the ReasonCode at the
            // same index as the checked row.
            return position == (ListView.INVALID_POSITION) ? Integer.valueOf(-1) : reasonCodes.get(position).getId();
        }
    };

    private final View.OnClickListener negativeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Cancels without calling the listener.
            getDialog().cancel();
        }
    };

    public void setDeliveryValue(Double value) {
        this.deliveryValue = value;
    }

    /**
     * Returns null for text that is not a number, such as "abc" or "1,5", and isQuantityValid
     * treats null as invalid.
     */
    private Double parseQuantity() {
        try {
            return Double.valueOf(orderQuantity.getText().toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Double getOrderQuantity() {
        // parseDouble can only meet numeric text here, because isQuantityValid has already
        // rejected non-numeric text before this is called.
        return orderQuantity.getText().length() == 0 ? Double.valueOf(-1) : Double.parseDouble(orderQuantity.getText().toString());
    }

    private boolean isMandatoryReason() {
        // The cases follow the grouping in getCustomTitle, with UNDELIVERABLE using the short
        // setting. The Boolean is unboxed on return.
        Configuration configuration = Session.getSession().getConfiguration();
        Boolean mandatoryReason;
        switch (reasonCodeType) {
            case UNDELIVERABLE_REASON_CODE:
            case SHORT_REASON_CODE:
                mandatoryReason = configuration.getMandatoryReasonForShort();
                break;
            case OVER_REASON_CODE:
                mandatoryReason = configuration.getMandatoryReasonForOver();
                break;
            case DELIVERY_REASON_CODE:
                mandatoryReason = configuration.getMandatoryReasonForDelivery();
                break;
            case PICKUP_REASON_CODE:
                mandatoryReason = configuration.getMandatoryReasonForPickup();
                break;
            case DAMAGED_REASON_CODE:
                mandatoryReason = configuration.getMandatoryReasonForDamaged();
                break;
            default:
                mandatoryReason = false;
                break;
        }
        return mandatoryReason;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // The two-argument show does not allow state loss when committing.
        return show(transaction, tag, false);
    }

    public int show(FragmentTransaction transaction, String tag, boolean allowStateLoss) {
        // Removing the fragment first lets the same instance be shown again without being added
        // twice.
        removeFragment();
        transaction.add(this, tag);
        return allowStateLoss ? transaction.commitAllowingStateLoss() : transaction.commit();
    }

    public void removeFragment() {
        if (isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commit();
            // Runs the removal at once, so the add that follows in show does not find the fragment
            // still attached.
            getFragmentManager().executePendingTransactions();
        }
    }
}
