/*
 * Binds each User to the platform's two-line row, with the name above the key, on top of
 * BindableAdapter's row creation and recycling.
 */
package com.aldaria.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.inject.Inject;
import com.aldaria.android.adapter.base.BindableAdapter;
import com.aldaria.driver.core.domain.User;

/**
 * Contact rows for starting a chat: the user's name over the user's key.
 */
public class NewContactsAdapter extends BindableAdapter<User> {

    @Inject
    public NewContactsAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        // The platform two-line layout supplies the text1 and text2 views that bindView looks up.
        // attachToRoot is false because the ListView adds the row itself.
        return inflater.inflate(android.R.layout.simple_list_item_2, container, false);
    }

    @Override
    public void bindView(User user, int position, View view) {
        TextView name = (TextView) view.findViewById(android.R.id.text1);
        TextView key = (TextView) view.findViewById(android.R.id.text2);

        // Falls back to the user id when the name is null, as the conversation list does.
        name.setText(user.getName() == null ? String.valueOf(user.getId()) : user.getName());
        key.setText(user.getKey());
    }
}
