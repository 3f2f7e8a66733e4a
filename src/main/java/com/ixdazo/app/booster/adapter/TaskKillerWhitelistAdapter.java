/*
 * Lists the apps given to setApps, each with a checkbox that puts its package name in or out of
 * the task killer whitelist kept by AppConfig. The constructor reads the stored set once and works
 * on a clone of it. Each checkbox change edits that clone and hands the whole set back to
 * AppConfig. Rows are recycled through ViewHolder, and getView attaches a new listener for each
 * bind, so a row edits only the package it currently shows.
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

/**
 * List of apps with a checkbox for membership in the task-killer whitelist.
 */
public class TaskKillerWhitelistAdapter extends BaseAdapter {

  private static final String TAG = "TaskKillerWhitelistAdapter";

  private Context context;
  private List<AppInfo> apps = new ArrayList<>();
  /**
   * The set read from AppConfig at construction; in this class it serves only as the source of the
   * clone.
   */
  private HashSet<String> selectedPackages = new HashSet<>();
  /**
   * The working set that every checkbox reads and edits. AppConfig receives this same object on
   * each change.
   */
  private HashSet<String> pendingPackages = new HashSet<>();

  /**
   * Holds the views of one row, found once at inflation and kept in the row's tag.
   */
  class ViewHolder {
    ImageView icon;
    TextView name;
    CheckBox checkBox;
  }

  public TaskKillerWhitelistAdapter(Context context) {
    this.context = context;
    // The cast assumes the stored whitelist is a HashSet.
    selectedPackages = (HashSet<String>) AppConfig.requireInstance().getTaskKillerWhitelist();
    // Edits go to this copy, which is written back whole on each toggle.
    pendingPackages = (HashSet<String>) selectedPackages.clone();
  }

  /**
   * Copies the entries into the adapter's own list, so changes to the caller's list show only
   * after setApps is called again. A null argument throws.
   */
  public void setApps(List<AppInfo> apps) {
    this.apps.clear();
    this.apps.addAll(apps);
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return apps != null ? apps.size() : 0;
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

    ViewHolder holder = null;
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(R.layout.item_main_list, parent, false);
      holder = new ViewHolder();
      holder.icon = convertView.findViewById(R.id.app_icon);
      holder.name = convertView.findViewById(R.id.app_name);
      holder.checkBox = convertView.findViewById(R.id.switch_compat);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    // appName gives the label, icon the image, and applicationInfo the package name that keys the
    // whitelist.
    AppInfo info = apps.get(position);
    holder.name.setText(info.appName);
    final ApplicationInfo applicationInfo = info.applicationInfo;
    context.getPackageManager();
    holder.icon.setImageDrawable(info.icon);

    final String packageName = applicationInfo.packageName;
    // The listener is attached before setChecked below. On a recycled row, the old listener would
    // otherwise react for the previous package. With this order, the setChecked call only restates
    // this package's current membership.
    holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // For example, checking the row of package p adds p to the working set, and unchecking it
        // removes p. In both cases the resulting set is then saved whole.
        if (isChecked) {
          if (!pendingPackages.contains(packageName)) {
            pendingPackages.add(packageName);
          }
        } else {
          if (pendingPackages.contains(packageName)) {
            pendingPackages.remove(packageName);
          }
        }
        // The full set is persisted on every change, including the call caused by setChecked.
        AppConfig.requireInstance().setTaskKillerWhitelist(pendingPackages);
      }
    });
    holder.checkBox.setChecked(pendingPackages.contains(packageName));
    return convertView;
  }
}
