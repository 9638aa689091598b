package com.quararex.everbox;

import static com.quararex.everbox.EverBoxStubs.records;
import static com.quararex.everbox.EverBoxStubs.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.quararex.everbox.entrance.StartActivity;
import com.quararex.everbox.fileviewer.FileView;
import com.quararex.everbox.fs.UploadTask;
import com.quararex.everbox.service.EBService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubs.Accounts;
import stubs.StorageServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        EverBoxStubs.start();
        Accounts.register("alice", "secret");
        // The device has an SD card with room on it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
    }

    /** The main screen as the login screen opens it after a password login. */
    private static MainActivity loggedIn() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ((EditText) start.findViewById(R.id.etUserName)).setText("alice");
        ((EditText) start.findViewById(R.id.etPassword)).setText("secret");
        start.findViewById(R.id.btnLogin).performClick();
        Intent[] main = new Intent[1];
        waitFor("the main screen", () -> (main[0] = shadowOf(start).getNextStartedActivity()) != null
                && main[0].getComponent().getClassName().equals(MainActivity.class.getName()));
        return Robolectric.buildActivity(MainActivity.class, main[0]).setup().get();
    }

    @Test
    public void startsItsServiceAndLogsTheDailyActivity() throws Exception {
        MainActivity main = loggedIn();
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(EBService.class.getName(), service.getComponent().getClassName());
        assertNotNull(main.getPackageManager().resolveService(service, 0));
        waitFor("the daily record", () -> records().contains("1003"));
    }

    @Test
    public void transfersAreLogged() throws Exception {
        MainActivity main = loggedIn();
        File picture = new File(main.getCacheDir(), "photo.png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
        main.uploadFile(picture.getPath(), "/home/photo.png", UploadTask.UploadType.UPLOAD_LOCAL_FILE);
        waitFor("the upload record", () -> records().contains("1007"));
        assertArrayEquals(Files.readAllBytes(picture.toPath()),
                Files.readAllBytes(StorageServer.fileOf("alice", "/home/photo.png").toPath()));
        waitFor("the thumbnail record", () -> records().contains("1009"));

        FileView.getFileSystem().download("/home/photo.png");
        waitFor("the download record", () -> records().contains("1008"));
        JSONObject download = StorageServer.logRecords().get(records().indexOf("1008"));
        assertEquals("1002", download.getString("p"));
    }
}
