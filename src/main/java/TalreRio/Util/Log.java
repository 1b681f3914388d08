/*
 * Static logging for the whole engine. setLevel fixes which messages pass, and setLog chooses
 * where they go. Each error/info/debug/trace call goes through print, which stamps the message
 * with month, day and time to the millisecond and, when a tag is given, its name. The class holds
 * global mutable state: level, toConsole and out are shared by every caller.
 */
package TalreRio.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The engine's logger. Levels: -1 off, 0 errors, 1 info, 2 debug, 3 trace. Lines go to the
 * console and/or to the file talrerio.log in the log folder, as setLog says; out is null until
 * setLog is called.
 */
public class Log {

	public static final int OFF = -1;
	public static final int ERROR = 0;
	public static final int INFO = 1;
	public static final int DEBUG = 2;
	public static final int TRACE = 3;

	private static final String LOG_FILE = "talrerio.log";

	/**
	 * Stays null until setLog runs. After that it is System.out, or the file stream if the file
	 * opened.
	 */
	public static PrintStream out = null;

	/**
	 * A message prints when its level is at or below this value. With INFO, error and info lines
	 * print but debug does not. With OFF (-1), even errors (0) are dropped.
	 */
	private static int level = ERROR;
	private static boolean toConsole = true;

	public static void setLogLevel(int newLevel) {
		level = newLevel;
	}

	/**
	 * logPath is the log folder, made if missing; null: no file.
	 */
	public static void setLog(boolean console, String logPath) {
		toConsole = console;
		// Falls back to System.out first, so out is set even when no path is given or the file
		// cannot be opened.
		out = System.out;
		if (logPath == null)
			return;
		try {
			new File(logPath).mkdirs();
			// Appends to the existing file rather than truncating it, and autoflush pushes each
			// println out straight away.
			out = new PrintStream(new FileOutputStream(new File(logPath, LOG_FILE), true), true);
		} catch (IOException e) {
			// On failure out stays System.out, and the reason goes to the console.
			System.out.println("log file " + logPath + ": " + e);
		}
	}

	public static void error(String msg) {
		print(ERROR, null, msg);
	}

	public static void error(Object tag, String msg) {
		print(ERROR, tag, msg);
	}

	public static void info(String msg) {
		print(INFO, null, msg);
	}

	public static void info(Object tag, String msg) {
		print(INFO, tag, msg);
	}

	public static void debug(String msg) {
		print(DEBUG, null, msg);
	}

	public static void debug(Object tag, String msg) {
		print(DEBUG, tag, msg);
	}

	public static void trace(String msg) {
		print(TRACE, null, msg);
	}

	public static void debugHex(byte[] b, int off, int len) {
		// Checks the level before building the hex string, so the conversion cost is skipped when
		// the line would be dropped.
		if (level >= DEBUG)
			print(DEBUG, null, byteArrayUtil.Bytes2HexString(b, off, len));
	}

	public static void infoHex(byte[] b) {
		if (level >= INFO)
			print(INFO, null, byteArrayUtil.Bytes2HexString(b));
	}

	private static void print(int msgLevel, Object tag, String msg) {
		if (msgLevel > level)
			return;
		// A String tag is used as it is; any other object is named by its class's simple name.
		String name = tag == null ? "" : (tag instanceof String ? tag : tag.getClass().getSimpleName()) + ": ";
		String line = new SimpleDateFormat("MM-dd HH:mm:ss.SSS").format(new Date()) + " " + name + msg;
		// Writes to out only when it is a file stream.
		if (out != null && out != System.out)
			out.println(line);
		// Echoes to the console when toConsole is set, or when setLog has not yet been called.
		if (toConsole || out == null)
			System.out.println(line);
	}
}
