/*
 * Sends every queued request while a progress dialog shows a live count, and the dialog can cancel
 * the send. Callers chain it like a builder. showProgress comes first because it creates the
 * dialog and stores the context. cancelOnCloseDialog is optional and needs that dialog. subscribe
 * comes last. The dialog, context and latest subscription are fields of a singleton, so
 * overlapping sends overwrite each other's. When the send fails or completes, the dialog is closed
 * through the dialog builder.
 */
package com.aldaria.android.rx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.android.dialog.AldaRiaDialogBuilder;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.service.QueueService;
import com.solberen.webclient.exception.MonetException;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;

@Singleton
public class SendAllRequestsObservable {

    @Inject
    I18N i18N;

    @Inject
    AldaRiaDialogBuilder dialogBuilder;

    @Inject
    QueueService queueService;

    private ProgressDialog progressDialog;
    private Subscription subscription;
    private Context context;

    @Inject
    public SendAllRequestsObservable() {
    }

    /**
     * The context must be an Activity, because the count listener casts it to post updates. The
     * message passed to the builder is replaced straight away by the sending message.
     */
    public SendAllRequestsObservable showProgress(Context context) {
        this.context = context;
        progressDialog = dialogBuilder
                .progress()
                .context(context)
                .message(i18N.get("welcome.processing"))
                .indeterminate(true)
                .cancelable(true)
                .build();
        progressDialog.setMessage(i18N.get("queue.sending"));
        // sendAllQueue runs on the io pool, so each count update is posted to the UI thread before
        // it touches the dialog.
        queueService.setNumberOfRequestsListener(n -> {
            ((Activity)context).runOnUiThread(() ->
                    progressDialog.setMessage(i18N.get("number.requests.sending", n)));
        });
        return this;
    }

    public SendAllRequestsObservable cancelOnCloseDialog(Runnable runnable) {
        // On cancel, the current send is stopped only if it is still running, and then the
        // callback runs. A null runnable is allowed.
        progressDialog.setOnCancelListener((dialog) -> {
            if(subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
            if(runnable != null) {
                runnable.run();
            }
        });
        return this;
    }

    public Subscription subscribe(Action1<? super Object> onNext, Action1<Throwable> onError) {
        return subscribe(onNext, onError, () -> {
        });
    }

    public Subscription subscribe(Action1<? super Object> onNext, Action1<Throwable> onError, final Action0 onComplete) {
        // Each call replaces the stored subscription that the cancel listener stops. sendAllQueue
        // runs on the io pool and emits only when it returns true. The count listener is cleared
        // once the send has finished, whatever its outcome.
        subscription = Observable.create(subscriber -> {
            try {
                if (queueService.sendAllQueue()) {
                    // The emitted value is null, so onNext gets null. It only signals that the
                    // send succeeded.
                    subscriber.onNext(null);
                }
            } catch(MonetException e) {
                subscriber.onError(e);
            } finally {
                queueService.setNumberOfRequestsListener(null);
            }
            subscriber.onCompleted();
        }).compose(Rx.applySchedulers())
                .subscribe(onNext, e -> {
            onError.call(e);
            dialogBuilder.safeCancelProgress(context);
        }, () -> {
            onComplete.call();
            dialogBuilder.safeCancelProgress(context);
        });
        return subscription;
    }


}
