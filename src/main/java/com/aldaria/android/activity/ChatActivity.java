/*
 * Runs the chat screen for one conversation between the logged-in driver and the user whose id
 * arrives in the intent. Sending trims the input and stores it through userMessageService as a
 * temporary message. It then asks the bound ChatService to emit pending messages before the field
 * is cleared and the list is reloaded. The list is refilled from userMessageService on create,
 * after a send, on each received message and on each "textMessageRead" broadcast. ChatService is
 * bound in onResume and unbound in onDestroy, while the read receiver is registered in onResume
 * and unregistered in onStop.
 */
package com.aldaria.android.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.android.activity.base.BaseActivity;
import com.aldaria.android.adapter.ChatAdapter;
import com.aldaria.android.android_service.ChatService;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.driver.core.dao.UserDao;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.domain.User;
import com.aldaria.driver.core.domain.UserMessage;
import com.aldaria.driver.core.util.StringUtil;
import com.solberen.webclient.exception.MonetException;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(2130903127)
public class ChatActivity extends BaseActivity {

    @InjectView(R.id.buttonSubmit)
    ImageView buttonSubmit;

    @InjectView(R.id.fieldMessage)
    EditText fieldMessage;

    @InjectView(R.id.chatLog)
    ListView chatList;

    /**
     * Holds the conversation's messages shown by chatList; its content is replaced on each reload.
     */
    @Inject
    ChatAdapter adapter;

    @Inject
    UserDao userDao;

    /**
     * Taken from the session's driver in onCreate and used as the sender of new messages.
     */
    private User currentUser;
    /**
     * Set in extractParamsFromIntent, either from the user table or as a user holding only the id.
     */
    private User conversationUser;
    /**
     * Stays null until onServiceConnected runs, so sending and receiving check it first.
     */
    private ChatService chatService;

