/*
 * Lists Equipment as single-option rows showing localized description and organization lines, with
 * item ids taken from each equipment's id.
 */
package com.aldaria.android.adapter;

import android.content.Context;

import com.google.inject.Inject;
import com.aldaria.android.adapter.base.DefaultSingleBaseAdapter;
import com.aldaria.android.adapter.row.SingleOptionRow;
import com.aldaria.driver.core.domain.Equipment;
import com.aldaria.driver.core.i18n.I18N;

import java.util.List;

public class EquipmentListAdapter extends DefaultSingleBaseAdapter<Equipment> {
    @Inject
    I18N i18N;

    public EquipmentListAdapter(Context context, List<Equipment> content) {
        super(context, content);
    }

    /**
     * Positions with no item report id 0; otherwise the id is narrowed to int and then widened
     * back to long.
     */
    @Override
    public long getItemId(int position) {
        Equipment item = getItem(position);

        return item == null ? 0 : item.getId().intValue();
    }

    @Override
    protected void fillRow(SingleOptionRow row, Equipment equipment) {
        // Both lines come from localized templates, each filled with one argument.
        String description = i18N.get("equipment.description", (Object) equipment.getDescription());
        String organization = i18N.get("equipment.organization", (Object) equipment.getOrganization().getDescription());

        row.getOption().setText(description + "\n" + organization);
    }
}
