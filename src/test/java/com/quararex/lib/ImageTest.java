package com.quararex.lib;

import static com.quararex.recommend.RecommendTestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ImageView;

import com.quararex.lib.proxy.FileProxy;
import com.quararex.lib.util.ImageDownloader;
import com.quararex.lib.util.MD5Helper;
import com.quararex.lib.util.UIHelper;
import com.quararex.recommend.task.AsyncImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import stubs.RecommendStandIn;

@RunWith(RobolectricTestRunner.class)
public class ImageTest {
    @Test
    public void imagesComeFromTheNetworkOnceThenFromTheCaches() throws Exception {
        RecommendStandIn.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(context().getCacheDir(), "img");
        String shot = "http://img.example/shot/1002-1.png";
        Bitmap[] loaded = new Bitmap[1];
        assertNull(ImageDownloader.loadImage(context(), shot, dir.getPath(), (bitmap, url) -> loaded[0] = bitmap));
        until(() -> loaded[0] != null);
        assertEquals(120, loaded[0].getWidth());
        assertTrue(new File(dir, MD5Helper.getStringMD5(shot) + ".png").isFile());
        assertSame(loaded[0], ImageDownloader.loadImage(context(), shot, dir.getPath(), null));

        ImageView view = new ImageView(context());
        UIHelper.setImageView(context(), view, "http://res.recommend.example/shot/1002-1.png", dir.getPath());
        until(() -> view.getDrawable() != null);
        assertEquals(200, view.getDrawable().getIntrinsicHeight());

        String[] named = new String[1];
        AsyncImageLoader.loadImage(context(), "http://img.example/shot/1001-2.png",
                (bitmap, url) -> named[0] = bitmap == null ? null : url);
        until(() -> named[0] != null);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "snda/rmd/image/1001-2.png").isFile());

        String apk = "http://res.m.recommend.example/apk/1003.apk";
        String hash = MD5Helper.getStringMD5(apk);
        File cached = new FileProxy(apk, dir.getPath() + "/").getCachedFile();
        assertEquals(new File(dir, hash.charAt(0) + "/" + hash + ".apk"), cached);
        assertTrue(cached.length() > 0);
    }
}
