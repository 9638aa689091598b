package com.quararex.lib;

import static com.quararex.recommend.RecommendTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.quararex.lib.ui.AutoDispearProcessDlg;
import com.quararex.lib.ui.MessageBox;
import com.quararex.lib.util.ApkHelper;
import com.quararex.recommend.ui.AppListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UiAndApkTest {
    @Test
    public void messageBoxButtonsCallTheirListenersAndTheProgressDialogCloses() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        StringBuilder clicked = new StringBuilder();
        MessageBox box = new MessageBox(activity);
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
        for (int button : buttons) {
            box.showDialog("title", "info", (d, w) -> clicked.append("ok "), (d, w) -> clicked.append("cancel "),
                    (d, w) -> clicked.append("other "));
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("ok cancel other ", clicked.toString());
        box.showDialog("title", "info");
        AlertDialog plain = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定", plain.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, plain.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        MessageBox.showToast(activity, "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        AutoDispearProcessDlg.getInstance().show(activity, "title", "wait");
        ProgressDialog progress = AutoDispearProcessDlg.getInstance().getProcessDlg();
        assertTrue(progress.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(progress.isShowing());
    }

    @Test
    public void apkHelperReadsTheManifestAndInstalls() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        File apk = new File(activity.getFilesDir(), "a.apk");
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(apk.toPath()))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        }
        File text = new File(activity.getFilesDir(), "b.apk");
        Files.writeString(text.toPath(), "not a zip");
        assertTrue(ApkHelper.isValidApk(apk.getPath()));
        assertFalse(ApkHelper.isValidApk(text.getPath()));

        assertEquals(0, ApkHelper.getAppVersionCode(activity, "com.example.calc"));
        packageEvent("com.example.calc", 2);
        assertEquals(2, ApkHelper.getAppVersionCode(activity, "com.example.calc"));
        assertTrue(ApkHelper.existActivity(activity, AppListActivity.class.getName()));
        assertFalse(ApkHelper.existActivity(activity, "com.example.Missing"));
        assertTrue(ApkHelper.existPermission(activity, "android.permission.INTERNET"));
        assertFalse(ApkHelper.existPermission(activity, "android.permission.CAMERA"));

        assertFalse(ApkHelper.existMetaData(activity, "RECOMMEND_APPID"));
        PackageInfo self = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        self.applicationInfo.metaData = new Bundle();
        self.applicationInfo.metaData.putString("RECOMMEND_APPID", "42");
        self.applicationInfo.metaData.putString("BLANK", " ");
        assertEquals("42", ApkHelper.getMetaData(activity, "RECOMMEND_APPID"));
        assertFalse(ApkHelper.existMetaData(activity, "BLANK"));

        ApkHelper.installApk(activity, apk.getPath());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
    }
}
