/*
 * Reports the default display's width and height in pixels through the MainActivity instance,
 * which must already exist.
 */
package com.quararex.everbox.utils;

import com.quararex.everbox.MainActivity;

public class ScreenUtils {
    public static int getScreenWidth(){
        return MainActivity.getInstance().getWindowManager().getDefaultDisplay().getWidth();
    }
    public static int getScreenHeight(){
        return MainActivity.getInstance().getWindowManager().getDefaultDisplay().getHeight();
    }
}