    private final View.OnClickListener onClickSubmit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String messageBody = getMessageBody();
            messageBody = prepareMessage(messageBody);
            // Trimming turns input made only of whitespace into an empty string, which is rejected
            // with a toast.
            if (!isMessageValid(messageBody)) {
                toastManager.showLong(i18N.get("message.empty"));
            } else {
                UserMessage message = userMessageService.prepareUserMessageForCreation(messageBody,
                        currentUser.getId(), conversationUser.getId());
                try {
                    // The message is first stored as temporary. If storing fails, this is logged
                    // and the input is kept.
                    insertUserMessage(message);
                } catch (MonetException e) {
                    logger.e("GM_CHAT", "Error inserting user message", e);
                    return;
                }
                // If the service is not bound yet, the message stays stored as temporary but the
                // field is not cleared and the list is not reloaded.
                if (chatService != null) {
                    chatService.emitPendingMessages();
                    clearMessageBody();
                    reloadList();
                    scrollToBottom();
                }
            }
        }
    };

    private BroadcastReceiver onMessageReadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.i("GM_CHAT", "Received Broadcast of message received");
            refreshAdapter();
        }
    };

    private final ServiceConnection nodeChatServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            logger.i("GM_CHAT", ChatActivity.class.getSimpleName() + ": Is bound to the chat service");
            ChatService.NodeChatBinder binder = (ChatService.NodeChatBinder) service;
            // This is the only place chatService is assigned. onMessageReceived checks it for
            // null.
            chatService = binder.getService();
            // Marks the conversation's unread messages as soon as the service is available.
            chatService.markUnreadMessages(conversationUser.getId());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // chatService is not reset here, so it keeps the last reference it held.
            logger.e("GM_CHAT", ChatActivity.class.getSimpleName() + ": has lost connection to the chat service");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // conversationUser must already be set by extractParamsFromIntent, since the title and the
        // message query both read it.
        setTitle(getChatTitle());
        currentUser = Session.getSession().getDriver();
        try {
            adapter.setContent(userMessageService.getMessagesFromUser(conversationUser.getId()));
        } catch (MonetException e) {
            // On failure an error dialog is shown and the list is still attached below.
            logger.e("GM_CHAT", "Error trying get messages from user", e);
            dialogUtil.getErrorDialogBuilder().show(this, e);
        }
        chatList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        buttonSubmit.setOnClickListener(onClickSubmit);

        // Runs after the list is attached so the scroll position below is taken from the loaded
        // messages.
        getWindow().setSoftInputMode(6);
        scrollListToBottom();
    }

    private void scrollListToBottom() {
        if (chatList.getCount() > 0) {
            // Posted so the selection is applied after the list has been laid out; with no rows
            // the scroll is skipped, since count minus one would be -1.
            chatList.post(() -> chatList.setSelection(chatList.getCount() - 1));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindService();
        registerMessageUpdateBroadcast();
    }

    private String getChatTitle() {
        return conversationUser.getName() == null ? String.valueOf(conversationUser.getId()) : conversationUser.getName();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterMessageReadReceiver();
    }

    private void scrollToBottom() {
        // Uses the adapter's count, so after a send it targets the newest message.
        chatList.smoothScrollToPosition(adapter.getCount() - 1);
    }

    private void clearMessageBody() {
        fieldMessage.setText("");
    }

    private String getMessageBody() {
        return fieldMessage.getText().toString();
    }

    /**
     * Only surrounding whitespace is removed; inner spacing and line breaks are kept.
     */
    private String prepareMessage(String message) {
        return message.trim();
    }

    private boolean isMessageValid(String message) {
        return !StringUtil.isEmpty(message);
    }

    /**
     * Public so the read broadcast can refresh the list; unlike the load in onCreate, a failure
     * here shows the error dialog without logging.
     */
    public void refreshAdapter() {
        try {
            adapter.setContent(userMessageService.getMessagesFromUser(conversationUser.getId()));
            adapter.notifyDataSetChanged();
        } catch (MonetException e) {
            dialogUtil.getErrorDialogBuilder().show(this, e);
        }
    }

    private void insertUserMessage(UserMessage userMessage) throws MonetException {
        userMessageService.addTemporaryMessage(userMessage);
    }

    @Override
    protected void extractParamsFromIntent() {
        // When the extra is missing the id defaults to 0 and is looked up like any other id.
        int conversationUserId = getIntent().getIntExtra(BundleHelper.ID.getValue(), 0);
        try {
            conversationUser = userDao.queryForId(conversationUserId);
        } catch (MonetException e) {
            // On failure the conversation goes on with a user that holds only the id.
            logger.e("GM_CHAT", "Unknown user, showing id as user name");
            conversationUser = new User();
            conversationUser.setId(conversationUserId);
        }
    }

    /**
     * Runs the same query as refreshAdapter, without calling notifyDataSetChanged.
     */
    private void reloadList() {
        try {
            adapter.setContent(userMessageService.getMessagesFromUser(conversationUser.getId()));
        } catch (MonetException e) {
            dialogUtil.getErrorDialogBuilder().show(this, e);
        }
    }

    @Override
    protected void onMessageReceived(UserMessage message) {
        refreshAdapter();
        // Marks the conversation's unread messages as each message arrives, once the service is
        // bound.
        if (chatService != null) {
            chatService.markUnreadMessages(conversationUser.getId());
        }
        // Scrolls one row past the last visible one so the new message comes into view.
        chatList.smoothScrollToPosition(chatList.getLastVisiblePosition() + 1);
    }

    public void registerMessageUpdateBroadcast() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("textMessageRead");
            registerReceiver(onMessageReadReceiver, intentFilter);
        } catch (IllegalArgumentException e) {
            logger.e("GM_CHAT", ChatActivity.class.getSimpleName() + ": Error on unregister message updates receiver", e);
        }
    }

    public void unregisterMessageReadReceiver() {
        try {
            // Android throws IllegalArgumentException when the receiver is not registered; it is
            // caught so onStop still completes.
            unregisterReceiver(onMessageReadReceiver);
        } catch (IllegalArgumentException e) {
            logger.e("GM_CHAT", ChatActivity.class.getSimpleName() + ": Error on unregister message read receiver", e);
        }
    }

    private void unbindService() {
        unbindService(nodeChatServiceConnection);
    }

    @Override
    protected void onDestroy() {
        // The service connection is released before the base class tears the activity down.
        unbindService();
        super.onDestroy();
    }

    private void bindService() {
        Intent serviceIntent = new Intent(this, ChatService.class);
        // BIND_AUTO_CREATE creates ChatService if it is not running; chatService is set later in
        // onServiceConnected.
        bindService(serviceIntent, nodeChatServiceConnection, Context.BIND_AUTO_CREATE);
    }
}
