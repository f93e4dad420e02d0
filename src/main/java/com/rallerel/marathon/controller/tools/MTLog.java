/*
 * Sends log text to Android's Log under the fixed tag mtnode and, while file writing is on,
 * appends a timestamped line to SysLog.txt in a directory under external storage. Every public
 * level method passes its text to log, which picks the Log call and then hands off to
 * writeLogtoFile. initLog must run before the first file write, since it sets the directory path
 * that writeLogtoFile builds on.
 */
package com.rallerel.marathon.controller.tools;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class MTLog {

	private static String MTLOG_PATH_SDCARD_DIR;// 日志文件在sdcard中的路径
	private static Boolean MTLOG_SWITCH = true; // 日志文件总开关
	private static Boolean MTLOG_WRITE_TO_FILE = true;// 日志写入文件开关
	private static char MTLOG_TYPE = 'v';// 输入日志类型，w代表只输出告警信息等，v代表输出所有信息
	private static String MTLOGFILEName = "SysLog.txt";// 本类输出的日志文件名称
	private static SimpleDateFormat mtLogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 日志的输出格式

	/**
	 * open sd log file system first
	 */
	public static boolean initLog() {
		// Builds the MTNODE directory path under the external storage root and returns whatever
		// FileData.readDir reports for it.
		MTLOG_PATH_SDCARD_DIR = SdCard.cardPath() + "/" + "MTNODE"+"/";
		return FileData.readDir(MTLOG_PATH_SDCARD_DIR);
	}

	/*
	 * used to output log
	 */
	public static void w(Object msg) {// 警告信息
		// msg must be non-null, because its toString() supplies the text.
		log("mtnode", msg.toString(), 'w');
	}

	public static void e(Object msg) {// 错误信息
		log("mtnode", msg.toString(), 'e');
	}

	public static void d(Object msg) {// 调试信息
		log("mtnode", msg.toString(), 'd');
	}

	public static void i(Object msg) {
		log("mtnode", msg.toString(), 'i');
	}

	public static void v(Object msg) {
		log("mtnode", msg.toString(), 'v');
	}

	public static void w(String text) {
		log("mtnode", text, 'w');
	}

	public static void e(String text) {
		log("mtnode", text, 'e');
	}

	public static void d(String text) {
		log("mtnode", text, 'd');
	}

	public static void i(String text) {
		log("mtnode", text, 'i');
	}

	public static void v(String text) {
		log("mtnode", text, 'v');
	}

	/*
	 * outputs a message under the given tag and level, optionally also to the log file
	 */
	private static void log(String tag, String msg, char level) {
		// With this switch off, nothing is printed and nothing is written.
		if (MTLOG_SWITCH) {
			if ('e' == level && ('e' == MTLOG_TYPE || 'v' == MTLOG_TYPE)) {
				Log.e(tag, msg);
			} else if ('w' == level && ('w' == MTLOG_TYPE || 'v' == MTLOG_TYPE)) {
				Log.w(tag, msg);
			} else if ('d' == level && ('d' == MTLOG_TYPE || 'v' == MTLOG_TYPE)) {
				Log.d(tag, msg);
			} else if ('i' == level && ('d' == MTLOG_TYPE || 'v' == MTLOG_TYPE)) {
				Log.i(tag, msg);
			} else {
				// A message whose level is not enabled by MTLOG_TYPE still reaches Log, at verbose
				// level.
				Log.v(tag, msg);
			}
			// The file write does not depend on the level filter above, so every message is
			// written while both switches are on.
			if (MTLOG_WRITE_TO_FILE) {
				writeLogtoFile("" + level, tag, msg);
			}
		}
	}

	private static void writeLogtoFile(String mylogtype, String tag, String text) {// 新建或打开日志文件
		Date nowtime = new Date();
		// Each line holds timestamp, level letter, tag and text, separated by four spaces and
		// ended by CRLF.
		String needWriteMessage = mtLogSdf.format(nowtime) + "    "
				+ mylogtype + "    " + tag + "    " + text + "\r\n";
		String filepath = MTLOG_PATH_SDCARD_DIR + MTLOGFILEName;
		FileData.writeSDFile(filepath, needWriteMessage);
		FileData.appendFile(filepath, needWriteMessage);
	}
}
