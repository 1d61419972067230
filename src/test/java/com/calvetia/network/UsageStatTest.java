package com.calvetia.network;

import static com.calvetia.SavedTasks.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.calvetia.DeviceServices;
import com.calvetia.HomeActivity;

import localserver.UsageStatServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The usage statistics that HomeActivity's start posts to the usage-statistics replacement. */
@RunWith(RobolectricTestRunner.class)
public class UsageStatTest {

    private UsageStatServer server;

    @Before
    public void startServer() throws Exception {
        server = new UsageStatServer();
        DeviceServices.register(app());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void homeActivityStartPostsAUsageRecordOfTheTasks() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The record is posted asynchronously; this polls every 100 ms for up to 10 s.
        for (int i = 0; i < 100 && server.getReceived().isEmpty(); i++) {
            Thread.sleep(100);
        }

        // get(0) fails here if nothing arrived in that time.
        JSONObject record = new JSONObject(server.getReceived().get(0));
        assertFalse(record.getString("deviceId").isEmpty());
        assertFalse(record.getBoolean("unlockFlg"));
        // Each task is recorded by its trigger and action type names only.
        assertEquals("{\"triggers\":[\"CALENDAR\"],\"actions\":[\"NOTIFICATION\"]}",
                record.getJSONArray("tasks").getJSONObject(0).toString());
    }
}
