/*
 * Builds the window menu, where each MenuCode becomes a row with a translated label and an icon
 * chosen by the code. getView inflates a row only when there is no recycled view and caches its
 * text and image views in a WindowMenuItem tag. fillRow then sets both on every call. The I18N
 * field is injected, so it must be set before the first row is drawn.
 */
package com.aldaria.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.android.adapter.row.WindowMenuItem;
import com.aldaria.android.adapter.row.WindowMenuItem.MenuCode;
import com.aldaria.driver.core.i18n.I18N;

import java.util.List;

public class MenuAdapter extends BaseAdapter {
	private final LayoutInflater inflate;
	private final List<MenuCode> items;

    @Inject
    I18N i18N;

	public MenuAdapter(Context context, List<MenuCode> items) {
		this.items = items;
		this.inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return items == null ? 0 : items.size();
	}

	@Override
	public MenuCode getItem(int i) {
		// Returns null for a null or empty list. Otherwise it indexes straight into the list, so
		// an index out of range still throws.
		return items != null && !items.isEmpty() ? items.get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		WindowMenuItem holder;

		if (row == null) {
			row = inflate.inflate(R.layout.window_menu_row, null);
			row.setContentDescription(items.get(position).getValue());
			holder = getOptionRow(row);
			row.setTag(holder);
		} else {
			holder = (WindowMenuItem) row.getTag();
		}

		fillRow(holder, items.get(position));
		return row;
	}

	/**
	 * The label is the translation of the code's value, and the icon is picked per code; for
	 * example, LUNCH shows the meal icon. A code without a case here sets no image.
	 */
	private void fillRow(WindowMenuItem row, MenuCode menuCode) {
		row.getText().setText(i18N.get(menuCode.getValue()));

		switch (menuCode) {
			case ROUTE_PREVIEW:
				row.getImage().setImageResource(R.mipmap.preview_route);
				break;
		case LOAD_ROUTE:
			row.getImage().setImageResource(R.mipmap.order);
			break;
		case CHANGE_SERVER:
			row.getImage().setImageResource(R.mipmap.change_server);
			break;
            case WORK_TIME_CONTROL:
			row.getImage().setImageResource(R.mipmap.settings);
			break;
		case START_DUTY:
			row.getImage().setImageResource(R.mipmap.play);
			break;
		case LUNCH:
			row.getImage().setImageResource(R.mipmap.meal);
			break;
		case BREAK:
			row.getImage().setImageResource(R.mipmap.break_time);
			break;
		case START_DRIVING:
			row.getImage().setImageResource(R.mipmap.drive);
			break;
		case HOS_LOG:
			row.getImage().setImageResource(R.mipmap.hos);
			break;
		case END_DRIVING:
			row.getImage().setImageResource(R.mipmap.stop);
			break;
		case END_DUTY:
			row.getImage().setImageResource(R.mipmap.time);
			break;
		}

	}

	/**
	 * Finds the text and image views of a freshly inflated row once, so later calls reuse them
	 * through the tag.
	 */
	private WindowMenuItem getOptionRow(View row) {
		WindowMenuItem singleOptionRow = new WindowMenuItem();
		singleOptionRow.setText((TextView) row.findViewById(R.id.menu_text));
		singleOptionRow.setImage((ImageView) row.findViewById(R.id.menu_image));
		return singleOptionRow;
	}
}
