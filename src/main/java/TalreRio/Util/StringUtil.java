package TalreRio.Util;

import java.util.ArrayList;

public class StringUtil {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Splits on a literal separator and keeps empty fields: "a;;b" gives {"a", "", "b"}.
	 */
	public static String[] split(String s, String sep) {
		ArrayList<String> parts = new ArrayList<String>();
		int start = 0;
		int pos;
		while ((pos = s.indexOf(sep, start)) >= 0) {
			parts.add(s.substring(start, pos));
			start = pos + sep.length();
		}
		parts.add(s.substring(start));
		return parts.toArray(new String[parts.size()]);
	}
}
