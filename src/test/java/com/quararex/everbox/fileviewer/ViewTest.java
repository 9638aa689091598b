package com.quararex.everbox.fileviewer;

import static com.quararex.everbox.EverBoxStubs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.quararex.everbox.R;
import com.quararex.everbox.config.Config;
import com.quararex.everbox.imageviewer.ImageActivity;
import com.quararex.everbox.imageviewer.ImagePanel;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewTest extends BrowseTestBase {

    private String opened() {
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getData().getPath();
    }

    @Test
    public void aFileIsDownloadedThenOpenedWithAnotherAppAndReplacedOnRequest() throws Exception {
        remote("/home/doc.txt", "v1".getBytes());
        open();
        waitShown("/home", "doc.txt");
        tap("doc.txt");
        pick(R.string.popup_str_view);
        File local = new File(Config.getCachePath() + "/home/doc.txt");
        waitFor("the download", local::isFile);
        waitFor("the viewer", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(local.getPath(), opened());
        assertEquals("v1", Files.readString(local.toPath()));

        tap("doc.txt");
        assertEquals(local.getPath(), opened());

        remote("/home/doc.txt", "v2".getBytes());
        hold("doc.txt", R.string.popup_str_download);
        assertEquals(text(R.string.dlg_str_title_replace), shadowOf(dialog()).getTitle().toString());
        ok();
        waitFor("the new version", () -> local.isFile() && "v2".equals(read(local)));
    }

    private static String read(File file) {
        try {
            return Files.readString(file.toPath());
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] picture(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 640; x++) {
            for (int y = 0; y < 480; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** What one frame of the panel shows: the screen area that the picture of each colour covers. */
    private static Map<Integer, Integer> frame(ImagePanel panel) {
        Map<Integer, Integer> shown = new HashMap<>();
        panel.draw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
                RectF area = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                matrix.mapRect(area);
                if (area.intersect(0, 0, panel.getWidth(), panel.getHeight())) {
                    shown.merge(bitmap.getPixel(0, 0), Math.round(area.width() * area.height()), Integer::sum);
                }
            }
        });
        return shown;
    }

    private static void touch(ImagePanel panel, int action, float... xy) {
        int pointers = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void tap(ImagePanel panel) {
        touch(panel, MotionEvent.ACTION_DOWN, 160, 235);
        touch(panel, MotionEvent.ACTION_UP, 160, 235);
    }

    @Test
    public void theImageViewerShowsTheFolderPicturesWithSwipePinchAndDoubleTap() throws Exception {
        remote("/home/pics/a.png", picture(0xFF0000));
        remote("/home/pics/b.png", picture(0x00FF00));
        remote("/home/pics/c.png", picture(0x0000FF));
        open();
        tap("pics");
        waitShown("/home/pics", "a.png", "b.png", "c.png");
        tap("b.png");
        Intent intent = shadowOf(main).getNextStartedActivity();
        ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        ViewGroup root = viewer.findViewById(R.id.rlImageViewer);
        ImagePanel panel = (ImagePanel) root.getChildAt(root.getChildCount() - 1);
        int fit = 320 * 240;
        waitFor("b.png", () -> frame(panel).equals(Map.of(Color.GREEN, fit)));

        touch(panel, MotionEvent.ACTION_DOWN, 250, 200);
        touch(panel, MotionEvent.ACTION_MOVE, 100, 200);
        touch(panel, MotionEvent.ACTION_UP, 100, 200);
        waitFor("c.png", () -> frame(panel).equals(Map.of(Color.BLUE, fit)));
        assertTrue(viewer.isLastImage());

        // A tap that ends within the double-tap time after the swipe would complete a double tap.
        Thread.sleep(ViewConfiguration.getDoubleTapTimeout());
        tap(panel);
        tap(panel);
        assertEquals(Map.of(Color.BLUE, 320 * 470), frame(panel));
        tap(panel);
        tap(panel);
        assertEquals(Map.of(Color.BLUE, fit), frame(panel));

        touch(panel, MotionEvent.ACTION_DOWN, 110, 235);
        touch(panel, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 110, 235, 210, 235);
        touch(panel, MotionEvent.ACTION_MOVE, 60, 235, 260, 235);
        touch(panel, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 235, 260, 235);
        touch(panel, MotionEvent.ACTION_UP, 60, 235);
        int zoomed = frame(panel).get(Color.BLUE);
        assertTrue("zoomed " + zoomed, zoomed > fit);
    }
}
