/*
 * Feeds an expandable list with one group row per AppEntry and that entry's notifications as its
 * children. setGroups replaces the list and calls notifyDataSetChanged, and the list then asks for
 * counts and calls getGroupView and getChildView for each visible row. Child rows reuse
 * NotificationAdapter.ViewHolder, so both adapters draw a notification the same way. Here the icon
 * comes from the group's AppEntry, not from the notification. Ids are plain positions and are not
 * stable, so the list may rebind rows after each change.
 */
package com.ixdazo.app.booster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdazo.app.booster.model.AppEntry;
import com.ixdazo.app.booster.model.AppNotification;
import com.nxtools.app.cn3.booster.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored notifications grouped by app: a group row per app (icon, name, how many) and under
 * it that app's notifications, drawn as in NotificationAdapter with the app's icon.
 */
public class ExpandableNotificationAdapter extends BaseExpandableListAdapter {
    private final Context context;
    /**
     * Starts empty, so the counts are 0 before setGroups runs. setGroups may later store null
     * here, which getGroupCount treats as no groups.
     */
    private List<AppEntry> groups = new ArrayList<>();

    public ExpandableNotificationAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the list given and redraws.
     */
    public void setGroups(List<AppEntry> groups) {
        // The caller's list is kept by reference, so changes the caller makes to it later show up
        // on the next redraw.
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An entry holding 3 notifications gives 3, and one holding null gives 0. With 0, the list
        // never asks getChild for that group.
        List<AppNotification> notifications = getGroup(groupPosition).getNotifications();
        return notifications == null ? 0 : notifications.size();
    }

    @Override
    public AppEntry getGroup(int groupPosition) {
        // There is no range check. Positions come from the list and stay below getGroupCount.
        return groups.get(groupPosition);
    }

    @Override
    public AppNotification getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getNotifications().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids, so the same group gets a new id once it moves within the list.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups: the first child of every group is 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new row is inflated only when none is offered for reuse. A reused row has its icon and
        // all its texts set again below, so nothing stale remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_notification_group, parent, false);
        }
        AppEntry entry = getGroup(groupPosition);
        ((ImageView) convertView.findViewById(R.id.group_icon)).setImageDrawable(entry.getIcon());
        ((TextView) convertView.findViewById(R.id.group_name)).setText(entry.getAppName());
        ((TextView) convertView.findViewById(R.id.group_count)).setText(String.valueOf(getChildrenCount(groupPosition)));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        NotificationAdapter.ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false);
            holder = new NotificationAdapter.ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (NotificationAdapter.ViewHolder) convertView.getTag();
        }
        // bind fills the title, message and time. The icon is set after it, from the group.
        holder.bind(context, getChild(groupPosition, childPosition));
        // Every child of a group shows its app's icon, whatever icon the notification itself
        // carries.
        holder.icon.setImageDrawable(getGroup(groupPosition).getIcon());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable, so the list reports no clicks on them.
        return false;
    }
}
