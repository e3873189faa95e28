/*
 * Lists conversations as rows that show the other party of each message and the message text.
 * getUserFromMessage finds that other party by comparing the sender with the driver in the current
 * session, and getUserTitle names them. Views are reused when offered, but the child views are
 * looked up again on every bind.
 */
package com.aldaria.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.domain.User;
import com.aldaria.driver.core.domain.UserMessage;

import java.util.Collections;
import java.util.List;

public class ConversationAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<UserMessage> content;

    @Inject
    public ConversationAdapter(final Context context) {
        inflater = LayoutInflater.from(context);
        // Starts empty so getCount is zero until setContent is called; getCount reads the list
        // directly, so setContent expects a non-null list.
        content = Collections.emptyList();
    }

    public void setContent(List<UserMessage> content) {
        this.content = content;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return content.size();
    }

    @Override
    public Object getItem(int position) {
        return content.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.row_user_message, null);
        }

        UserMessage message = content.get(position);

        TextView user = (TextView) view.findViewById(R.id.user_message_password);
        user.setText(getUserTitle(getUserFromMessage(message)));

        TextView messageBody = (TextView) view.findViewById(R.id.message_body);
        messageBody.setText(message.getMessage());

        return view;
    }


    private String getUserTitle(User user) {
        // Falls back to the user's id as text when no name is set; for example, user 42 with no
        // name shows as 42.
        return user.getName() == null ? String.valueOf(user.getId()) : user.getName();
    }

    public User getUserFromMessage(UserMessage userMessage) {
        User currentUser = Session.getSession().getDriver();
        // If the session driver sent the message, the recipient is the other party; otherwise the
        // sender is.
        return userMessage.getFromUser().getId().equals(currentUser.getId())
                ? userMessage.getToUser() : userMessage.getFromUser();
    }

}
