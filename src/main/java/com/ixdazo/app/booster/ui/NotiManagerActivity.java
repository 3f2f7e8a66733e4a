/*
 * Manages stored notifications once notification access is granted, and otherwise shows a
 * permission screen that opens the system listener settings. With access it registers a receiver
 * for NOTIFICATION_POST_ACTION and loads the same data on a background thread into two views: a
 * flat list and an expandable list grouped by app, with a radio group choosing which one shows.
 * Delete all clears normal notifications in NotificationDao, plays a clean animation, then empties
 * both lists and reports how many were removed. Back sends a back broadcast tagged 10.
 */
package com.ixdazo.app.booster.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.ixdazo.app.booster.adapter.ExpandableNotificationAdapter;
import com.ixdazo.app.booster.adapter.NotificationAdapter;
import com.ixdazo.app.booster.builder.NotificationHelper;
import com.ixdazo.app.booster.config.DebugConfig;
import com.ixdazo.app.booster.data.NotificationDao;
import com.ixdazo.app.booster.model.AppEntry;
import com.ixdazo.app.booster.model.AppNotification;
import com.ixdazo.app.booster.task.TaskExecutor;
import com.ixdazo.app.booster.util.AppTaskUtils;
import com.ixdazo.app.booster.util.BitmapUtils;
import com.nxtools.app.cn3.booster.R;

import java.util.ArrayList;
import java.util.List;

public class NotiManagerActivity extends BaseActivity implements View.OnClickListener {

    private static final String logTag = MainActivity.class.getSimpleName();

    private ProgressBar progressBar;
    private ListView notificationList;
    private ExpandableListView expandableList;
    private TextView sizeText;
    private Button deleteAllButton;
    private RelativeLayout emptyLayout;
    private RelativeLayout contentLayout;

    /**
     * Chooses which list refreshListVisibility shows: true shows the flat list, false the grouped
     * one.
     */
    private boolean sortByTime = true;

    /**
     * Replaced on each load and emptied by clearNotifications; its size just before clearing is
     * the deleted count shown to the user.
     */
    private List<AppNotification> notifications;
    private List<AppEntry> appNotifications;
    private RelativeLayout permissionLayout;
    private RelativeLayout notificationContentLayout;

    /**
     * Null unless access was on when setupViews ran, which is why onDestroy checks it before
     * unregistering.
     */
    private NotificationReceiver receiver;


