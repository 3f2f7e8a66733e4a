/*
 * Adapts a flat list of AppNotification objects to a list view, one row each. setNotifications
 * swaps the list and triggers a redraw. getView recycles rows through the nested ViewHolder, whose
 * bind fills the texts and formats the post time with DateFormatter. The icon is set outside bind,
 * which lets ExpandableNotificationAdapter reuse the holder and supply its own icon.
 */
package com.ixdazo.app.booster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdazo.app.booster.model.AppNotification;
import com.ixdazo.app.booster.util.DateFormatter;
import com.nxtools.app.cn3.booster.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored notifications as one list, in the order given (newest first): the app's icon, the
 * title, the text and the time.
 */
public class NotificationAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Empty until setNotifications is called. A null list given later counts as 0 rows.
     */
    private List<AppNotification> notifications = new ArrayList<>();

    public NotificationAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the list given and redraws.
     */
    public void setNotifications(List<AppNotification> notifications) {
        // The list is kept by reference, not copied.
        this.notifications = notifications;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return notifications == null ? 0 : notifications.size();
    }

    @Override
    public AppNotification getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a row's id changes when the list it belongs to
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is made once per inflated row and stored in the view's tag, so later binds
        // skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AppNotification notification = getItem(position);
        holder.bind(context, notification);
        // In this adapter each row takes the icon stored on its own notification.
        holder.icon.setImageDrawable(notification.getIcon());
        return convertView;
    }

    /**
     * One notification row; ExpandableNotificationAdapter uses it for its children too.
     */
    static class ViewHolder {
        /**
         * The four views are looked up once in the constructor and never reassigned.
         */
        final ImageView icon;
        final TextView title;
        final TextView message;
        final TextView time;

        ViewHolder(View view) {
            icon = view.findViewById(R.id.notification_icon);
            title = view.findViewById(R.id.notification_title);
            message = view.findViewById(R.id.notification_message);
            time = view.findViewById(R.id.notification_time);
        }

        /**
         * Sets everything except the icon, which callers set after this call. The time text comes
         * from the DateFormatter instance for the given context, applied to getPostTime.
         */
        void bind(Context context, AppNotification notification) {
            title.setText(notification.getTitle());
            message.setText(notification.getMessage());
            time.setText(DateFormatter.getInstance(context).formatTime(notification.getPostTime()));
        }
    }
}
