package com.quararex.sdw.woa;

public class AppConfig {
    public static boolean debugEnabled = false;
    public static boolean englishLanguage = false;
}
