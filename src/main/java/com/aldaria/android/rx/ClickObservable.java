/*
 * Turns a view's clicks into a rate-limited stream of the view itself.
 */
package com.aldaria.android.rx;

import android.view.View;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.observables.ViewObservable;
import rx.android.schedulers.AndroidSchedulers;

public class ClickObservable {
    public static <T extends View> Observable<T> debounceClicks(T view) {
        // debounce passes a click only after 1000 ms with no further click, so a burst of taps
        // gives one event. It times on another scheduler, which is why observeOn is needed.
        return ViewObservable
                .clicks(view, false)
                .map(event -> view)
                .debounce(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread());
    }
}
