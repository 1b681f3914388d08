package com.talrerio.activities;

import android.icu.text.Transliterator;
import java.util.ArrayList;

/**
 * Splits a string into tokens: each Chinese character becomes one PINYIN token whose target is
 * its lowercase pinyin without tone marks; each run of other characters becomes one LATIN token
 * kept as it is. Used by DumpContacts.getPinYinFromSys.
 */
public class HanziToPinyin {

	public static class Token {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;

		public int type;
		public String source;
		public String target;

		public Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	private static HanziToPinyin sInstance;

	private final Transliterator hanToLatin;

	private HanziToPinyin() {
		hanToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
	}

	public static synchronized HanziToPinyin getInstance() {
		if (sInstance == null) {
			sInstance = new HanziToPinyin();
		}
		return sInstance;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		StringBuilder other = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			String c = input.substring(i, i + 1);
			if (Character.UnicodeScript.of(input.charAt(i)) == Character.UnicodeScript.HAN) {
				if (other.length() > 0) {
					tokens.add(new Token(Token.LATIN, other.toString(), other.toString()));
					other.setLength(0);
				}
				String pinyin = hanToLatin.transliterate(c).trim();
				// A character with no reading keeps itself, so the caller's substring(0,1) works.
				tokens.add(new Token(Token.PINYIN, c, pinyin.length() > 0 ? pinyin : c));
			} else {
				other.append(c);
			}
		}
		if (other.length() > 0) {
			tokens.add(new Token(Token.LATIN, other.toString(), other.toString()));
		}
		return tokens;
	}
}
