/*
 * Formats dates as strings with SimpleDateFormat, defaulting to the 14-digit pattern
 * yyyyMMddHHmmss; every overload ends in dateToString.
 */
package com.quararex.everbox.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtils {

    public static String dateToString(Date date, String pattern) {  
        // A new formatter per call means no instance is shared between threads; it uses the
        // default locale and time zone, and an invalid pattern throws IllegalArgumentException.
        DateFormat formatter = new SimpleDateFormat(pattern);  
        return formatter.format(date);
    }  
    
    public static String getDateTime(String pattern) {
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        return dateToString(date, pattern);
    }

    public static String getDateTime(Date date) {
        String pattern = "yyyyMMddHHmmss";          
        return dateToString(date, pattern);
    }
    
    public static String getDateTime(Date date, String pattern) {
        return dateToString(date, pattern);
    }
    
    public static String getDateTime() {
        String pattern = "yyyyMMddHHmmss";          
        return getDateTime(pattern);
    }
    
    public static String getDateTime(long milliSec) {
        // milliSec counts milliseconds since the epoch.
        Date date = new Date(milliSec);
        return getDateTime(date);
    }    
    
    public static String getDateTime(long milliSec, String pattern) {
        Date date = new Date(milliSec);
        return getDateTime(date, pattern);
    }    
}
