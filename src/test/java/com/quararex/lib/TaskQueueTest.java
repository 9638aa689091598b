package com.quararex.lib;

import static com.quararex.recommend.RecommendTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quararex.lib.http.ICallBack;
import com.quararex.lib.http.TaskManager;
import com.quararex.lib.task.BaseTask;
import com.quararex.lib.task.DownloadFileNotifiedTask;
import com.quararex.lib.util.ApkHelper;
import com.quararex.recommend.ui.DownloadActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.RecommendStandIn;

@RunWith(RobolectricTestRunner.class)
public class TaskQueueTest {
    private final List<Map<String, Object>> results = new ArrayList<>();
    private final ICallBack callBack = results::add;

    @Before
    public void start() throws Exception {
        RecommendStandIn.start();
        set(TaskManager.class, "manager", make(TaskManager.class));
    }

    private BaseTask report() {
        BaseTask task = new BaseTask(context(), callBack);
        task.setUrl("http://r.recommend.example/report");
        return task;
    }

    @Test
    public void repeatsWaitForTheFirstAndEachTickStartsThree() throws Exception {
        Bundle params = new Bundle();
        params.putString("appid", "lib");
        params.putString("session", "");
        int first = TaskManager.addTask(report(), params, false);
        assertTrue(first > 1000);
        assertEquals(0, TaskManager.addTask(report(), params, false));
        int[] more = {TaskManager.addTask(report(), params, true), TaskManager.addTask(report(), params, true),
                TaskManager.addTask(report(), params, true)};

        TaskManager.getInstance().ExecuteTaskReq();
        assertNotNull(TaskManager.getInstance().getTask(first));
        assertNotNull(TaskManager.getInstance().getTask(more[1]));
        assertNull(TaskManager.getInstance().getTask(more[2]));

        SNBaseLib.getInstance().init();
        until(() -> results.size() == 4);
        assertEquals(1, results.get(0).get("errcode"));
        assertNull(TaskManager.getInstance().getTask(first));
        assertTrue(TaskManager.addTask(report(), params, false) > 0);
    }

    @Test
    public void notifiedDownloadShowsItsProgressInTheStatusBar() throws Exception {
        DownloadFileNotifiedTask task = new DownloadFileNotifiedTask(context(), callBack);
        task.setUrl("http://res.m.recommend.example/apk/1003.apk");
        File dir = new File(context().getFilesDir(), "dl");
        task.setSavePath(dir.getPath());
        task.setPendingIntent(new Intent(context(), DownloadActivity.class));
        int cookie = TaskManager.addTask(task, null, true);
        SNBaseLib.getInstance().init();
        until(() -> results.size() == 1);

        assertEquals(1, results.get(0).get("errcode"));
        assertTrue(ApkHelper.isValidApk(new File(dir, "1003.apk").getPath()));
        Notification note = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(cookie);
        assertEquals(android.R.drawable.stat_sys_download_done, note.icon);
        assertEquals("下载已完成", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(DownloadActivity.class.getName(),
                shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
