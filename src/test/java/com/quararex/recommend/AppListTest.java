package com.quararex.recommend;

import static com.quararex.recommend.RecommendTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quararex.recommend.model.AppInfo;
import com.quararex.recommend.ui.AppListActivity;
import com.quararex.recommend.util.MiscUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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

    private static View view(Activity a, String id) {
        return a.findViewById(MiscUtil.getIdResIDByName(a, id));
    }

    @Test
    public void listComesFromTheServerThenFromMemoryThenFromTheDatabase() throws Exception {
        ActivityController<AppListActivity> c = open();
        AppListActivity list = c.get();
        ListView apps = (ListView) view(list, "app_list");
        assertEquals(View.VISIBLE, view(list, "loading").getVisibility());
        assertEquals(View.GONE, apps.getVisibility());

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
}
