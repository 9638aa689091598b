package com.quararex.everbox;

import static com.quararex.everbox.EverBoxStubs.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quararex.everbox.config.Config;
import com.quararex.everbox.config.PreferenceConfig;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.StorageServer;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        MainScreen.prepare();
        for (String name : new String[] {"report.pdf", "notes.txt", "reports/q1.doc", "old.docx", "deck.pptx",
                "pics/a.jpg", "pics/b.png", "c.gif"}) {
            MainScreen.onServer(name, 100);
        }
        main = MainScreen.open().get();
    }

    /** The search screen as the search key opens it. */
    private ActivityController<SearchActivity> searchScreen() {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
        return MainScreen.opened(main, SearchActivity.class);
    }

    private static void search(SearchActivity search, String keyword) {
        ((EditText) search.findViewById(R.id.search_editor)).setText(keyword);
        search.findViewById(R.id.search_action).performClick();
    }

    private static ListView results(SearchActivity search) {
        ListView list = search.findViewById(R.id.lvsearch_result);
        shadowOf(list).populateItems();
        return list;
    }

    private static List<String> names(SearchActivity search) {
        ListView list = results(search);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvCaption)).getText().toString());
        }
        return names;
    }

    private static String tip(SearchActivity search) {
        boolean shown = search.findViewById(R.id.tips_layout).getVisibility() == View.VISIBLE;
        return shown ? ((TextView) search.findViewById(R.id.tips_textview)).getText().toString() : null;
    }

    @Test
    public void findsFilesAndFoldersByKeywordFromTheSearchKey() throws Exception {
        LocalDateTime changed = LocalDateTime.of(2026, 12, 15, 18, 26, 43);
        StorageServer.fileOf("alice", "/home/report.pdf")
                .setLastModified(changed.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        SearchActivity search = searchScreen().get();
        search(search, "report");
        waitFor("the results", () -> names(search).equals(List.of("report.pdf", "reports")));
        assertEquals("2026-12-15 18:26:43",
                ((TextView) results(search).getChildAt(0).findViewById(R.id.tvFileEditTime)).getText().toString());
    }

    @Test
    public void anEmptyKeywordAsksForOneAndNothingFoundSaysSo() throws Exception {
        SearchActivity search = searchScreen().get();
        search(search, "");
        assertEquals(search.getString(R.string.need_keyword), ShadowToast.getTextOfLatestToast());
        search(search, "zebra");
        waitFor("the tip", () -> search.getString(R.string.no_result_tips).equals(tip(search)));
        assertEquals(0, results(search).getCount());
    }

    /** Each extension of a category is searched in turn; the last one's hit ends the list. */
    private static List<String> category(SearchActivity search, int button, String last) throws Exception {
        View assistant = search.findViewById(R.id.assistant_btn);
        assistant.performClick();
        PopupWindow menu = shadowOf(search.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(button).performClick();
        assertNotEquals(R.drawable.assistant_btn_pressed, shadowOf(assistant.getBackground()).getCreatedFromResId());
        waitFor(last, () -> names(search).contains(last));
        return names(search);
    }

    @Test
    public void searchesTheEbooksPicturesAndOfficeFilesOfTheCategoryMenu() throws Exception {
        SearchActivity search = searchScreen().get();
        assertEquals(List.of("a.jpg", "b.png", "c.gif"), category(search, R.id.all_pictures, "c.gif"));
        assertEquals(List.of("q1.doc", "old.docx", "deck.pptx"), category(search, R.id.all_officefiles, "deck.pptx"));
        assertEquals(List.of("report.pdf", "notes.txt"), category(search, R.id.all_ebooks, "notes.txt"));
    }

    @Test
    public void opensAFileWhenDownloadedAndAFolderInTheMainScreen() throws Exception {
        ActivityController<SearchActivity> controller = searchScreen();
        SearchActivity search = controller.get();
        search(search, "notes");
        waitFor("the file", () -> names(search).equals(List.of("notes.txt")));
        shadowOf(results(search)).performItemClick(0);
        waitFor("the file opened", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        File cached = new File(Config.getCachePath() + "/home/notes.txt");
        assertEquals(Uri.fromFile(cached).getPath(), view.getData().getPath());
        assertArrayEquals(MainScreen.onServer("notes.txt", 100), Files.readAllBytes(cached.toPath()));

        search(search, "reports");
        waitFor("the folder", () -> names(search).equals(List.of("reports")));
        shadowOf(results(search)).performItemClick(0);
        MainScreen.opened(search, MainActivity.class);
        assertEquals("/home/reports", PreferenceConfig.getCurrentPath(main));
        controller.pause();
        assertTrue(search.isFinishing());
    }
}
