/*
 * Wraps a text field in a stream of its trimmed text, emitted once typing pauses for a full
 * second. Callers receive the values on the main thread. The SearchView constructor looks up the
 * search view's inner text field and passes it to the TextView constructor.
 */
package com.aldaria.android.rx;

import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.aldaria.android.R;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.observables.ViewObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

public class SearchObservable {

    /**
     * Built once in the constructor, and each subscribe call opens a new subscription to the same
     * text events.
     */
    private Observable<String> observable;

    public SearchObservable(SearchView searchView) {
        this((TextView) searchView.findViewById(R.id.abs__search_src_text));
    }

    public SearchObservable(TextView textView) {
        this.observable = ViewObservable.text(textView)
                .debounce(1000, TimeUnit.MILLISECONDS)
                .map((editText) -> editText.view.getText().toString().trim());
    }

    public Subscription subscribe(Action1<? super String> onNext, Action1<Throwable> onError) {
        // Supplies an empty completion action.
        return subscribe(onNext, onError, () -> {
        });
    }

    public Subscription subscribe(Action1<? super String> onNext, Action1<Throwable> onError, Action0 onComplete) {
        return observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, onError, onComplete);
    }
}
