package com.quararex.everbox.fileviewer;

import static com.quararex.everbox.EverBoxStubs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quararex.everbox.MainScreen;
import com.quararex.everbox.R;
import com.quararex.everbox.config.Config;
import com.quararex.everbox.config.PreferenceConfig;
import com.quararex.everbox.fs.FileSystem;
import com.quararex.everbox.fs.TaskResult;
import com.quararex.everbox.fs.UploadTask;
import com.quararex.everbox.progress.ProgressEntry;
import com.quararex.recommend.ui.AppListActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StorageServer;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends BrowseTestBase {

    private void key(int code) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    @Test
    public void browsesFoldersWithTheUpButtonAndTheBackKeyAndKeepsTheFolder() throws Exception {
        remote("/home/docs/sub/x.txt", "x".getBytes());
        remote("/home/docs/a.txt", "a".getBytes());
        remote("/home/b.txt", "b".getBytes());
        open();
        waitShown("/home", "docs", "b.txt");
        Button up = main.findViewById(R.id.upBtn);
        assertEquals(View.GONE, up.getVisibility());
        tap("docs");
        waitShown("/home/docs", "sub", "a.txt");
        assertEquals("docs", ((TextView) main.findViewById(R.id.tvCurrentDir)).getText().toString());
        assertEquals(text(R.string.home_path_name), up.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.recommendBtn).getVisibility());
        tap("sub");
        waitShown("/home/docs/sub", "x.txt");
        assertEquals("docs", up.getText().toString());
        up.performClick();
        waitShown("/home/docs", "sub", "a.txt");
        key(KeyEvent.KEYCODE_BACK);
        waitShown("/home", "docs", "b.txt");

        tap("docs");
        waitShown("/home/docs", "sub", "a.txt");
        controller.pause().stop().destroy();
        open();
        waitShown("/home/docs", "sub", "a.txt");
    }

    @Test
    public void aFolderIsListedFromTheCacheThenByTheServerWhichAnswers304WhenNothingChanged() throws Exception {
        remote("/home/pics/p1.png", "1".getBytes());
        // The last session ended in /home/pics, which this database has not cached yet.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("current_path", "/home/pics").commit();
        open();
        waitShown("/home/pics", "p1.png");
        FileSystem fs = FileView.getFileSystem();
        List<Boolean> listings = new ArrayList<>();
        fs.getChangeSubject().addObserver((o, data) -> {
            if (((TaskResult) data).getTaskType() == TaskResult.TaskType.TASK_GET) {
                listings.add(((TaskResult) data).isSuccess());
            }
        });
        assertEquals(1, fs.Get("/home/pics").size());
        MainScreen.idle();
        assertEquals(List.of(), listings);

        remote("/home/pics/p2.png", "2".getBytes());
        controller.pause().resume();
        assertEquals(List.of("p1.png"), shown());
        waitShown("/home/pics", "p1.png", "p2.png");
        assertEquals(List.of(true), listings);
    }

    @Test
    public void theViewButtonTogglesListAndGridAndTheChoiceIsKept() throws Exception {
        remote("/home/b.txt", "b".getBytes());
        open();
        waitShown("/home", "b.txt");
        assertEquals(R.id.lvFiles, files().getId());
        main.findViewById(R.id.viewBtn).performClick();
        waitShown("/home", "b.txt");
        assertEquals(R.id.gvFiles, files().getId());
        controller.pause().stop().destroy();
        assertTrue(PreferenceConfig.isGridView(main));
        open();
        assertEquals(R.id.gvFiles, files().getId());
        waitShown("/home", "b.txt");
    }

    @Test
    public void refreshListsAgainAndAFolderGoneFromTheServerGivesAToast() throws Exception {
        remote("/home/docs/a.txt", "a".getBytes());
        open();
        tap("docs");
        waitShown("/home/docs", "a.txt");
        remote("/home/docs/c.txt", "c".getBytes());
        shadowOf(main).clickMenuItem(R.id.menu_file_refresh);
        waitShown("/home/docs", "a.txt", "c.txt");

        deleteTree(StorageServer.fileOf("alice", "/home/docs"));
        shadowOf(main).clickMenuItem(R.id.menu_file_refresh);
        waitToast(text(R.string.get_path_info_fail) + " ");
    }

    @Test
    public void picturesShowSmallThumbnailsInTheList() throws Exception {
        remote("/home/p.png", png(64, 48));
        open();
        waitShown("/home", "p.png");
        File thumbnail = new File(Config.getUserCacheSmallThumbnailPath() + "/home/p.png");
        waitFor("the thumbnail in the row", () -> {
            View row = files().getChildAt(0);
            return thumbnail.isFile() && row != null && ((BitmapDrawable) ((ImageView) row.findViewById(R.id.ivIcon))
                    .getDrawable()).getBitmap().getWidth() == 32;
        });
    }

    @Test
    public void theRecommendButtonOnHomeOpensTheRecommendList() throws Exception {
        open();
        waitShown("/home");
        View recommend = main.findViewById(R.id.recommendBtn);
        assertEquals(View.VISIBLE, recommend.getVisibility());
        recommend.performClick();
        assertEquals(AppListActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theBackKeyOnHomeAsksBeforeExitingAndTheExitCancelsTheTransfers() throws Exception {
        open();
        waitShown("/home");
        File big = new File(Environment.getExternalStorageDirectory(), "big.bin");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            file.setLength(12 << 20);
        }
        CountDownLatch gate = MainScreen.holdTransfers();
        main.uploadFile(big.getPath(), "/home/big.bin", UploadTask.UploadType.UPLOAD_LOCAL_FILE);
        ProgressEntry upload = main.getProgressManager().getProgressEntries().get(0);
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(text(R.string.dlg_str_exit_confirm), shadowOf(dialog()).getMessage().toString());
        assertFalse(main.isFinishing());
        ok();
        assertTrue(main.isFinishing());
        controller.pause().stop().destroy();
        MainScreen.release(gate);
        waitFor("the upload cancelled", () -> upload.getErrorCode() == 800);
        assertFalse(StorageServer.fileOf("alice", "/home/big.bin").exists());
    }
}
