/*
 * Static helpers for the recommendation screens and their downloads: styling a download button
 * from an app's install status, installing a downloaded APK or offering to download it again,
 * converting between dp and pixels, reading text from a URL or from files in one external-storage
 * folder, gzip compression, and loading cached images as bitmaps. Several helpers take their
 * Context from the DataCenter singleton and return 0 or null when it has none, so they only give
 * real results once that context is set. Resources are found by name at run time through
 * getIdentifier.
 */
package com.quararex.recommend.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;
import android.widget.Button;

import com.quararex.lib.http.ICallBack;
import com.quararex.lib.proxy.FileProxy;
import com.quararex.lib.ui.MessageBox;
import com.quararex.lib.util.ApkHelper;
import com.quararex.lib.util.FileHelper;
import com.quararex.lib.util.ImageHelper;
import com.quararex.recommend.Const;
import com.quararex.recommend.db.DataCenter;
import com.quararex.recommend.model.AppInfo;
import com.quararex.recommend.model.DownloadInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

public final class MiscUtil {
    /**
     * Picks the button look from appInfo.installStatus: not installed shows the download style,
     * installed shows a gray installed label, an available update shows the update style, and
     * downloaded or update-downloaded shows the install style with the downloaded label. Any other
     * status leaves the button as it was, as does a null button or app. The drawable and string
     * ids are looked up by name on every call.
     */
    public static void setDownloadBtnStatus(
            Context mApplicationContext, Button downloadBtn, AppInfo appInfo) {
        if (downloadBtn != null && appInfo != null) {
            if (appInfo.installStatus == AppInfo.INSTALL_STATUS_UNINSTALL) {
                downloadBtn.setBackgroundResource(
                        MiscUtil.getDrawableResIDByName(mApplicationContext,
                                "sdw_recommend_btn_download_style"));
                downloadBtn.setTextColor(Const.DOWNLOAD_TEXT_COLOR);
                downloadBtn.setText(MiscUtil.getStringResIDByName(mApplicationContext, "rc_download"));
            } else if (appInfo.installStatus == AppInfo.INSTALL_STATUS_INSTALLED) {
                downloadBtn.setBackgroundResource(
                        MiscUtil.getDrawableResIDByName(mApplicationContext,
                                "sdw_recommend_btn_background_gray_normal"));
                downloadBtn.setTextColor(Const.INSTALLED_TEXT_COLOR);
                downloadBtn.setText(MiscUtil.getStringResIDByName(mApplicationContext, "rc_installed"));
            } else if (appInfo.installStatus == AppInfo.INSTALL_STATUS_UNUPDATE) {
                downloadBtn.setBackgroundResource(
                        MiscUtil.getDrawableResIDByName(mApplicationContext,
                                "sdw_recommend_btn_update_style"));
                downloadBtn.setTextColor(Const.DOWNLOAD_TEXT_WHITE_COLOR);
                downloadBtn.setText(MiscUtil.getStringResIDByName(mApplicationContext, "rc_update"));
            } else if (appInfo.installStatus == AppInfo.INSTALL_STATUS_DOWNLOADED
                    || appInfo.installStatus == AppInfo.INSTALL_STATUS_UPDATEDOWNLOADED) {
                downloadBtn.setBackgroundResource(
                        MiscUtil.getDrawableResIDByName(mApplicationContext,
                                "sdw_recommend_btn_install_style"));
                downloadBtn.setTextColor(Const.DOWNLOAD_TEXT_WHITE_COLOR);
                downloadBtn.setText(MiscUtil.getStringResIDByName(mApplicationContext, "rc_downloaded"));
            }
        }
    }

    /**
     * Overload that always allows the re-download dialog when the file is missing or is not a
     * valid APK.
     */
    public static void installApk(
            final Activity ac, final ICallBack cb, final String strApkPath) {
        installApk(ac, cb, strApkPath, true);
    }

    /**
     * Cancels the notification whose id is the download's nCookie before TaskUtil.reDownloadTask
     * restarts the same download with the caller's callback, so the old notification is cleared
     * before the new task starts.
     */
    private static void reDownloadApk(DownloadInfo dInfo, Activity ac, ICallBack cb) {
        if (dInfo != null) {
            NotificationManager updateNotificationManager = (NotificationManager) ac.getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            updateNotificationManager.cancel(dInfo.nCookie);

            TaskUtil.reDownloadTask(dInfo, cb);
        }
    }

