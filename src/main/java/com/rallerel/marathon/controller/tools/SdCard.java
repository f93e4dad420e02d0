package com.rallerel.marathon.controller.tools;

import android.os.Environment;

import java.io.File;

public final class SdCard {
	/**
	 * Returns true only if the storage is mounted, its root exists, is a directory and is
	 * writable.
	 */
	public static boolean cardStatus() {
		String extFileStatus = Environment.getExternalStorageState();
		File extFile = Environment.getExternalStorageDirectory();
		if (extFileStatus.equals(Environment.MEDIA_MOUNTED) // SD card is mounted
				&& extFile.exists() && extFile.isDirectory() // path exists and is a directory
				&& extFile.canWrite()) {// it is writable
			return true;
		} else {
			return false;
		}
	}

	/*
	 * get path from sdcard
	 */
	public static String cardPath() {
		// Returns the root path without checking cardStatus(), so the path may not be usable.
		File extFile = Environment.getExternalStorageDirectory();
		return extFile.getAbsolutePath();
	}
}
