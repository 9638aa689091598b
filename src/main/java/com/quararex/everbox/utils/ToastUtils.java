/*
 * Shows toasts in two ways. The Context overloads build a new Toast on each call. The context-free
 * overloads reuse the single Toast that MainActivity holds, setting its duration and text before
 * each show. The resource-id variants resolve the string through MainActivity first and then
 * delegate.
 */
package com.quararex.everbox.utils;

import android.content.Context;
import android.widget.Toast;

import com.quararex.everbox.MainActivity;

public class ToastUtils {

    public static void showShortToast(Context context, int messageId){
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }
    public static void showLongToast(Context context, int messageId){
        Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
    }
    public static void showShortToast(Context context, String message){
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
    public static void showLongToast(Context context, String message){
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
    
    public static void showShortToast(int messageId){

        MainActivity activity = MainActivity.getInstance();
        showShortToast(activity.getString(messageId));
    }
    public static void showLongToast(int messageId){

        MainActivity activity = MainActivity.getInstance();
        showLongToast(activity.getString(messageId));
    }
    /**
     * Requires MainActivity.getInstance() to be non-null. The shared Toast is changed in place, so
     * every caller works on the same object.
     */
    public static void showShortToast(String message){

        MainActivity activity = MainActivity.getInstance();
        Toast toast = activity.getToast();
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setText(message);
        toast.show();
    }
    public static void showLongToast(String message){

        MainActivity activity = MainActivity.getInstance();
        Toast toast = activity.getToast();
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setText(message);
        toast.show();
    }

}
