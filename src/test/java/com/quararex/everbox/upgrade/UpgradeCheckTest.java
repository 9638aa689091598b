package com.quararex.everbox.upgrade;

import static com.quararex.everbox.EverBoxStubs.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.quararex.everbox.MainActivity;
import com.quararex.everbox.MainScreen;
import com.quararex.everbox.R;
import com.quararex.everbox.config.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import stubs.StorageServer;

@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckTest {
    private final byte[] apk = new byte[300_000];

    @Before
    public void setUp() throws Exception {
        MainScreen.prepare();
        new Random(7).nextBytes(apk);
    }

    private static boolean offered(MainActivity main) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && main.getString(R.string.upgrade_everbox).equals(shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void offersANewerVersionAndHandsTheDownloadedApkToTheInstaller() throws Exception {
        StorageServer.publishRelease("2.2", apk);
        // An earlier try left the first part of it.
        File download = new File(Config.getTempDir(), "EverBox-2.2.apk");
        download.getParentFile().mkdirs();
        Files.write(download.toPath(), Arrays.copyOf(apk, 1000));

        MainActivity main = MainScreen.open().get();
        waitFor("the offer", () -> offered(main));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(String.format(main.getString(R.string.has_new_version_to_upgrade), "2.2"),
                shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the installer", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(download.getPath(), install.getData().getPath());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(download.toPath()));
    }

    @Test
    public void aVersionThatIsNotNewerIsNotOffered() throws Exception {
        StorageServer.publishRelease("2.1", apk);
        MainActivity main = MainScreen.open().get();
        waitFor("the version check", () -> ShadowLog.getLogsForTag("everbox").stream()
                .anyMatch(log -> log.msg.endsWith("new version:2.1")));
        assertFalse(offered(main));
    }

    @Test
    public void anAnswerWithoutTheDownloadFailsTheCheck() throws Exception {
        StorageServer.publishRelease("2.3", apk);
        StorageServer.publishVersionFile("{\"2.1\": {\"version\": \"2.3\"}}");
        MainActivity main = MainScreen.open().get();
        waitFor("the failed check", () -> ShadowLog.getLogsForTag("everbox").stream()
                .anyMatch(log -> log.msg.equals("getVersion failed! errCode:909")));
        assertFalse(offered(main));
    }
}
