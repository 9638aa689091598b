package com.quararex.everbox.fileviewer;

import static com.quararex.everbox.EverBoxStubs.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;

import com.quararex.everbox.MainActivity;
import com.quararex.everbox.MainScreen;
import com.quararex.everbox.R;
import com.quararex.everbox.config.Config;
import com.quararex.everbox.entrance.ShareToEverBox;
import com.quararex.everbox.entrance.StartActivity;
import com.quararex.everbox.progress.ProgressActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.StorageServer;

@RunWith(RobolectricTestRunner.class)
public class UploadTest extends BrowseTestBase {

    /** The media store's part: the file of each media row, by id. */
    public static class MediaStoreRows extends ContentProvider {
        static final Map<String, String> files = new HashMap<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            if (files.containsKey(args[0])) {
                cursor.addRow(new Object[] {files.get(args[0])});
            }
            return cursor;
        }

        /** MediaStore.scanFile: the file gets a row, and its content address is handed back. */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            String id = String.valueOf(100 + files.size());
            files.put(id, path);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + id));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static File local(String path, byte[] bytes) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static File stored(String path) {
        return StorageServer.fileOf("alice", path);
    }

    private static void pickLocal(String name) {
        ListView files = ShadowDialog.getLatestDialog().findViewById(R.id.lvLocalFile);
        for (int i = 0; i < files.getCount(); i++) {
            if (((FileEntry) files.getItemAtPosition(i)).getCaption().equals(name)) {
                files.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no local file " + name);
    }

    @Test
    public void aFileFromThePickerIsUploadedAndATakenNameGetsANumber() throws Exception {
        open();
        waitShown("/home");
        for (String expected : new String[] {"song.mp3", "song(1).mp3"}) {
            // The second song.mp3 holds other bytes than the one already stored.
            local("Music/song.mp3", expected.getBytes());
            shadowOf(main).clickMenuItem(R.id.menu_file_upload);
            pickLocal("Music");
            pickLocal(main.getString(R.string.dir_back_uplevel));
            pickLocal("Music");
            pickLocal("song.mp3");
            ok();
            waitFor(expected + " stored", () -> stored("/home/" + expected).isFile());
        }
        waitShown("/home", "song(1).mp3", "song.mp3");
        assertArrayEquals("song(1).mp3".getBytes(), Files.readAllBytes(stored("/home/song(1).mp3").toPath()));
    }

    @Test
    public void aTakenPictureIsUploadedAsJpeg() throws Exception {
        // The system hands the camera the picture's file through the media store.
        Robolectric.setupContentProvider(MediaStoreRows.class, "media");
        open();
        waitShown("/home");
        shadowOf(main).clickMenuItem(R.id.menu_file_camera);
        assertNotEquals(text(R.string.menu_file_camera_error), toast());
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File shot = new File(MediaStoreRows.files.get(
                ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment()));
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "bmp", shot);
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor("the picture stored", () -> shown().size() == 1);
        String name = shown().get(0);
        assertTrue(name, name.matches("EA\\d+\\.jpg"));
        byte[] jpeg = Files.readAllBytes(stored("/home/" + name).toPath());
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertEquals(jpeg.length, main.getProgressManager().getProgressEntries().get(0).getMaxProgress());
        assertEquals(0, new File(Config.getTempDir()).list().length);
    }

    @Test
    public void aRecordedVideoIsUploadedUnderItsName() throws Exception {
        File video = local("DCIM/v1.mp4", "frames".getBytes());
        Robolectric.setupContentProvider(MediaStoreRows.class, "media");
        MediaStoreRows.files.put("7", video.getPath());
        open();
        waitShown("/home");
        shadowOf(main).clickMenuItem(R.id.menu_file_video);
        Intent recorder = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, recorder.getAction());
        shadowOf(main).receiveResult(recorder, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/video/media/7")));
        waitShown("/home", "v1.mp4");
        assertArrayEquals("frames".getBytes(), Files.readAllBytes(stored("/home/v1.mp4").toPath()));
    }

    @Test
    public void filesSharedFromOtherAppsAreUploadedToHomeAndTheTransfersOpen() throws Exception {
        // Alice logged in before; the app is closed when another app shares two files with it.
        open();
        controller.pause().stop().destroy();
        File note = local("note.txt", "note".getBytes());
        File photo = local("DCIM/photo.png", png(8, 8));
        Robolectric.setupContentProvider(MediaStoreRows.class, "media");
        MediaStoreRows.files.put("12", photo.getPath());
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(note));
        uris.add(Uri.parse("content://media/external/images/media/12"));
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        ShareToEverBox share = Robolectric.buildActivity(ShareToEverBox.class, send).setup().get();
        StartActivity start = MainScreen.opened(share, StartActivity.class).get();
        waitFor("the main screen", () -> shadowOf(start).peekNextStartedActivity() != null);
        main = MainScreen.opened(start, MainActivity.class).get();
        assertEquals(ProgressActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        waitFor("both files stored", () -> stored("/home/note.txt").isFile() && stored("/home/photo.png").isFile());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(stored("/home/photo.png").toPath()));
        assertTrue(ShareToEverBox.getPaths().isEmpty());
    }

    @Test
    public void aFileSharedIntoTheRunningAppIsUploadedAndTheTransfersOpen() throws Exception {
        open();
        File menu = local("menu.pdf", "menu".getBytes());
        Intent send = new Intent(Intent.ACTION_SEND).setType("*/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(menu));
        StartActivity start = MainScreen.opened(Robolectric.buildActivity(ShareToEverBox.class, send).setup().get(),
                StartActivity.class).get();
        waitFor("the main screen", () -> shadowOf(start).peekNextStartedActivity() != null);
        // MainActivity is singleTask: the running one gets the intent.
        controller.newIntent(shadowOf(start).getNextStartedActivity());
        assertEquals(ProgressActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        waitFor("menu.pdf stored", () -> stored("/home/menu.pdf").isFile());
        assertArrayEquals("menu".getBytes(), Files.readAllBytes(stored("/home/menu.pdf").toPath()));
    }
}
