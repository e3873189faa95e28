/*
 * Fetches a route's path from the server as an encoded polyline, decodes it into points with
 * PolylineEncoder and converts each point into a map LatLng. The list is emitted once, followed by
 * completion. A MonetException from the server call is delivered as onError instead.
 */
package com.aldaria.android.task;

import com.google.android.gms.maps.model.LatLng;
import com.google.inject.Inject;
import com.aldaria.android.rx.Rx;
import com.aldaria.driver.core.algorithm.PolylineEncoder;
import com.aldaria.driver.core.domain.Point;
import com.aldaria.driver.core.service.RouteService;
import com.solberen.webclient.exception.MonetException;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class DownloadRoutePath {

    @Inject RouteService routeService;

    @Inject
    protected DownloadRoutePath() {
    }

    public Observable<List<LatLng>> downloadRoutePath(final Integer routeId) {
        return Observable.create(new Observable.OnSubscribe<List<LatLng>>() {
            @Override
            public void call(Subscriber<? super List<LatLng>> subscriber) {
                try {
                    String encodedPath = routeService.retrieveRoutePathEncodedFromServer(routeId);
                    List<Point> points = PolylineEncoder.decode(encodedPath);

                    // Convert path to Google map format
                    List<LatLng> path = new ArrayList<>();
                    for(Point point : points) {
                        // LatLng takes doubles, hence doubleValue. The list keeps the decoded
                        // point order, so a drawn line follows the path in sequence.
                        path.add(new LatLng(point.getLat().doubleValue(), point.getLon().doubleValue()));
                    }

                    subscriber.onNext(path);
                    subscriber.onCompleted();
                } catch (MonetException e) {
                    subscriber.onError(e);
                }
            }
        }).compose(Rx.<List<LatLng>>applySchedulers());
    }
}
