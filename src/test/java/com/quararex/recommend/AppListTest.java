package com.quararex.recommend;

import static com.quararex.recommend.RecommendTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quararex.recommend.listview.DragRefreshListView;
import com.quararex.recommend.model.AppInfo;
import com.quararex.recommend.model.DownloadInfo;
import com.quararex.recommend.ui.AppListActivity;
import com.quararex.recommend.util.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.RecommendStandIn;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {
    private Activity main;

    @Before
    public void start() throws Exception {
        newProcess();
        main = mainScreen();
    }

    private ActivityController<AppListActivity> open() {
        return Robolectric.buildActivity(AppListActivity.class, new Intent(main, AppListActivity.class)).setup();
    }

    @Test
    public void listComesFromTheServerThenFromMemoryThenFromTheDatabase() throws Exception {
        ActivityController<AppListActivity> c = Robolectric.buildActivity(AppListActivity.class,
                new Intent(main, AppListActivity.class)).create();
        AppListActivity list = c.get();
        ListView apps = (ListView) view(list, "app_list");
        assertEquals(View.VISIBLE, view(list, "loading").getVisibility());
        assertEquals(View.GONE, apps.getVisibility());

        c.start().resume().visible();
        until(() -> apps.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(list, "loading").getVisibility());
        assertEquals(3 + 1, apps.getAdapter().getCount()); // the pull-to-refresh header first
        assertEquals("记事本", ((AppInfo) apps.getAdapter().getItem(1)).name);
        c.pause().stop().destroy();

        AppListActivity again = open().get();
        assertEquals(View.VISIBLE, view(again, "app_list").getVisibility());

        newProcess();
        main = mainScreen();
        AppListActivity fromDb = open().get();
        ListView rows = (ListView) view(fromDb, "app_list");
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertEquals(4, rows.getAdapter().getCount());
    }

    @Test
    public void pullingTheListDownRefreshesIt() throws Exception {
        AppListActivity list = openList(main);
        packageEvent("com.example.calc", 2); // installed: listed last
        DragRefreshListView apps = (DragRefreshListView) view(list, "app_list");
        TextView tips = view(apps, "head_tipsTextView");
        long fetched = PrefUtil.getAppListCacheTime(list);
        Thread.sleep(5);

        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 30},
                {MotionEvent.ACTION_MOVE, 2000}, {MotionEvent.ACTION_UP, 2000}}) {
            apps.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
        }
        assertEquals("正在刷新列表，请稍候...", tips.getText().toString());
        until(() -> tips.getText().toString().equals("下拉列表将刷新"));
        assertTrue(PrefUtil.getAppListCacheTime(list) > fetched);
        assertEquals("已安装", ((Button) view(row(list, 3), "app_download")).getText().toString());
    }

    @Test
    public void aLoadThatEndsAtOnceLeavesPagingOpen() throws Exception {
        DragRefreshListView apps = (DragRefreshListView) view(openList(main), "app_list");
        int[] loads = {0};
        apps.setOnLoadMoreListener(() -> {
            loads[0]++;
            apps.onLoadMoreComplete();
        });
        apps.stopLoadingMore(); // closed by the first layout, which had no listener yet
        apps.onScroll(apps, 0, 4, 4);
        apps.onScroll(apps, 0, 4, 4);
        assertEquals(2, loads[0]);
    }

    @Test
    public void updateAllSaysThereIsNoneOrUpdatesEveryOlderApp() throws Exception {
        AppListActivity list = openList(main);
        view(list, "btn_update_all").performClick();
        assertEquals("没有可更新的应用", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        packageEvent("com.example.weather", 4); // older than the recommended version 5
        view(list, "btn_update_all").performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要更新所有的应用？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> status("1002") == DownloadInfo.DOWNLOAD_STATUS_FINISHED);
        until(() -> RecommendStandIn.reports().size() == 1);
        assertEquals("update", RecommendStandIn.reports().get(0).get("status"));
        assertEquals(-1, status("1001"));
    }
}
