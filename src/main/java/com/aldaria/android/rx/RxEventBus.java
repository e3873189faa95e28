/*
 * Holds one app-wide PublishSubject wrapped in SerializedSubject, so emissions from several
 * threads reach subscribers one at a time.
 */
package com.aldaria.android.rx;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

@Singleton
public class RxEventBus {

    private final Subject<Object, Object> eventBus = new SerializedSubject<>(PublishSubject.create());

    @Inject
    public RxEventBus() {
    }

}
