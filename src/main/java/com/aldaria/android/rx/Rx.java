/*
 * Provides a reusable transformer that runs subscription work on the io scheduler and delivers
 * results on the Android main thread.
 */
package com.aldaria.android.rx;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class Rx {

    public static <T> Observable.Transformer<T, T> applySchedulers() {
        return (Observable<T> observable) -> observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
