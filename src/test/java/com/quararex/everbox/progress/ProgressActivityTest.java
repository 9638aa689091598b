package com.quararex.everbox.progress;

import static com.quararex.everbox.EverBoxStubs.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quararex.everbox.MainActivity;
import com.quararex.everbox.MainScreen;
import com.quararex.everbox.R;
import com.quararex.everbox.config.Config;
import com.quararex.everbox.db.task.TaskEntry;
import com.quararex.everbox.entrance.StartActivity;
import com.quararex.everbox.fileviewer.FileView;
import com.quararex.everbox.fs.UploadTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.StorageServer;

@RunWith(RobolectricTestRunner.class)
public class ProgressActivityTest {

    @Before
    public void setUp() throws Exception {
        MainScreen.prepare();
    }

    private static ProgressActivity transfers(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.menu_file_progress);
        return MainScreen.opened(main, ProgressActivity.class).get();
    }

    /** The row of that file, as the list shows it now. */
    private static View row(ProgressActivity screen, String name) {
        ListView list = screen.findViewById(R.id.lvProgresses);
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.tvProgressFile).equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String result(ProgressActivity screen, String name) {
        View row = row(screen, name);
        return row == null ? null : text(row, R.id.tvProgressResult);
    }

    /** Long-presses the row and returns its context menu. */
    private static AlertDialog contextMenu(ProgressActivity screen, String name) {
        ListView list = screen.findViewById(R.id.lvProgresses);
        list.showContextMenuForChild(row(screen, name));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static List<String> items(AlertDialog menu) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            items.add(menu.getListView().getAdapter().getItem(i).toString());
        }
        return items;
    }

    @Test
    public void listsATransferFromTheMenuAndOpensItWhenFinished() throws Exception {
        MainActivity main = MainScreen.open().get();
        File notes = new File(main.getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "to do".getBytes());
        main.uploadFile(notes.getPath(), "/home/notes.txt", UploadTask.UploadType.UPLOAD_LOCAL_FILE);

        ProgressActivity screen = transfers(main);
        String uploaded = screen.getString(R.string.progress_upload_task_ok);
        waitFor("the finished upload", () -> uploaded.equals(result(screen, "notes.txt")));
        ImageView status = row(screen, "notes.txt").findViewById(R.id.ivProgressStatus);
        assertEquals(R.drawable.progress_status_finish, shadowOf(status.getDrawable()).getCreatedFromResId());

        shadowOf((ListView) screen.findViewById(R.id.lvProgresses)).performItemClick(0);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("file://" + Config.getCachePath() + "/home/notes.txt"), view.getData());
    }

    @Test
    public void retriesAFailedDownloadAndDeletesAnUnfinishedOneOnConfirmation() throws Exception {
        byte[] a = MainScreen.onServer("a.txt", 3000);
        MainScreen.onServer("b.txt", 10);
        MainActivity main = MainScreen.listed(MainScreen.open(), "a.txt", "b.txt");
        File aOnServer = StorageServer.fileOf("alice", "/home/a.txt");
        File aside = new File(aOnServer.getParentFile().getParentFile(), "a.txt");
        Files.move(aOnServer.toPath(), aside.toPath());
        StorageServer.fileOf("alice", "/home/b.txt").delete();
        FileView.getFileSystem().download("/home/a.txt");
        FileView.getFileSystem().download("/home/b.txt");

        ProgressActivity screen = transfers(main);
        String failed = screen.getString(R.string.progress_download_task_fail)
                + screen.getString(R.string.error_msg_file_not_exist);
        waitFor("the failed downloads", () -> failed.equals(result(screen, "a.txt")) && failed.equals(result(screen, "b.txt")));
        Files.move(aside.toPath(), aOnServer.toPath());
        AlertDialog menu = contextMenu(screen, "a.txt");
        assertEquals(List.of(screen.getString(R.string.popup_str_task_retry), screen.getString(R.string.popup_str_task_delete)),
                items(menu));
        shadowOf(menu).clickOnItem(0);
        String downloaded = screen.getString(R.string.progress_download_task_ok);
        waitFor("the retried download", () -> downloaded.equals(result(screen, "a.txt")));
        assertArrayEquals(a, Files.readAllBytes(new File(Config.getCachePath() + "/home/a.txt").toPath()));

        row(screen, "b.txt").findViewById(R.id.btnProgressCancel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the deleted row", () -> row(screen, "b.txt") == null);
        List<String> stored = new ArrayList<>();
        for (TaskEntry entry : main.getDB().getTaskDBAdapter().getEntries()) {
            stored.add(entry.getRemotePath());
        }
        assertEquals(List.of("/home/a.txt"), stored);
    }

    @Test
    public void unfinishedTransfersStopAtExitAndResumeAtTheNextStart() throws Exception {
        byte[] big = MainScreen.onServer("big.bin", 200_000);
        ActivityController<MainActivity> first = MainScreen.open();
        MainScreen.listed(first, "big.bin");
        CountDownLatch gate = MainScreen.holdTransfers();
        FileView.getFileSystem().download("/home/big.bin");
        first.pause().stop().destroy();
        MainScreen.release(gate);
        File cached = new File(Config.getCachePath() + "/home/big.bin");
        assertFalse(cached.exists());

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor("the auto-login", () -> shadowOf(start).peekNextStartedActivity() != null);
        MainActivity next = MainScreen.opened(start, MainActivity.class).get();
        waitFor("the resumed download", cached::exists);
        assertArrayEquals(big, Files.readAllBytes(cached.toPath()));
        assertEquals(next.getString(R.string.progress_download_task_ok), result(transfers(next), "big.bin"));
    }
}
