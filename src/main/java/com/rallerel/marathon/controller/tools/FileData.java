package com.rallerel.marathon.controller.tools;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * File helpers for the log file: MTLog makes sure the file exists with writeSDFile, then adds each
 * line with appendFile. Errors are printed, never thrown.
 */
public final class FileData {

	/**
	 * Creates the directory when missing; true when it exists afterwards.
	 */
	public static boolean readDir(String dirPath) {
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// False when the path is a plain file or mkdirs failed.
		return dir.isDirectory();
	}

	/**
	 * Creates the file when missing, empty. The text is not written here: appendFile adds it, so
	 * each log line lands in the file once.
	 */
	public static void writeSDFile(String path, String text) {
		File file = new File(path);
		if (!file.exists()) {
			try {
				// createNewFile makes no parent folders; it throws IOException when readDir has
				// not created the folder.
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adds text at the end of the file, creating it when missing.
	 */
	public static void appendFile(String path, String text) {
		FileWriter writer = null;
		try {
			// true opens in append mode.
			writer = new FileWriter(path, true);
			writer.write(text);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					// Closed in finally so a failed write does not leave the file open; close also
					// flushes the text.
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
