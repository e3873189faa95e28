/*
 * Lets the user pick one item from equipmentService's temporary equipment list and stores the
 * choice. A null or empty list ends the screen as cancelled with a toast. Otherwise the list is
 * shown with a duplicate-key warning dialog. Confirm saves the chosen equipment's key to shared
 * preferences, creates or updates it through the service, and returns RESULT_OK with an empty
 * intent.
 */
package com.aldaria.android.activity.list;

import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;
import com.aldaria.android.activity.base.BaseSingleListOptionActivity;
import com.aldaria.android.adapter.EquipmentListAdapter;
import com.aldaria.driver.core.constant.SharedPreferenceKey;
import com.aldaria.driver.core.domain.Equipment;
import com.aldaria.driver.core.service.EquipmentService;
import com.aldaria.driver.core.util.SharedPreferenceHelper;

import java.util.List;

public class ListEquipmentActivity extends BaseSingleListOptionActivity {

    @Inject
    EquipmentService equipmentService;

    private List<Equipment> equipments;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        setTitle(i18N.get("equipment.list"));

        validateEquipment();

        EquipmentListAdapter equipmentAdapter = new EquipmentListAdapter(this, equipmentService.getTempEquipments());
        inject(equipmentAdapter);
        listView.setAdapter(equipmentAdapter);
        showWarningMessage();
    }

    private void validateEquipment() {
        List<Equipment> tempEquipments = equipmentService.getTempEquipments();
        // A null or empty list sets RESULT_CANCELED and finishes, so callers see a cancel with no
        // equipment.
        if (tempEquipments == null || tempEquipments.size() == 0) {
            setResult(RESULT_CANCELED);
            toastManager.showLong(i18N.get("equipment.not.found"));
            finish();
        }
        // Kept so that onSelectedEquipment can map the chosen position back to an Equipment.
        equipments = tempEquipments;
    }

    private void showWarningMessage() {
        dialogUtil.getAlertDialogBuilder().alertDialogOneButton(i18N.get("aldaRia.label"),
                i18N.get("warning.equipment.duplicate.key"), i18N.get("general.button.ok"), this, null);
    }

    @Override
    protected void onConfirm() {
        // Confirm does nothing until a row is selected.
        if (isSelectedItem()) {
            onSelectedEquipment(selectedItem);
        }
    }

    private void onSelectedEquipment(int position) {
        Intent data = new Intent();
        // The position indexes the list cached by validateEquipment, which holds the same items
        // the adapter shows.
        Equipment selectedEquipment = equipments.get(position);
        saveEquipment(selectedEquipment);
        setResult(RESULT_OK, data);
        finish();
    }

    private void saveEquipment(Equipment equipment) {
        // The key is stored in shared preferences before the equipment is created or updated in
        // the service.
        SharedPreferenceHelper.setString(SharedPreferenceKey.EQUIPMENT_KEY.getValue(), equipment.getKey());
        equipmentService.createOrUpdateEquipment(equipment);
    }
}
