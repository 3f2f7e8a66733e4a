package com.ixdazo.app.booster.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixdazo.app.booster.data.NotificationDao;
import com.ixdazo.app.booster.util.AppTaskUtils;
import com.nxtools.app.cn3.booster.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationAdapterTest {
    private Application app;

    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Three stored notifications from two apps. */
    @Before
    public void storeNotifications() {
        app = RuntimeEnvironment.getApplication();
        install("com.example.chat", "Chat");
        install("com.example.mail", "Mail");
        NotificationDao dao = NotificationDao.getInstance(app);
        dao.clearNormalNotifications();
        dao.saveNotification("com.example.chat", "Bob", "hello", 1000L);
        dao.saveNotification("com.example.mail", "Invoice", "due", 2000L);
        dao.saveNotification("com.example.chat", "Ann", "hi", 3000L);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Ordered by app: one group per app, its notifications under it, newest first. */
    @Test
    public void groupsTheStoredNotificationsByApp() {
        ExpandableNotificationAdapter adapter = new ExpandableNotificationAdapter(app);
        adapter.setGroups(AppTaskUtils.loadAppNotifications(app));
        FrameLayout parent = new FrameLayout(app);

        assertEquals(2, adapter.getGroupCount());
        int chat = "Chat".equals(text(adapter.getGroupView(0, false, null, parent), R.id.group_name)) ? 0 : 1;
        View group = adapter.getGroupView(chat, true, null, parent);
        assertEquals("2", text(group, R.id.group_count));
        assertEquals("Ann", text(adapter.getChildView(chat, 0, false, null, parent), R.id.notification_title));
        assertEquals("Bob", text(adapter.getChildView(chat, 1, true, null, parent), R.id.notification_title));
        assertEquals("Invoice", text(adapter.getChildView(1 - chat, 0, true, null, parent), R.id.notification_title));
    }

    /** Ordered by time: one row per notification, newest first, with title and text. */
    @Test
    public void listsTheStoredNotificationsNewestFirst() {
        NotificationAdapter adapter = new NotificationAdapter(app);
        adapter.setNotifications(AppTaskUtils.loadNotifications(app));
        FrameLayout parent = new FrameLayout(app);

        assertEquals(3, adapter.getCount());
        View first = adapter.getView(0, null, parent);
        assertEquals("Ann", text(first, R.id.notification_title));
        assertEquals("hi", text(first, R.id.notification_message));
        assertEquals("Bob", text(adapter.getView(2, null, parent), R.id.notification_title));
    }
}
