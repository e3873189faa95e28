/*
 * Shows the temporary routes for selection, scrolls toward the route nearest today and checks its
 * row. Confirming a selected row returns its route id as the ROUTE_ID extra with RESULT_OK and
 * closes the screen.
 */
package com.aldaria.android.activity.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsListView;

import com.google.inject.Inject;
import com.aldaria.android.activity.base.BaseSingleListOptionActivity;
import com.aldaria.android.adapter.RouteListAdapter;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.service.RouteService;
import com.aldaria.driver.core.util.DateUtil;

import java.util.Date;
import java.util.List;

public class ListRouteActivity extends BaseSingleListOptionActivity {

    private RouteListAdapter routeAdapter;
    @Inject RouteService routeService;
    private List<Route> routes;
    /**
     * Last visible-row count reported by onScroll; it stays 0 until the first report.
     */
    private int visibleItemCount;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);

        setTitle(i18N.get("route.list"));

        routes = routeService.getTempRoutes();

        routeAdapter = new RouteListAdapter(this, routes);
        inject(routeAdapter);

        listView.setAdapter(routeAdapter);

        // A null or empty route list skips the preselection, since the position search needs at
        // least one route.
        if (routes != null && routes.size() > 0) {
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemsCount, int totalItemCount) {
                    visibleItemCount = visibleItemsCount;
                }
            });

            // Scrolls so the target row sits below the visible rows; for example, target 10 with 4
            // visible rows scrolls to 6.
            selectedItem = getRoutePositionMoreNearbyOfToday() - visibleItemCount;
            listView.setSelection(selectedItem);
            listView.setItemChecked(getRoutePositionMoreNearbyOfToday(), true);
        }
    }

    @Override
    protected void onConfirm() {

        if (isSelectedItem()) {
            onSelectedRoute(selectedItem);
        }
    }

    private void onSelectedRoute(int selectedItem) {

        // selectedItem is the position tracked by the base class and indexes the adapter directly.
        Route route = routeAdapter.getItem(selectedItem);

        Intent intent = new Intent();
        intent.putExtra(BundleHelper.ROUTE_ID.getValue(), route.getId());

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Keeps the index of the last route in list order whose date equals or comes before the
     * current date, and defaults to the last index. For example, with routes dated yesterday,
     * today and tomorrow, the first two match and the result is 1; if every route is later than
     * today, the result is the last index.
     */
    private int getRoutePositionMoreNearbyOfToday() {

        Date actualDate = DateUtil.getActualDate();
        int actualRoute = routes.size() - 1;
        for (Route route : routes) {
            boolean rightNow = actualDate.compareTo(route.getDate()) == 0;
            boolean future = actualDate.compareTo(route.getDate()) == 1;
            if (rightNow || future) {
                actualRoute = routes.indexOf(route);
            }
        }
        return actualRoute;
    }
}
