package com.quararex.everbox.fileviewer;

import static com.quararex.everbox.EverBoxStubs.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.quararex.everbox.R;
import com.quararex.everbox.config.Config;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StorageServer;

@RunWith(RobolectricTestRunner.class)
public class FileActionsTest extends BrowseTestBase {

    private static File stored(String path) {
        return StorageServer.fileOf("alice", path);
    }

    private void paste() {
        main.findViewById(R.id.ibParse).performClick();
    }

    @Test
    public void newFolderIsMadeAndCachedInItsFolderAndEmptyOrTakenNamesAreRefused() throws Exception {
        remote("/home/docs/b.txt", "b".getBytes());
        open();
        tap("docs");
        waitShown("/home/docs", "b.txt");
        shadowOf(main).clickMenuItem(R.id.menu_file_new_folder);
        answer("music");
        waitToast(text(R.string.msg_mkdir_ok, "music"));
        waitShown("/home/docs", "music", "b.txt");
        assertTrue(stored("/home/docs/music").isDirectory());
        assertNull(main.getDB().getFSCacheDBAdapter().getEntry("/home/music"));

        shadowOf(main).clickMenuItem(R.id.menu_file_new_folder);
        answer("   ");
        waitToast(text(R.string.folder_name_can_not_be_empty));
        shadowOf(main).clickMenuItem(R.id.menu_file_new_folder);
        answer("music");
        waitToast(text(R.string.msg_mkdir_conflict, "music"));
    }

    @Test
    public void renameRenamesOnTheServerAndRefusesEmptyOrBadNames() throws Exception {
        remote("/home/b.txt", "b".getBytes());
        String longName = "n".repeat(101) + ".txt"; // the rename field keeps its first 100 characters
        remote("/home/" + longName, "n".getBytes());
        open();
        waitShown("/home", "b.txt", longName);
        hold("b.txt", R.string.rename_file);
        answer("");
        waitToast(text(R.string.file_name_can_not_be_empty));
        hold("b.txt", R.string.rename_file);
        answer("a:b.txt");
        waitToast(text(R.string.file_name_can_not_have_sc));
        assertTrue(stored("/home/b.txt").isFile());

        hold("b.txt", R.string.rename_file);
        answer("c.txt");
        waitToast(text(R.string.rename_ok, "b.txt"));
        hold(longName, R.string.rename_file);
        answer("d.txt");
        waitShown("/home", "c.txt", "d.txt");
        assertArrayEquals("b".getBytes(), Files.readAllBytes(stored("/home/c.txt").toPath()));
    }

    @Test
    public void deleteAsksThenRemovesTheFileTheLocalCopyAndTheCacheRow() throws Exception {
        remote("/home/d.txt", "d".getBytes());
        remote("/home/e.txt", "e".getBytes());
        open();
        waitShown("/home", "d.txt", "e.txt");
        hold("d.txt", R.string.popup_str_download);
        File local = new File(Config.getCachePath() + "/home/d.txt");
        waitFor("the local copy", local::isFile);

        hold("d.txt", R.string.popup_str_delete_file);
        assertEquals(text(R.string.dlg_str_delete_file_msg, "d.txt"), shadowOf(dialog()).getMessage().toString());
        ok();
        waitToast(text(R.string.dlg_str_delete_file_ok, "d.txt"));
        waitShown("/home", "e.txt");
        assertFalse(stored("/home/d.txt").exists());
        assertFalse(local.exists());
        assertNull(main.getDB().getFSCacheDBAdapter().getEntry("/home/d.txt"));
    }

    @Test
    public void copyPastesIntoTheChosenFolderButNotIntoTheSameOneNorBeyondTheSpace() throws Exception {
        remote("/home/dst/x.txt", "x".getBytes());
        remote("/home/a.txt", "a".getBytes());
        try (RandomAccessFile big = new RandomAccessFile(remote("/home/big.bin", new byte[0]), "rw")) {
            big.setLength(StorageServer.QUOTA / 2 + 1);
        }
        open();
        waitShown("/home", "dst", "a.txt", "big.bin");
        hold("a.txt", R.string.copy_file);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlBottomBar).getVisibility());
        paste();
        assertEquals(text(R.string.forbid_copy_in_same_folder), toast());
        tap("dst");
        waitShown("/home/dst", "x.txt");
        paste();
        waitToast(text(R.string.copy_ok, "a.txt"));
        waitShown("/home/dst", "a.txt", "x.txt");
        assertEquals(View.GONE, main.findViewById(R.id.rlBottomBar).getVisibility());
        assertTrue(stored("/home/a.txt").isFile());

        main.findViewById(R.id.upBtn).performClick();
        waitShown("/home", "dst", "a.txt", "big.bin");
        hold("big.bin", R.string.copy_file);
        tap("dst");
        waitShown("/home/dst", "a.txt", "x.txt");
        paste();
        waitToast(text(R.string.copy_fail, "big.bin") + " " + text(R.string.out_of_space));
        assertFalse(stored("/home/dst/big.bin").exists());
    }

    @Test
    public void moveTakesTheFileAlongButNotAFolderIntoItself() throws Exception {
        remote("/home/dst/x.txt", "x".getBytes());
        remote("/home/m.txt", "m".getBytes());
        open();
        waitShown("/home", "dst", "m.txt");
        hold("dst", R.string.move_folder);
        paste();
        assertEquals(text(R.string.forbid_move_in_same_folder), toast());
        tap("dst");
        waitShown("/home/dst", "x.txt");
        paste();
        assertEquals(text(R.string.forbid_move_in_sub_folder), toast());
        assertTrue(stored("/home/dst/x.txt").isFile());

        main.findViewById(R.id.upBtn).performClick();
        waitShown("/home", "dst", "m.txt");
        hold("m.txt", R.string.move_file);
        tap("dst");
        waitShown("/home/dst", "x.txt");
        paste();
        waitToast(text(R.string.move_ok, "m.txt"));
        waitShown("/home/dst", "m.txt", "x.txt");
        assertFalse(stored("/home/m.txt").exists());
        assertTrue(stored("/home/dst/m.txt").isFile());
    }
}