    private NotificationAdapter listAdapter;
    private ExpandableNotificationAdapter expandableAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_noti_manager);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(BitmapUtils.toOpaqueColor(getResources()
                    .getColor(R.color.color_FF37B45C)));
        }
        setupViews();
        if (AppTaskUtils.isNotificationAccessEnabled(this)) {
            NotificationHelper.showHiddenNotifications(this);
        }
    }

    private void setupViews() {
        permissionLayout = findViewById(R.id.notification_permission_layout);
        notificationContentLayout = findViewById(R.id.notification_content_layout);

        ImageView backButton = findViewById(R.id.back_btn);
        ImageView moreButton = findViewById(R.id.notification_more);
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);


        // Access is checked every time this runs, so calling it again after the settings screen
        // returns switches from the permission layout to the content layout.
        if (AppTaskUtils.isNotificationAccessEnabled(this)) {
            notificationContentLayout.setVisibility(View.VISIBLE);
            permissionLayout.setVisibility(View.GONE);
            receiver = new NotificationReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("NOTIFICATION_POST_ACTION");
            registerReceiver(receiver, filter);

            initContentViews();
            loadNotifications();
        } else {
            permissionLayout.setVisibility(View.VISIBLE);
            notificationContentLayout.setVisibility(View.GONE);

            final LottieAnimationView notificationAnimation = findViewById(R.id.notification_animation);
            notificationAnimation.playAnimation();
            notificationAnimation.setScale(2f);

            Button notificationPermission = findViewById(R.id.notification_permission_button);
            notificationPermission.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Stops the permission animation before leaving for the settings screen.
                    if (notificationAnimation.isAnimating()) {
                        notificationAnimation.cancelAnimation();
                    }
                    requestNotificationAccess();
                }
            });
        }
    }

    private void requestNotificationAccess() {
        // The guide activity starts 100 ms later, after the settings activity below has been
        // launched, so it opens after the settings screen rather than before it.
        TaskExecutor.runDelayed(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(NotiManagerActivity.this, GuideDialogActivity.class);
                intent.putExtra("permission", 2);
                startActivity(intent);
            }

        }, 100);
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        // Request code 100 is what onActivityResult matches to recheck access.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Access is read again instead of trusting resultCode. When granted, hidden notifications
        // are shown and setupViews rebuilds the screen in the content state; otherwise a short
        // toast reports the failure.
        if (requestCode == 100) {
            if (DebugConfig.DEBUG) {
                Log.d(logTag, "onActivityResult isNotificationListenerEnabled:" + AppTaskUtils.isNotificationAccessEnabled(this));
            }
            if (AppTaskUtils.isNotificationAccessEnabled(this)) {
                NotificationHelper.showHiddenNotifications(this);
                setupViews();
            } else {
                Toast.makeText(this, "请求权限失败", Toast.LENGTH_SHORT).show();
            }
        }
    }


    private void initContentViews() {
        progressBar = findViewById(R.id.progress_bar);
        notificationList = findViewById(R.id.notification_list);
        expandableList = findViewById(R.id.notification_expandable_list);
        expandableList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        sizeText = findViewById(R.id.size_of_notifications);
        sizeText.setVisibility(View.GONE);
        emptyLayout = findViewById(R.id.empty_layout);
        contentLayout = findViewById(R.id.content_layout);
        deleteAllButton = findViewById(R.id.delete_all);
        // Stays disabled until a load finds at least one notification.
        deleteAllButton.setEnabled(false);
        deleteAllButton.setOnClickListener(this);

        // Applies the current sort before any data arrives, so one list is visible from the start.
        refreshListVisibility();
        final RadioGroup rg = findViewById(R.id.radio_group);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rbTime = rg.findViewById(R.id.orderby_time);
                RadioButton rbApp = rg.findViewById(R.id.orderby_app);

                // Both adapters keep their data, so a switch only swaps visibility and text
                // colours and loads nothing.
                switch (checkedId) {
                    case R.id.orderby_time:
                        sortByTime = true;
                        rbTime.setTextColor(getResources().getColor(R.color.colorWhite));
                        rbApp.setTextColor(getResources().getColor(R.color.color_66000000));
                        break;
                    case R.id.orderby_app:
                        sortByTime = false;
                        rbApp.setTextColor(getResources().getColor(R.color.colorWhite));
                        rbTime.setTextColor(getResources().getColor(R.color.color_66000000));
                        break;
                    default:
                        break;
                }
                refreshListVisibility();
            }
        });
    }

    private void refreshListVisibility() {
        if (DebugConfig.DEBUG) {
            Log.d(logTag, "initListView");
        }
        if (sortByTime) {
            notificationList.setVisibility(View.VISIBLE);
            expandableList.setVisibility(View.GONE);
        } else {
            expandableList.setVisibility(View.VISIBLE);
            notificationList.setVisibility(View.GONE);
        }
    }

    /**
     * Each call first installs fresh empty lists and adapters, so the lists stay blank until the
     * background load posts results; the receiver refreshes the screen through this same path.
     */
    private void loadNotifications() {
        notifications = new ArrayList<>();
        appNotifications = new ArrayList<>();

        listAdapter = new NotificationAdapter(this);
        notificationList.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();

        expandableAdapter = new ExpandableNotificationAdapter(this);
        expandableList.setAdapter(expandableAdapter);

        TaskExecutor.runInBackground(new Runnable() {

            @Override
            public void run() {
                // Both loads run off the main thread; views are touched only in the runOnUiThread
                // block below.
                appNotifications = AppTaskUtils.getInstance(NotiManagerActivity.this).loadAppNotifications(NotiManagerActivity.this);
                // A copy: the loader refills one shared list on every call (the summary notification
                // does so on delete all), and the count deleted is read from this screen's list.
                notifications = new ArrayList<>(AppTaskUtils.getInstance(NotiManagerActivity.this).loadNotifications(NotiManagerActivity.this));
                TaskExecutor.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        listAdapter.setNotifications(notifications);
                        expandableAdapter.setGroups(appNotifications);
                        progressBar.setVisibility(View.GONE);
                        // The count is formatted into the sizeofnotifications string and then
                        // parsed as HTML, so that resource may carry markup.
                        String sizeString = String.format(getString(R.string.sizeofnotifications), "" + notifications.size());
                        sizeText.setText(Html.fromHtml(sizeString));
                        sizeText.setVisibility(View.VISIBLE);
                        refreshListVisibility();
                        // An empty result shows the empty layout and keeps delete all disabled;
                        // one or more notifications enable it and show the content layout.
                        if (notifications.size() == 0) {
                            deleteAllButton.setEnabled(false);
                            emptyLayout.setVisibility(View.VISIBLE);
                            contentLayout.setVisibility(View.GONE);
                        } else {
                            deleteAllButton.setEnabled(true);
                            contentLayout.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                        }

                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;

            case R.id.notification_more:
                startActivity(new Intent(this, NotificationWhiteListActivity.class));
                break;

            // The dao is cleared and hidden notifications refreshed at once, while the in-memory
            // lists are emptied only when the clean animation ends.
            case R.id.delete_all:
                final RelativeLayout cleanLayout = findViewById(R.id.notification_clean_layout);
                RelativeLayout content = findViewById(R.id.notification_content_layout);
                content.setVisibility(View.GONE);
                ImageView moreButton = findViewById(R.id.notification_more);
                moreButton.setVisibility(View.GONE);

                cleanLayout.setVisibility(View.VISIBLE);

                NotificationDao.getInstance(this).clearNormalNotifications();
                NotificationHelper.showHiddenNotifications(this);

                LottieAnimationView cleanAnim = findViewById(R.id.notification_clean_animation);
                cleanAnim.playAnimation();
                cleanAnim.addAnimatorListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (DebugConfig.DEBUG) {
                            Log.d(logTag, "onAnimationEnd");
                        }
                        // Skips the view changes when the activity is already finishing by the
                        // time the animation ends.
                        if (NotiManagerActivity.this != null && !isFinishing()) {
                            cleanLayout.setVisibility(View.GONE);
                            notificationContentLayout.setVisibility(View.VISIBLE);
                            clearNotifications();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    private void clearNotifications() {
        // Read before clear(), because it is the number in the deleted message: 12 loaded
        // notifications show 12.
        int curr = notifications.size();
        notifications.clear();
        appNotifications.clear();
        if (listAdapter != null) {
            listAdapter.setNotifications(notifications);
        }
        if (expandableAdapter != null) {
            expandableAdapter.setGroups(appNotifications);
        }
        deleteAllButton.setEnabled(false);
        // Both the empty and content layouts are hidden, so the clean finish layout shows instead
        // of the empty state.
        emptyLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);

        ImageView moreButton = findViewById(R.id.notification_more);
        moreButton.setVisibility(View.GONE);
        RelativeLayout cleanFinishLayout = findViewById(R.id.notification_clean_finish_layout);
        cleanFinishLayout.setVisibility(View.VISIBLE);
        TextView show = findViewById(R.id.notifications_have_been_deleted);
        show.setText(String.format(getResources().getString(R.string.notifications_have_been_deleted), curr + ""));
        // Called again after the lists are emptied; the delete branch already called it once right
        // after clearing the dao.
        NotificationHelper.showHiddenNotifications(NotiManagerActivity.this);
    }

    @Override
    public void onBackPressed() {
        // Same back broadcast as the speed screen, with type_extra 10 instead of 11.
        Intent intent = new Intent();
        intent.setAction(getPackageName() + "BACK_ACTION");
        intent.putExtra("type_extra", 10);
        sendBroadcast(intent);
        finish();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_left_exit);
    }

    @Override
    public void startActivity(Intent intent, Bundle bundle) {
        super.startActivity(intent, bundle);
        overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_left_exit);
    }

    @Override
    public void finish() {
        super.finish();
        // Must follow super.finish so the reverse slide applies to the close.
        overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_right_exit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * An inner rather than static class, so onReceive can call this activity's loadNotifications
     * directly.
     */
    class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (DebugConfig.DEBUG) {
                Log.d(logTag, "action:" + intent.getAction());
            }
            // The filter admits only this action: a new notification was stored, so the lists are
            // loaded again.
            if (intent.getAction().equals("NOTIFICATION_POST_ACTION")) {
                loadNotifications();
            }
        }

    }
}
