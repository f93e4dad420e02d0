/*
 * Shared static values: cache folder path pieces, message codes, preference and app ids, input
 * patterns for phone numbers and passwords, and mutable fields any class can read and write, such
 * as the time string behind getTime and setTime.
 */
package com.rallerel.marathon;

import java.io.File;
import java.util.regex.Pattern;

public class Constants {

    public static String phonenum;
    public static String oldCode;
    public static int lenght;
    /**
     * With the Unix separator this is "/community/"; the two below end in a separator too, e.g.
     * "filecache/", so they join by plain concatenation.
     */
    public final static String CACHE_FOLDER_NAME = File.separator
            + "community" + File.separator;
    public final static String CACHE_FOLDER = "filecache" + File.separator;
    public final static String CACHE_FOLDER_USER = "user" + File.separator;
    public static final int UPDATE_TIME = 1;
    public static final int REFRESH_UI = 2;
    public final static String SharedPreferences = "SharedPreferences";
    public static final String APP_ID="YOUR_WECHAT_APP_ID";
    /**
     * Anchored at both ends: one listed three-character prefix followed by exactly eight digits,
     * so any extra character fails.
     */
    public static Pattern pattern = Pattern.compile("^(13[0-9]|14[5|7]|15[0|1|2|3|5|6|7|8|9]|18[0|1|2|3|5|6|7|8|9])\\d{8}$");
    /**
     * Accepts 6 to 16 letters or digits, e.g. "run12345"; anchored at both ends, so matches() and
     * find() agree.
     */
    public static Pattern password = Pattern.compile("^[A-Za-z0-9]{6,16}$");
    public final static int MAIN_FRAGMENT = 0;
	public static String time;
	
	

    public static String getTime() {
		return time;
	}
    public static void setTime(String time) {
    	Constants.time=time;
	}
	
}
