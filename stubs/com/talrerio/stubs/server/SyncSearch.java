/*
 * Part of the sync server stand-in (SyncServerStub): evaluates the search condition the search
 * screens build, e.g. "((N like 'Ann') || (FN like 'Ann')) && (TYPE=='1') order by DATETIME DESC ",
 * against records made of "KEY:value" lines (vCard, VMSG, VCALLLOG, VFILEINFO).
 */
package com.talrerio.stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

final class SyncSearch {
	private final String s;
	private final String record;
	private int i;

	private SyncSearch(String s, String record) {
		this.s = s;
		this.record = record;
	}

	/** The records matching the condition, in its "order by" order; none if it does not parse. */
	static List<String> select(List<String> records, String condition) {
		String cond = condition == null ? "" : condition;
		int ob = cond.toLowerCase(Locale.ROOT).indexOf(" order by ");
		String[] order = ob < 0 ? null : cond.substring(ob + 10).trim().split("\\s+");
		cond = ob < 0 ? cond : cond.substring(0, ob);
		List<String> hits = new ArrayList<String>();
		try {
			for (String r : records)
				if (cond.trim().length() == 0 || new SyncSearch(cond, r).matches())
					hits.add(r);
		} catch (IllegalArgumentException e) {
			return new ArrayList<String>();
		}
		if (order != null) {
			final String key = order[0];
			Comparator<String> c = new Comparator<String>() {
				public int compare(String a, String b) {
					return SyncSearch.compare(field(a, key), field(b, key));
				}
			};
			Collections.sort(hits, order.length > 1 && order[1].equalsIgnoreCase("desc") ? Collections.reverseOrder(c) : c);
		}
		return hits;
	}

	/** The value of the first "key:" line, or null. */
	static String field(String record, String key) {
		for (String line : record.split("\r\n"))
			if (line.startsWith(key + ":"))
				return line.substring(key.length() + 1);
		return null;
	}

	/** Numbers compare as numbers, other text as text; a missing value comes first. */
	private static int compare(String a, String b) {
		if (a == null || b == null)
			return a == null ? (b == null ? 0 : -1) : 1;
		try {
			return Long.compare(Long.parseLong(a.trim()), Long.parseLong(b.trim()));
		} catch (NumberFormatException e) {
			return a.compareToIgnoreCase(b);
		}
	}

	private boolean matches() {
		boolean v = or();
		if (eat("") && i < s.length())
			throw new IllegalArgumentException(s);
		return v;
	}

	private boolean eat(String tok) {
		while (i < s.length() && s.charAt(i) == ' ')
			i++;
		if (!s.regionMatches(true, i, tok, 0, tok.length()))
			return false;
		i += tok.length();
		return true;
	}

	private boolean or() {
		boolean v = and();
		while (eat("||"))
			v = and() | v;
		return v;
	}

	private boolean and() {
		boolean v = atom();
		while (eat("&&"))
			v = atom() & v;
		return v;
	}

	/** "(" condition ")" or FIELD op 'value' with op one of like == != >= <= > < */
	private boolean atom() {
		if (eat("(")) {
			boolean v = or();
			if (!eat(")"))
				throw new IllegalArgumentException(s);
			return v;
		}
		int b = i;
		while (i < s.length() && " =<>!".indexOf(s.charAt(i)) < 0)
			i++;
		String key = s.substring(b, i);
		String op = null;
		for (String o : new String[] { "like", "==", "!=", ">=", "<=", "=", ">", "<" })
			if (op == null && eat(o))
				op = o;
		int e = eat("'") ? s.indexOf('\'', i) : -1;
		if (key.length() == 0 || op == null || e < 0)
			throw new IllegalArgumentException(s);
		String val = s.substring(i, e);
		i = e + 1;
		String have = field(record, key);
		if (have == null)
			return false;
		if (op.equals("like"))
			return like(have.toLowerCase(Locale.ROOT), val.toLowerCase(Locale.ROOT));
		int c = compare(have, val);
		return op.equals("==") || op.equals("=") ? c == 0 : op.equals("!=") ? c != 0 : op.equals(">=") ? c >= 0
				: op.equals("<=") ? c <= 0 : op.equals(">") ? c > 0 : c < 0;
	}

	/** SQL-like: % stands for any text; without % the value is looked for anywhere. */
	private static boolean like(String have, String pat) {
		if (pat.indexOf('%') < 0)
			return have.contains(pat);
		StringBuilder re = new StringBuilder("(?s)");
		String[] parts = pat.split("%", -1);
		for (int k = 0; k < parts.length; k++)
			re.append(k > 0 ? ".*" : "").append(Pattern.quote(parts[k]));
		return have.matches(re.toString());
	}
}
