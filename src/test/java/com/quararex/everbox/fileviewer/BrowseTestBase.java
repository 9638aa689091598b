package com.quararex.everbox.fileviewer;

import static com.quararex.everbox.EverBoxStubs.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.quararex.everbox.MainActivity;
import com.quararex.everbox.MainScreen;
import com.quararex.everbox.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StorageServer;

/** The main screen as the login screen opens it after alice's login, with her files on the storage replacement. */
public abstract class BrowseTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;

    @Before
    public void setUpStubs() throws Exception {
        MainScreen.prepare();
    }

    /** Logs in on the start screen and opens the main screen it starts. */
    protected MainActivity open() throws Exception {
        controller = MainScreen.open();
        return main = controller.get();
    }

    /** Stores a file in alice's storage, as another client would have uploaded it. */
    protected static File remote(String path, byte[] bytes) throws Exception {
        File file = StorageServer.fileOf("alice", path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** The list or grid that the main screen shows. */
    protected AdapterView<?> files() {
        return (AdapterView<?>) ((ViewFlipper) main.findViewById(R.id.contentPanel)).getCurrentView();
    }

    /** The names the main screen lists. */
    protected List<String> shown() {
        List<String> names = new ArrayList<>();
        AdapterView<?> files = files();
        for (int i = 0; files.getAdapter() != null && i < files.getAdapter().getCount(); i++) {
            names.add(((FileEntry) files.getAdapter().getItem(i)).getCaption());
        }
        return names;
    }

    /** Waits until the screen shows that folder with exactly those names. */
    protected void waitShown(String folder, String... names) throws Exception {
        waitFor(folder + " listing " + List.of(names), () -> main.getCurrentPath().equals(folder)
                && shown().equals(List.of(names)));
    }

    protected int position(String name) {
        return shown().indexOf(name);
    }

    /** Taps the named row. */
    protected void tap(String name) {
        int position = position(name);
        files().performItemClick(null, position, files().getItemIdAtPosition(position));
    }

    /** Presses and holds the named row, then picks that item of its menu. */
    protected void hold(String name, int item) {
        files().getChildAt(position(name) - files().getFirstVisiblePosition()).performLongClick();
        pick(item);
    }

    /** Picks the item of that title in the menu dialog shown. */
    protected void pick(int item) {
        AlertDialog menu = dialog();
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            if (menu.getListView().getItemAtPosition(i).toString().equals(main.getString(item))) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no menu item " + main.getString(item));
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected void waitToast(String text) throws Exception {
        waitFor("the toast " + text, () -> text.equals(toast()));
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types into the latest dialog's field and presses OK. */
    protected static void answer(String text) {
        AlertDialog dialog = dialog();
        editText(dialog.getWindow().getDecorView()).setText(text);
        ok();
    }

    /** Presses OK on the latest dialog. */
    protected static void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    protected static void deleteTree(File file) {
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            deleteTree(child);
        }
        file.delete();
    }

    protected String text(int id, Object... args) {
        return main.getString(id, args);
    }
}
