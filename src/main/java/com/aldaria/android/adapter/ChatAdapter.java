/*
 * Shows chat messages, inflating a sender layout or an addressee layout depending on whether the
 * current user wrote each message. getItemViewType maps each message to an ordinal of
 * MessagePosition. getView uses that type to choose the layout when it inflates a row, and
 * otherwise reuses the holder kept in the view's tag. Each row shows the text and a status line
 * built from the delivery state, the time, and the date in the current locale's format.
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
import com.aldaria.driver.core.domain.UserMessage;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.service.I18NLocaleService;
import com.aldaria.driver.core.service.UserMessageService;
import com.aldaria.driver.core.util.CollectionUtil;
import com.aldaria.driver.core.util.DateUtil;

import java.util.Collections;
import java.util.List;

public class ChatAdapter extends BaseAdapter {

    private List<UserMessage> content;

    /**
     * The ordinals serve as view types: SENDER is 0 and ADDRESSEE is 1.
     */
    public enum MessagePosition {SENDER, ADDRESSEE};
    @Inject UserMessageService userMessageService;
    private final LayoutInflater inflater;
    @Inject I18N i18N;
    @Inject DateUtil dateUtil;
    @Inject I18NLocaleService i18NLocaleService;

    @Inject
    public ChatAdapter(final Context context) {
        inflater = LayoutInflater.from(context);
        // Starts empty so the list can be drawn before any messages are set.
        content = Collections.emptyList();
    }

    public void setContent(List<UserMessage> content) {
        this.content = content;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return content == null ? 0 : content.size();
    }

    @Override
    public UserMessage getItem(int position) {
        return CollectionUtil.isEmpty(content) ? null : content.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of MessagePosition values; the list view then hands back only
        // recycled views of the same type, so a recycled row keeps the right layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With no content the type defaults to 0, the SENDER ordinal.
        return CollectionUtil.isEmpty(content) ? 0 : getItemViewTypeFromMessage(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // The layout is chosen only when a view is created; a recycled view already has the
            // layout for its type.
            if(getItemViewType(position) == MessagePosition.ADDRESSEE.ordinal()) {
                view = inflater.inflate(R.layout.row_addressee_message, null);
            } else {
                view = inflater.inflate(R.layout.row_sender_message, null);
            }

            holder.messageContent = (TextView) view.findViewById(R.id.message_text);
            holder.messageStatus = (TextView) view.findViewById(R.id.message_status);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        UserMessage message = content.get(position);

        holder.messageContent.setText(message.getMessage());
        holder.messageStatus.setText(generateMessageStatus(message));

        return view;
    }

    public int getItemViewTypeFromMessage(int position) {
        UserMessage message = content.get(position);
        return userMessageService.isMessageFromCurrentUser(message) ? MessagePosition.SENDER.ordinal() : MessagePosition.ADDRESSEE.ordinal();
    }

    private String generateMessageStatus(UserMessage userMessage) {
        // The date uses the current locale's pattern, while the hour uses a fixed 24-hour pattern.
        String dateString = dateUtil.getFormattedDate(userMessage.getCreatedDate(), i18NLocaleService.getCurrentLocale().getDateFormat());
        String hourString = dateUtil.getFormattedDate(userMessage.getCreatedDate(), "HH:mm");

        String messageStatusString = getMessageStatus(userMessage);
        // For example, a read message from the current user gives the read label, then a time such
        // as 14:05, then the date; for someone else's message the status is empty, so the line
        // starts with a space.
        return messageStatusString + " " + hourString + " "+ dateString;
    }

    private String getMessageStatus(UserMessage userMessage) {
        // Only the current user's messages get a status: a local one is pending; otherwise a read
        // date means read, then a sent date means sent, else the status is empty. Messages from
        // others always get an empty status.
        return userMessageService.isMessageFromCurrentUser(userMessage) ? userMessage.getLocal() ? i18N.get("message.status.pending") :
                userMessage.getReadDate() != null ? i18N.get("message.status.read") : userMessage.getSentDate() != null ? i18N.get("message.status.sent") : "" : "";
    }

    private static class ViewHolder {
        private TextView messageContent;
        private TextView messageStatus;
    }
}
