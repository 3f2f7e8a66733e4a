/*
 * Lists installed apps, each with a checkbox, and keeps the notification whitelist in AppConfig in
 * step with the boxes. The constructor reads the saved whitelist once and works on a copy of it.
 * setApps replaces the rows, and getView binds each row's name, icon and check state. Each box
 * toggle updates the copy and writes the whole set back to AppConfig.
 */
package com.ixdazo.app.booster.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdazo.app.booster.model.AppInfo;
import com.ixdazo.app.booster.settings.AppConfig;
import com.nxtools.app.cn3.booster.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AppListAdapter extends BaseAdapter {

    private static final String TAG = "AppListAdapter";

    private Context context;
    /**
     * Starts empty rather than null so setApps can clear and refill it before any data arrives.
     */
    private List<AppInfo> apps = new ArrayList();
    private HashSet<String> selectedPackages = new HashSet<>();
    /**
     * Working copy of the whitelist that the checkboxes edit; it is written back whole to
     * AppConfig on every toggle.
     */
    private HashSet<String> checkedPackages = new HashSet<>();

    public AppListAdapter(Context context) {
        this.context = context;
        selectedPackages = (HashSet<String>) AppConfig.requireInstance().getNotificationWhiteList();
        // clone makes a shallow copy, so toggling boxes changes checkedPackages without altering
        // the set held in selectedPackages.
        checkedPackages = (HashSet<String>) selectedPackages.clone();
    }

    /**
     * Copies the given list into the adapter's own list, so later changes to the caller's list
     * don't show until setApps is called again.
     */
    public void setApps(List<AppInfo> apps){
        this.apps.clear();
        this.apps.addAll(apps);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.apps != null ? this.apps.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_main_list, parent, false);
            holder = new AppViewHolder();
            holder.icon = convertView.findViewById(R.id.app_icon);
            holder.name = convertView.findViewById(R.id.app_name);
            holder.checkBox = convertView.findViewById(R.id.switch_compat);

            convertView.setTag(holder);
        } else {
            holder = (AppViewHolder) convertView.getTag();
        }
        if(apps != null && apps.get(position) != null) {
            final AppInfo appInfo = apps.get(position);
            holder.name.setText(appInfo.appName);
            ApplicationInfo info = appInfo.applicationInfo;
            context.getPackageManager();
            holder.icon.setImageDrawable(appInfo.icon);

            final String packageName = info.packageName;

            // The listener is replaced before the setChecked call below. On a recycled row,
            // restoring the check state then fires this row's listener and not the one left by the
            // previous package, and that call only adds or removes packageName to match the set it
            // already mirrors.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (!checkedPackages.contains(packageName)) {
                            checkedPackages.add(packageName);
                        }
                    } else {
                        if (checkedPackages.contains(packageName)) {
                            checkedPackages.remove(packageName);
                        }
                    }
                    // Saves the whole working set, so the stored whitelist matches every box
                    // toggled so far, not only this row.
                    AppConfig.requireInstance().setNotificationWhiteList(checkedPackages);
                }
            });
            holder.checkBox.setChecked(checkedPackages.contains(packageName));
        }

        return convertView;
    }

    class  AppViewHolder{
        ImageView icon;
        TextView name;
        CheckBox checkBox;
    }
}
