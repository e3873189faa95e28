/*
 * Shows the signed-in driver's latest conversations and lets them search, open or start a chat, or
 * ask for support. The list holds the last message of each conversation from userMessageService,
 * which comes from BaseActivity along with logger, dialogUtil, i18N and toastManager. Searching by
 * user name swaps in filtered results. Collapsing the search, clearing the query, resuming or
 * receiving a message reloads the full list. ChatService is bound on resume, and its reference is
 * only usable once the connection callback has run.
 */
package com.aldaria.android.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.android.activity.base.BaseActivity;
import com.aldaria.android.activity.list.ListUsersActivity;
import com.aldaria.android.adapter.ConversationAdapter;
import com.aldaria.android.android_service.ChatService;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.driver.core.domain.GlobalConfiguration;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.domain.User;
import com.aldaria.driver.core.domain.UserMessage;
import com.aldaria.driver.core.service.GlobalConfigurationService;
import com.aldaria.driver.core.util.StringUtil;
import com.solberen.webclient.exception.MonetException;

import java.util.List;

import roboguice.inject.ContentView;

@ContentView(R.layout.conversation_activity)
public class ConversationsActivity extends BaseActivity {

    /**
     * Backs the ListView; its content is replaced wholesale by reloadList and by search results,
     * and click positions index into it.
     */
    @Inject
    ConversationAdapter conversationAdapter;
    /**
     * Read each time the options menu is prepared, so a configuration change is reflected the next
     * time the menu is shown.
     */
    @Inject
    GlobalConfigurationService globalConfigurationService;

    private SearchView searchView;
    private ListView conversationList;
    /**
     * Stays null until onServiceConnected runs, which is why the support menu action checks it
     * first.
     */
    private ChatService chatService;

    /**
     * Submit and text change run the same user-name lookup; they differ only in what an empty
     * query does.
     */
    private final SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            String queryResult = query.trim();

            // Returning false for a blank submission hands the event back to the SearchView's
            // default handling.
            if (TextUtils.isEmpty(queryResult)) {
                return false;
            }

            // On failure the error is logged and shown in a dialog, and the adapter keeps whatever
            // it showed before.
            try {
                changeAdapterContent(userMessageService.getLastConversationByUserName(query));
            } catch (MonetException e) {
                logger.e("GM_CHAT", "Error getting last conversation by user name", e);
                dialogUtil.getErrorDialogBuilder().show(ConversationsActivity.this, e);
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            query = query.trim();

            // Because the text was trimmed first, a query of only spaces counts as empty and
            // brings back the full conversation list.
            if (StringUtil.isEmpty(query)) {
                reloadList();
                return false;
            }

            try {
                changeAdapterContent(userMessageService.getLastConversationByUserName(query));
            } catch (MonetException e) {
                logger.e("GM_CHAT", "Error getting last conversation by user name", e);
                dialogUtil.getErrorDialogBuilder().show(ConversationsActivity.this, e);
            }
            return true;
        }
    };

    private final MenuItem.OnActionExpandListener onActionExpandListener = new MenuItem.OnActionExpandListener() {

        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            return true;
        }

        // Reloading on collapse keeps filtered search results from lingering after the search
        // field is closed.
        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            reloadList();
            return true;
        }
    };

    private AdapterView.OnItemClickListener onClickConversation = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The message's other participant decides which chat opens, and that user id is passed
            // to ChatActivity under the ID bundle key.
            UserMessage userMessage = (UserMessage) conversationAdapter.getItem(position);
            int conversationUserId = extractConversationUserFromMessage(userMessage);
            Intent intent = new Intent(ConversationsActivity.this, ChatActivity.class);
            intent.putExtra(BundleHelper.ID.getValue(), conversationUserId);
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        conversationList = (ListView) findViewById(R.id.conversationList);
        conversationList.setOnItemClickListener(onClickConversation);
        conversationList.setAdapter(conversationAdapter);

        setTitle(i18N.get("message.latest"));
    }

    /**
     * Binding and reloading on every resume picks up messages that arrived while another screen
     * was in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        bindService();
        reloadList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService();
    }

    /**
     * On failure the adapter is left unchanged and an error dialog is shown.
     */
    private void reloadList() {
        try {
            conversationAdapter.setContent(userMessageService.getLastMessagesFromConversations());
        } catch (MonetException e) {
            logger.e("GM_CHAT", "Error while reloading list", e);
            dialogUtil.getErrorDialogBuilder().show(ConversationsActivity.this, e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.search, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setOnActionExpandListener(onActionExpandListener);
        // searchView is only set once the menu has been created.
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(onQueryTextListener);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        removeStartChatIfIsAllowed(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * This only ever hides the item; nothing in this class makes it visible again.
     */
    private void removeStartChatIfIsAllowed(Menu menu) {
        MenuItem startChatMenuItem = menu.findItem(R.id.addContact);
        if (!isAllowedToStartChat()) {
            startChatMenuItem.setVisible(false);
        }
    }

    /**
     * A null allow-chat flag counts as not allowed.
     */
    public boolean isAllowedToStartChat() {
        GlobalConfiguration globalConfiguration = globalConfigurationService.getActualGlobalConfiguration();
        return (globalConfiguration.getAllowChatBetweenDrivers() != null &&
                globalConfiguration.getAllowChatBetweenDrivers());
    }

    private void changeAdapterContent(List<UserMessage> content) {
        conversationAdapter.setContent(content);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        switch (item.getItemId()) {

            case R.id.addContact:
                openAddContactActivity();
                break;
            case R.id.callSupport:
                if (chatService != null) {
                    chatService.sendSupportRequest();
                    toastManager.showLong(i18N.get("dispatcher.requested"));
                }
                break;
        }

        // Every selection is reported as handled, including ids that match no case.
        return true;
    }

    private void openAddContactActivity() {
        startActivity(new Intent(this, ListUsersActivity.class));
    }

    /**
     * Returns the participant who is not the current driver. For example, with driver id 7, a
     * message from 7 to 12 yields 12, and a message from 12 to 7 also yields 12. Ids are compared
     * with equals and narrowed to int.
     */
    private int extractConversationUserFromMessage(UserMessage userMessage) {
        User currentUser = Session.getSession().getDriver();

        return currentUser.getId().equals(userMessage.getFromUser().getId()) ?
                userMessage.getToUser().getId().intValue() : userMessage.getFromUser().getId().intValue();
    }

    private void bindService() {
        Intent serviceIntent = new Intent(this, ChatService.class);
        bindService(serviceIntent, chatServiceConnection, 1);
    }

    private void unbindService() {
        unbindService(chatServiceConnection);
    }

    /**
     * Any incoming message triggers a full reload rather than an in-place update.
     */
    @Override
    protected void onMessageReceived(UserMessage message) {
        reloadList();
    }

    /**
     * On connect, the binder is cast to the service's own binder type, the service is stored, and
     * it is told to connect its chat client. On disconnect the event is only logged, so
     * chatService keeps its last reference.
     */
    private final ServiceConnection chatServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            logger.e("GM_CHAT", "Bound to NodeChatService");
            ChatService.NodeChatBinder binder = (ChatService.NodeChatBinder) service;
            chatService = binder.getService();
            chatService.connectToChatClient();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            logger.e("GM_CHAT", "Disconnect from NodeChatService");
        }
    };
}
