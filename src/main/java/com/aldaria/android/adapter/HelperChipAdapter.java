/*
 * Turns a list of helpers into chips sorted by name, each with a text and a remove icon whose
 * debounced clicks are reported through OnHelperRemove. setContent builds one HelperChip per
 * helper, registers the chip list, and then passes the helpers to the base adapter. newView stores
 * the found child views in the holder field, and bindView fills the chip at a position through
 * that holder. Click subscriptions are gathered in a CompositeSubscription, which notifyUpdate
 * disposes of and replaces before the base refresh, so rebinding does not stack listeners left
 * over from earlier binds.
 */
package com.aldaria.android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.android.adapter.row.HelperChip;
import com.aldaria.android.adapter.row.HelperHolder;
import com.aldaria.android.component.chip_view.Chip;
import com.aldaria.android.component.chip_view.ChipListAdapter;
import com.aldaria.android.rx.ClickObservable;
import com.aldaria.driver.core.domain.Helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class HelperChipAdapter extends ChipListAdapter<Helper> {
    /**
     * Filled by newView; bindView writes into the views this holder points at.
     */
    private HelperHolder holder;

    /**
     * canRemove decides whether the remove icon is shown. enableClicks decides whether the icon is
     * enabled and whether a click listener is subscribed.
     */
    private boolean canRemove = true;
    private boolean enableClicks = true;

    private OnHelperRemove onHelperRemove;
    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    @Inject
    public HelperChipAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutRes(int location) {
        return R.layout.adapter_helper_chip;
    }

    @Override
    public void newView(View view) {
        holder = new HelperHolder();

        holder.textView = (TextView) view.findViewById(R.id.text_view);
        holder.removeView = (ImageView) view.findViewById(R.id.delete_view);
    }

    @Override
    public void bindView(View view, int position) {
        HelperChip chip = (HelperChip) getChip(position);
        holder.textView.setText(chip.getText());

        if (canRemove) {
            holder.removeView.setVisibility(View.VISIBLE);
        } else {
            holder.removeView.setVisibility(View.GONE);
        }

        holder.removeView.setEnabled(enableClicks);
        holder.removeView.setClickable(enableClicks);

        // Only enabled chips subscribe. The chip is captured at each bind, so the callback reports
        // the chip for this position. When no listener is set, a click does nothing.
        if (enableClicks) {
            Subscription subscription = ClickObservable.debounceClicks(holder.removeView)
                    .subscribe(v -> {
                        if (onHelperRemove != null) {
                            onHelperRemove.onRemove(chip);
                        }
                    });
            compositeSubscription.add(subscription);
        }
    }

    @Override
    protected void notifyUpdate() {
        // Unsubscribing ends every click subscription. A fresh CompositeSubscription is then
        // needed because an unsubscribed one would at once unsubscribe anything added to it later.
        compositeSubscription.unsubscribe();
        compositeSubscription.clear();
        compositeSubscription = new CompositeSubscription();

        super.notifyUpdate();
    }

    @Override
    public void setContent(List<Helper> helpers) {
        // Sorts the caller's list in place by name, so the chip order and the list passed to the
        // base class match. Every helper name must be non-null.
        Collections.sort(helpers, (lhs, rhs) -> lhs.getName().compareTo(rhs.getName()));

        List<Chip> list = new ArrayList<>();

        for (Helper helper : helpers) {
            HelperChip helperChip = new HelperChip();
            helperChip.setHelper(helper);
            helperChip.setText(helper.getName());
            list.add(helperChip);
        }

        setChipList(list);

        super.setContent(helpers);
    }

    /**
     * Searches the chips one by one by helper id. Returns the first chip whose helper id equals
     * the given helper's id, or null when nothing matches or the list is empty.
     */
    public HelperChip find(Helper helper) {
        HelperChip selectedChip = null;

        for (int i = 0; i < getChipList().size(); i++) {
            HelperChip chip = (HelperChip) getChip(i);

            if (chip.getHelper().getId().equals(helper.getId())) {
                selectedChip = chip;
                break;
            }
        }

        return selectedChip;
    }

    /**
     * notifyUpdate drops the current click subscriptions and then triggers the base refresh with
     * the new enabled state.
     */
    public void setEnableClicks(boolean enableClicks) {
        this.enableClicks = enableClicks;
        notifyUpdate();
    }

    public void setOnHelperRemove(OnHelperRemove onHelperRemove) {
        this.onHelperRemove = onHelperRemove;
    }

    public interface OnHelperRemove {
        void onRemove(HelperChip chip);
    }
}