    /**
     * Installs only when the path exists and ApkHelper accepts the file as a valid APK; a null
     * path does nothing. A missing file or an invalid APK leads to a dialog offering a re-download
     * only when bShowMessageBox is true; otherwise the call returns without feedback.
     */
    public static void installApk(final Activity ac, final ICallBack cb, final String strApkPath,
            boolean bShowMessageBox) {
        if (strApkPath != null) {
            if (FileHelper.isExistFile(strApkPath)) {
                if (ApkHelper.isValidApk(strApkPath)) {
                    ApkHelper.installApk(ac, strApkPath);
                } else if (bShowMessageBox) {
                    DialogInterface.OnClickListener DialogConfirmListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The download record is found by the same APK path; if no record
                            // matches, confirming does nothing.
                            DownloadInfo dInfo = DataCenter.getInstance().listDownload
                                    .getDownloadInfoByPath(strApkPath);
                            if (dInfo != null)
                                reDownloadApk(dInfo, ac, cb);
                        }
                    };

                    // The cancel listener takes no action.
                    DialogInterface.OnClickListener DialogCancleListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    };
                    // The dialog tells the user the file is damaged and asks whether to download
                    // it again.
                    new MessageBox(ac).showDialog("提示", "文件已经被损坏，是否要重新下载?",
                            DialogConfirmListener, DialogCancleListener);
                }
            } else if (bShowMessageBox) {
                // Same confirm flow as above, used when the file no longer exists at the path.
                DialogInterface.OnClickListener DialogConfirmListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DownloadInfo dInfo = DataCenter.getInstance().listDownload
                                .getDownloadInfoByPath(strApkPath);
                        if (dInfo != null) {
                            reDownloadApk(dInfo, ac, cb);
                        }
                    }
                };
                DialogInterface.OnClickListener DialogCancleListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                };
                new MessageBox(ac).showDialog("提示", "文件已经不存在，是否要重新下载?",
                        DialogConfirmListener, DialogCancleListener);
            }
        }
    }

    /**
     * 把dip值转化为像素值
     */
    public static int dp2px(float dipValue) {
        // Returns 0 when DataCenter has no application context. Adding 0.5 before the int cast
        // rounds positive results to the nearest pixel: 7.3 dp at density 2.0 gives 14.6 + 0.5 =
        // 15.1, which becomes 15.
        int nRetValue = 0;
        Context ctx = DataCenter.getInstance().getApplicationContext();
        if (ctx != null) {
            final float scale = ctx.getResources().getDisplayMetrics().density;
            nRetValue = (int) (dipValue * scale + 0.5f);
        }
        return nRetValue;
    }

    /**
     * 把像素值转化为dip值
     */
    public static int px2dp(float pxValue) {
        // Inverse of dp2px with the same rounding: 45 px at density 3.0 gives 15.0 + 0.5, cast to
        // 15. Also returns 0 without a context.
        int nRetValue = 0;
        Context ctx = DataCenter.getInstance().getApplicationContext();
        if (ctx != null) {
            final float scale = ctx.getResources().getDisplayMetrics().density;
            nRetValue = (int) (pxValue / scale + 0.5f);
        }

        return nRetValue;
    }

    /**
     * Null counts as empty, and so does a string made only of whitespace.
     */
    public static boolean isEmpty(String s) {
        if (s == null
                || s.trim().equalsIgnoreCase("")) {
            return true;
        }

        return false;
    }

    /**
     * Fetches the URL's content as a stream, reads it as UTF-8 line by line and joins the lines
     * with no separator, so line breaks are dropped. Returns null on a malformed URL, a failed
     * fetch or any read error; an empty body gives "".
     */
    public static String readFromUrl(String strUrl) {
        InputStream content = null;

        BufferedReader bf = null;

        String strResponse = null;
        if (content == null) {
            try {
                URL url = new URL(strUrl);
                // If getContent yields something other than an InputStream, the cast fails and the
                // same handler returns null.
                content = (InputStream) url.getContent();
            } catch (Exception e) {
                return strResponse;
            }
        }
        try {
            strResponse = "";
            bf = new BufferedReader(new InputStreamReader(content, "utf8"));

            String strLine = bf.readLine();
            while (strLine != null) {
                strResponse += strLine;

                strLine = bf.readLine();
            }
        } catch (Exception e) {
            strResponse = null;
            return strResponse;
        } finally {
            // Closing in finally releases the stream after both a full read and a failed one.
            if (content != null) {
                try {
                    content.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return strResponse;
    }

    /**
     * Reads a file by name from the snda/rmd/file/ folder under external storage, creating the
     * folder if it is missing. Returns null when the folder cannot be made, the file is absent or
     * reading fails; lines are joined with their breaks removed.
     */
    public static String readFile(String fileName) {
        String res = null;
        File fileDir = new File(Environment.getExternalStorageDirectory(), "snda/rmd/file/");
        if (!fileDir.exists() && !fileDir.mkdirs()) {
            return res;
        }

        File file = new File(fileDir, fileName);
        if (!file.exists()) {
            return res;
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));

            String tempString = null;
            StringBuffer temp = new StringBuffer();
            while ((tempString = reader.readLine()) != null) {
                temp.append(tempString);
            }
            res = temp.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        return res;
    }

    /**
     * Writes source to the named file in the same folder readFile reads. FileWriter is opened
     * without append, so existing content is replaced. Returns false if the folder cannot be made
     * or the write fails; a failure while closing is only logged and still returns true.
     */
    public static boolean writeFile(String source, String fileName) {
        boolean res = true;
        File fileDir = new File(Environment.getExternalStorageDirectory(), "snda/rmd/file/");
        if (!fileDir.exists() && !fileDir.mkdirs()) {
            return false;
        }

        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(new File(fileDir, fileName)));
            writer.write(source);
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
            res = false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        return res;
    }

    /**
     * Hands the URL to ImageHelper with the app image folder from Settings as the cache location;
     * null when DataCenter has no context.
     */
    public static Bitmap fetchImage(String strImageUrl) {
        Context ctx = DataCenter.getInstance().getApplicationContext();
        if (ctx == null) return null;
        return ImageHelper.fetchImage(strImageUrl, Settings.getAppImagePath(ctx));
    }

    /**
     * Compresses the whole array into an in-memory buffer. finish writes the gzip trailer before
     * toByteArray is read. Closing a ByteArrayOutputStream has no effect on its data, so reading
     * it after close still works. Any failure is rethrown as a plain Exception with the cause
     * attached.
     */
    public static byte[] gzip(byte[] content) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            GZIPOutputStream gzip = new GZIPOutputStream(bos);

            gzip.write(content);

            gzip.finish();
            gzip.close();

            bos.close();
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            throw new Exception("gzip failed", e);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("gzip failed", e);
        }
    }

    /**
     * Returns the absolute path of the file FileProxy gives as the cache for this URL in the app
     * image folder, or null when there is no context.
     */
    public static String getImageCachedPath(String strUrl) {
        Context ctx = DataCenter.getInstance().getApplicationContext();
        if (ctx == null) return null;
        FileProxy fp = new FileProxy(strUrl, Settings.getAppImagePath(ctx));
        return fp.getCachedFile().getAbsolutePath();
    }

    /**
     * Returns null for a missing file; otherwise decodes the file and closes its stream in
     * finally. BitmapFactory.decodeStream returns null when the data cannot be decoded.
     */
    public static Bitmap getBitmapFromPath(String strImagePath) {
        File file = new File(strImagePath);
        if (!file.exists()) {
            return null;
        }

        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            Log.d("Rmd1.0.5", e.getMessage());
        }

        BufferedInputStream bufferedInput = new BufferedInputStream(inputStream);
        bufferedInput.mark(0);

        try {
            return BitmapFactory.decodeStream(inputStream);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Resolves the cache path for the URL, then decodes that file; null when there is no context
     * or the cached file is not there.
     */
    public static Bitmap getImageCachedBitmap(String strUrl) {
        String strCachedPath = MiscUtil.getImageCachedPath(strUrl);
        if (strCachedPath == null)
            return null;
        return MiscUtil.getBitmapFromPath(strCachedPath);
    }

    /**
     * 是否是同一周
     */
    public static boolean isSameWeek(long date1,
                                     long date2) {
        // One Time object is reused, so the first year and week are read before the second set
        // overwrites them. Both the year and the week number must match.
        Time time = new Time();
        time.set(date1);
        int week1 = time.getWeekNumber();
        int year1 = time.year;

        time.set(date2);
        int week2 = time.getWeekNumber();
        int year2 = time.year;
        return year1 == year2 && week1 == week2;
    }

    /**
     * These lookups search the caller's own package for a resource of the given type and name;
     * getIdentifier returns 0 when no such name exists.
     */
    public static int getLayoutResIDByName(Context context, String layoutName) {
        Resources res = context.getResources();
        return res.getIdentifier(layoutName, "layout", context.getPackageName());
    }

    public static int getIdResIDByName(Context context, String idName) {
        Resources res = context.getResources();
        return res.getIdentifier(idName, "id", context.getPackageName());
    }

    public static int getStringResIDByName(Context context, String stringName) {
        Resources res = context.getResources();
        return res.getIdentifier(stringName, "string", context.getPackageName());
    }

    public static int getDrawableResIDByName(Context context, String drawableName) {
        Resources res = context.getResources();
        return res.getIdentifier(drawableName, "drawable", context.getPackageName());
    }

    public static int getRawResIDByName(Context context, String rawName) {
        Resources res = context.getResources();
        return res.getIdentifier(rawName, "raw", context.getPackageName());
    }
}
