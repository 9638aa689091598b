/*
 * Shrinks images for thumbnails and re-encodes them as JPEG files. zoomToThumbnailMatrix decodes
 * the full bitmap and scales it with a Matrix to fit a screen-sized frame, while zoomToThumbnail
 * decodes with a power-of-two sample size aimed at 800 pixels. Both hand the result to
 * compressToJPG(Bitmap, ...), which creates the parent folder and writes the file.
 * compressToJPG(String, String) re-encodes a file at quality 75 and returns an int code, and
 * getScaleInsideInCenter supplies the downscale-only fit factor.
 */
package com.quararex.everbox.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.quararex.everbox.log.ELog;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils {
    public static boolean zoomToThumbnailMatrix(String src, String dst) {
        long timeStart = System.currentTimeMillis();
        boolean ret = false;
        
        try {
            System.gc();
            Bitmap bmp = BitmapFactory.decodeFile(src);
            if (bmp == null) {
                ret = false;
            } else {
                final int srcWidth = bmp.getWidth();
                final int srcHeight = bmp.getHeight();
                ELog.d("before zoomed: w: " + srcWidth + " h:" + srcHeight);

                int screenWidth = ScreenUtils.getScreenWidth();
                int screenHeight = ScreenUtils.getScreenHeight();
                int frameWidth = 0;               
                
                // 1. make a frame in the screen
                if (srcWidth > srcHeight) { // landscape
                    // The frame's long side follows the image's long side: e.g. a 720x1280 screen
                    // and a 4000x3000 photo give frameWidth 1280.
                    if (screenWidth > screenHeight) {
                        frameWidth = screenWidth;
                    } else {
                        frameWidth = screenHeight;
                    }
                } else {
                    if (screenWidth > screenHeight) {
                        frameWidth = screenHeight;
                    } else {
                        frameWidth = screenWidth;
                    }                    
                }
                                
                // 2. center to frame, scale to fit the frame
                int frameHeight = frameWidth == screenWidth ? screenHeight : screenWidth;
                // The frame height is the other screen dimension; continuing the example, 1280x720
                // and min(0.32, 0.24) = 0.24 yield a 960x720 bitmap.
                float fitScale = getScaleInsideInCenter(srcWidth, srcHeight, frameWidth, frameHeight);                                
                Matrix matrix = new Matrix();
                matrix.setScale(fitScale, fitScale);
                                
                // Filtered scaling of the full source; both bitmaps are recycled after saving.
                Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, srcWidth, srcHeight, matrix, true);
                ELog.d("after zoomed: w: " + resizedBitmap.getWidth() + " h:" + resizedBitmap.getHeight());
                
                // 3. save to JPEG
                ret = compressToJPG(resizedBitmap, dst, 100);
                
                //recycle bitmap
                if (null != bmp)
                    bmp.recycle();
                if (null != resizedBitmap)
                    resizedBitmap.recycle();
                
                long timeEnd = System.currentTimeMillis();
                ELog.d("Time consumed: " + (timeEnd - timeStart));
            }
        } catch (Exception e) {
            // Any failure, like a decode that returns null, leaves ret false.
            ELog.e("Exception: " + e.getMessage());
        }

        return ret;
    }
    
    public static boolean zoomToThumbnail(String src, String dst) {
        boolean ret = false;
        
        try {
            int max_thumbnail_size = 800;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(src, options);
            ELog.d("original picture's w: " + options.outWidth + " h:" + options.outHeight);

            int scale = 1;
            // Example: 3200x2400 gives 800/3200 = 0.25, whose log base 0.5 is 2, so scale 4 and
            // 800x600; a 1000-pixel side gives 0.8, which rounds to 0, so scale 1 and the image
            // stays above 800.
            if (options.outHeight > max_thumbnail_size || options.outWidth > max_thumbnail_size) {
                // power of two closest to the size ratio
                scale = (int) Math.pow(2, (int) Math.round(Math.log(max_thumbnail_size  
                        / (double) Math.max(options.outHeight, options.outWidth))  
                        / Math.log(0.5)));  
            }
            ELog.d("scale: " + scale);
            
            // Decode with inSampleSize
            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;
            // If the file cannot be decoded, bmp is null and compressToJPG returns false.
            Bitmap bmp = BitmapFactory.decodeFile(src, options);            
            
            ret = compressToJPG(bmp, dst, 100);
            
            //recycle bitmap
            if (null != bmp)
                bmp.recycle();
            
        } catch (Exception e) {
            ELog.e("Exception: " + e.getMessage());
        }

        return ret;
    }
    
    public static boolean compressToJPG(Bitmap bmp, String path, int quality) {
        boolean ret = false;
        if (bmp == null)
            return ret;
        try {
            File file = new File(path);
            // getParentFile is null for a bare file name, and the resulting exception is caught
            // below, returning false.
            File dir = file.getParentFile();
            if (!dir.exists())
                dir.mkdirs();
            FileOutputStream fOut = new FileOutputStream(file);
            // quality is the JPEG quality from 0 to 100.
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
            fOut.close();
            ret = true;
        } catch (Exception e) {
            ELog.e("Exception: " + e.getMessage());        
            ret = false;
        }
        return ret;
    }
    
    /**
     * Returns 0 when dst was written, 100 when src does not exist, and 300 when decoding, saving
     * or anything else fails; the early returns skip the timing log.
     */
    public static int compressToJPG(String src, String dst) {
        long timeStart = System.currentTimeMillis();
        ELog.d("source: " + src + " dest: " + dst);
        
        int ret = 0;
        try {
            File f = new File(src);
            if (!f.exists()) {
                ret = 100;
                return ret;
            }
            Bitmap bmp = BitmapFactory.decodeFile(src);
            if (bmp == null) {
                ret = 300; // to make our log system identify this error
                ELog.d("bitmap decodeFile error! bmp is null");            
                return ret;
            }
            boolean saved = compressToJPG(bmp, dst, 75);
            bmp.recycle();
            if (saved == false) {
                ret = 300;
                return ret;
            }
        }  catch (Exception e) {
            ELog.e("Exception: " + e.getMessage());
            ret = 300; // to make our log system identify this error
        }
        
        long timeEnd = System.currentTimeMillis();
        ELog.d("Time consumed: " + (timeEnd - timeStart));
        
        return ret;
    }
       
    /**
     * Downscale-only fit: e.g. 4000x3000 into 1280x720 gives 0.24, while 500x400 into the same
     * frame returns 1.0 and is not enlarged.
     */
    public static float getScaleInsideInCenter(int fromWidth, int fromHeight, int toWidth, int toHeight) {
        float scale = 1.0f;
        if (fromWidth > toWidth || fromHeight > toHeight) {
            scale = Math.min((float)toWidth / fromWidth, (float)toHeight / fromHeight);
        } // else no scale
        return scale;
    }
}
