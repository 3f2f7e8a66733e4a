package com.ixdazo.app.booster.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationDaoTest {

    /** Red-packet rows ("grabRed") and normal rows are listed and cleared apart. */
    @Test
    public void keepsRedPacketAndNormalNotificationsApart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationDao dao = NotificationDao.getInstance(app);
        // The DAO is a process-wide singleton: start from empty tables whatever ran before.
        dao.clearNormalNotifications();
        dao.clearRedPacketNotifications();
        dao.saveNotification("com.example.chat", "Bob", "hello", 1700000000000L);
        dao.saveNotification("com.tencent.mm", "Red 1", "grabRed", 1700000000001L);
        dao.saveNotification("com.tencent.mm", "Red 2", "grabRed", 1700000000002L);

        List<JSONObject> normal = dao.getNormalNotifications();
        assertEquals(1, normal.size());
        assertEquals("com.example.chat", normal.get(0).getString("packageName"));
        assertEquals("1700000000000", normal.get(0).getString("postTime"));
        List<JSONObject> red = dao.getRedPacketNotifications();
        assertEquals(2, red.size());
        assertEquals("Red 2", red.get(0).getString("title"));

        dao.clearNormalNotifications();
        assertEquals(0, dao.getNormalNotifications().size());
        assertEquals(2, dao.getRedPacketNotifications().size());
        dao.deleteNotificationsByPackage("com.tencent.mm");
        assertEquals(0, dao.getRedPacketNotifications().size());
    }
}
