/*
 * Dialog that shows one order's planned sizes and its contents, line-item quantities followed by
 * boxes, and lets the user check them all at once. setOrder must be called before the dialog
 * builds its title and view, since both read the order. Tapping a box row opens that row's own
 * dialog. When that dialog closes, the contents are refetched from the services, and this dialog
 * closes itself if nothing remains. The check-items button marks every item of the order and every
 * listed box as checked, then dismisses.
 */
package com.aldaria.android.checkpoint;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.driver.core.domain.Box;
import com.aldaria.driver.core.domain.LineItemQuantity;
import com.aldaria.driver.core.domain.Order;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.service.LineItemQuantityService;
import com.aldaria.driver.core.service.LineItemService;
import com.aldaria.driver.core.util.NumberUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CheckpointOrderDialog extends CheckpointGenericDialog {

    @Inject
    LineItemQuantityService lineItemQuantityService;
    @Inject
    I18N i18N;
    @Inject
    LayoutInflater inflater;
    @Inject
    LineItemService lineItemService;

    private ListView list;
    private Button checkItems;
    private Order order;
    private CheckpointAdapter checkpointAdapter;
    /**
     * Reused buffer refilled by prepareOrderListContent; the same list instance is handed to each
     * new adapter.
     */
    private List<? super ViewDefinition> orderContent = new ArrayList<ViewDefinition>();
    /**
     * Hold the last lists fetched for the order, so the check-items button acts on exactly what
     * the list shows.
     */
    private List<LineItemQuantity> orderItems = Collections.emptyList();
    private List<Box> orderBoxes = Collections.emptyList();

    @Override
    public String setTitle() {
        return i18N.get("checkpoint.order.dialog.title", (Object) order.getNumber());
    }

    @Override
    public View createView() {
        View view = inflater.inflate(R.layout.fragment_order_dialog, null);

        TextView plannedSize1 = (TextView) view.findViewById(R.id.plannedSize1);
        plannedSize1.setText(i18N.get("route.planned.size1", (Object) NumberUtils.formatDouble(order.getPlannedSize1().doubleValue())));
        TextView plannedSize2 = (TextView) view.findViewById(R.id.plannedSize2);
        plannedSize2.setText(i18N.get("route.planned.size2", (Object) NumberUtils.formatDouble(order.getPlannedSize2().doubleValue())));
        TextView plannedSize3 = (TextView) view.findViewById(R.id.plannedSize3);
        plannedSize3.setText(i18N.get("route.planned.size3", (Object) NumberUtils.formatDouble(order.getPlannedSize3().doubleValue())));

        // Planned sizes are hidden in any mode other than visible, that is, in partial and blind.
        if (CheckpointUtil.isCheckpointVisible() == false) {
            plannedSize1.setVisibility(View.GONE);
            plannedSize2.setVisibility(View.GONE);
            plannedSize3.setVisibility(View.GONE);
        }

        list = (ListView) view.findViewById(R.id.contentList);
        list.setOnItemClickListener(onClickOrderContent);
        // Building the contents here also fills orderItems and orderBoxes, which the check-items
        // button relies on.
        checkpointAdapter = new CheckpointAdapter<ViewDefinition>(getActivity(), prepareOrderListContent());
        list.setAdapter(checkpointAdapter);

        checkItems = (Button) view.findViewById(R.id.checkItems);
        checkItems.setOnClickListener(onClickCheckItems);
        checkItems.setText(i18N.get("checkpoint.check.items"));

        view.setBackgroundColor(Color.WHITE);

        return view;
    }

    private final View.OnClickListener onClickCheckItems = new View.OnClickListener() {
        public void onClick(View view) {
            // Disabled first so a second tap before the dialog closes cannot check the same items
            // twice.
            checkItems.setEnabled(false);
            lineItemQuantityService.checkAllItemsFromOrder(orderItems, order.getId().intValue());
            for (Box box : orderBoxes) {
                lineItemQuantityService.checkItemsFromBox(box.getBoxKey());
            }
            dismiss();
        }
    };

    private final AdapterView.OnItemClickListener onClickOrderContent = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            ViewDefinition viewDefinition = checkpointAdapter.getItem(position);
            // Only box rows react to taps; line-item rows do nothing here.
            if(viewDefinition instanceof  BoxViewDefinition) {
                viewDefinition.performDefaultActionClick(getFragmentManager(), onDismiss);
            }
        }
    };

    private final ViewDefinition.OnDialogDismiss onDismiss = new ViewDefinition.OnDialogDismiss() {
        public void onDismiss() {
            // Refetches from the services so items checked in the box dialog drop out of the list.
            List<? super ViewDefinition> tempOrderContents = prepareOrderListContent();
            // Once the order has no items and no boxes left, the dialog closes itself; the list
            // adapter is still reset below.
            if (tempOrderContents.size() == 0) {
                CheckpointOrderDialog.this.dismiss();
            }
            // Without an attached activity the previous adapter is set again.
            if (getActivity() != null) {
               checkpointAdapter = new CheckpointAdapter<ViewDefinition>(getActivity(), tempOrderContents);
            }

            list.setAdapter(checkpointAdapter);
        }
    };

    public void setOrder(Order order) {
        this.order = order;
    }

    /**
     * Clears and refills the shared buffer with items first and boxes second, so line-item rows
     * always come before box rows.
     */
    private List<? super ViewDefinition> prepareOrderListContent() {
        orderContent.clear();
        orderContent.addAll(getAllItemsFromOrder());
        orderContent.addAll(getAllBoxesFromOrder());
        return orderContent;
    }

    private List<? extends ViewDefinition> getAllItemsFromOrder() {
        // Only empties the old list; the field is then replaced by the list the service returns
        // for the order id.
        orderItems.clear();
        orderItems = lineItemQuantityService.generateLineItemQuantity(order.getId());
        return LineItemQuantityViewDefinition.toLineItemQuantityViewDefinition(orderItems);
    }

    private List<? extends ViewDefinition> getAllBoxesFromOrder() {
        orderBoxes.clear();
        orderBoxes = lineItemService.getBoxByOrderId(order.getId());
        return BoxViewDefinition.toBoxViewDefinition(orderBoxes);
    }
}
