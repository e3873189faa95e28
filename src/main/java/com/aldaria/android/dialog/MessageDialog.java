/*
 * A quick-reply dialog that shows one received UserMessage and lets the user answer it or open the
 * full chat. setUserMessage must be called before the dialog is shown, because the show listener
 * reads that message to fill the sender name, last text and hint. Each show then starts a
 * background countdown thread that tries to dismiss the dialog after fifteen seconds. Submitting a
 * non-empty reply builds a message from the original message's recipient and sender ids, stores it
 * through the message service, starts the chat service and closes the dialog. The countdownTread
 * field is shared between the UI thread and the countdown threads.
 */
package com.aldaria.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.android.activity.ChatActivity;
import com.aldaria.android.android_service.ChatService;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.android.util.ToastManager;
import com.aldaria.driver.core.domain.UserMessage;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.service.UserMessageService;
import com.aldaria.driver.core.service.UserService;
import com.aldaria.driver.core.util.StringUtil;
import com.solberen.webclient.exception.MonetException;

import roboguice.util.Ln;

public class MessageDialog extends AlertDialog {
    /**
     * Countdown length in milliseconds: 15000 ms is fifteen seconds after each show.
     */
    private static final int COUNTDOWN_MILLIS = 15000;
    private ImageView expand;
    private TextView lastMessage;
    private EditText messageBody;
    private ImageView submit;
    private TextView senderName;
    private UserMessage userMessage;

    @Inject
    InputMethodManager manager;
    @Inject
    Activity ownerActivity;
    @Inject
    UserService userService;
    @Inject
    UserMessageService userMessageService;
    @Inject
    I18N i18N;
    @Inject
    ToastManager toastManager;

    @Inject
    public MessageDialog(Context context) {
        super(context);
    }

    public void setUserMessage(UserMessage userMessage) {
        this.userMessage = userMessage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing these window flags lets the reply EditText take focus and bring up the soft
        // keyboard.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // The content view must be set before createView, because findViewById looks up the views
        // inside it.
        setContentView(R.layout.dialog_quick_reply);
        createView();
        setListeners();
    }

    private void setListeners() {
        submit.setOnClickListener(onClickSubmit);
        expand.setOnClickListener(onClickExpand);
        // onShow runs on every show, so the views are refilled and a new countdown is started each
        // time the dialog appears.
        this.setOnShowListener(onShowListener);
    }

    private OnShowListener onShowListener = new OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
            setViewContent();
            startCountdown();
        }
    };

    private void createView() {
        submit = (ImageView) findViewById(R.id.submit);
        lastMessage = (TextView) findViewById(R.id.messageBody);
        messageBody = (EditText) findViewById(R.id.new_message_body);
        expand = (ImageView) findViewById(R.id.expand);
        senderName = (TextView) findViewById(R.id.senderName);
    }

    /**
     * Requires userMessage to be set. It is called from onShow and from updateViewContent.
     */
    private void setViewContent() {
        try {
            // The sender is refreshed before its name is read. If the refresh throws
            // MonetException, the views below are still updated from the data already held.
            userService.refresh(userMessage.getFromUser());
        } catch (MonetException e) {
            Ln.e(e);
        }
        lastMessage.setText(userMessage.getMessage());
        senderName.setText(getSenderName());
        messageBody.setHint(i18N.get("message.quick.reply"));
    }

    /**
     * Falls back to the user id as text when the name is null, so id 42 with no name shows "42".
     */
    private String getSenderName() {
        String userName = userMessage.getFromUser().getName();
        if (userName == null) {
            userName = String.valueOf(userMessage.getFromUser().getId());
        }
        return userName;
    }

    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The dismiss attempt runs after the full sleep or as soon as the sleep is
                // interrupted, and only for the countdown of the latest show.
                Thread.sleep(COUNTDOWN_MILLIS);
            } catch (InterruptedException e) {
                // The dismiss attempt below still runs.
            }
            if (Thread.currentThread() == countdownTread) {
                attemptDismiss();
            }
        }
    };

    /**
     * Volatile, so a countdown thread reads the thread stored by the latest startCountdown call on
     * the UI thread.
     */
    private volatile Thread countdownTread;

    private void startCountdown() {
        countdownTread = new Thread(dismissRunnable);
        countdownTread.start();
    }

    /**
     * Dismisses only while showing and while the owner activity exists and is not finishing. A
     * second call after dismissal does nothing, so the countdown and onStop can both call it.
     */
    public void attemptDismiss() {
        if (this.isShowing() && isAttached()) {
            this.dismiss();
            hideKeyboard();
        }
    }

    private void hideKeyboard() {
        // Uses the reply field's window token to close the keyboard that was opened for that
        // field.
        manager.hideSoftInputFromWindow(messageBody.getWindowToken(), 0);
    }

    private boolean isAttached() {
        return (ownerActivity != null && !ownerActivity.isFinishing());
    }

    private final View.OnClickListener onClickSubmit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A reply that is empty or only whitespace shows a toast and leaves the dialog open.
            if (isMessageValid()) {
                UserMessage quickReply = userMessageService.prepareUserMessageForCreation(
                        messageBody.getText().toString().trim(),
                        userMessage.getToUser().getId(),
                        userMessage.getFromUser().getId());
                try {
                    userMessageService.addTemporaryMessage(quickReply);
                } catch (MonetException e) {
                    Ln.e(e);
                    // The error is logged and the dialog stays open, and the chat service is not
                    // started.
                    return;
                }
                wakeSocketConnection();
                dismiss();
            } else {
                toastManager.showLong(i18N.get("message.empty"));
            }
        }
    };

    private final View.OnClickListener onClickExpand = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getContext(), ChatActivity.class);
            // Passes the value of getFrom under the ID bundle key to the chat screen. The dialog
            // itself is not dismissed here.
            intent.putExtra(BundleHelper.ID.getValue(), userMessage.getFrom());
            getContext().startActivity(intent);
        }
    };

    private void wakeSocketConnection() {
        Intent serviceIntent = new Intent(getContext(), ChatService.class);
        getContext().startService(serviceIntent);
    }

    public boolean isMessageValid() {
        // The text is trimmed before the check, so "   " counts as empty.
        return !StringUtil.isEmpty(messageBody.getText().toString().trim());
    }

    public UserMessage getUserMessage(){
        return this.userMessage;
    }

    /**
     * Public entry point to refill the views, for example after setUserMessage is given a new
     * message while the dialog is showing.
     */
    public void updateViewContent() {
        setViewContent();
    }

    public void clearMessageField() {
        // messageBody is null until onCreate has run createView, so a call before the first show
        // does nothing.
        if(messageBody!=null)
            this.messageBody.setText("");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the dialog and hides the keyboard when the dialog stops, if the showing and owner
        // checks pass.
        attemptDismiss();
    }
}
