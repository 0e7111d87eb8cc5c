/*
 * Null-tolerant string helpers: encode and decode turn null into an empty string, while
 * lowercasing and katakana conversion pass null through.
 */
package jp.draratro.mybravia.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * 文字列のユーティリティ。
 */
public class StringUtil {

	/**
	 * UTF-8でURLエンコードする。nullは空文字にする。
	 */
	public static String urlEncode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * UTF-8でURLデコードする。nullは空文字にする。
	 */
	public static String urlDecode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			// Malformed input such as a lone "%" makes decode throw IllegalArgumentException, and
			// the original string comes back undecoded.
			return value;
		}
	}

	public static String convertToLowerCase(String value) {
		return value == null ? null : value.toLowerCase(Locale.ROOT);
	}

	/**
	 * ひらがなをカタカナに変換する。
	 */
	public static String hiraganaToKatakana(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			// Each char from ぁ to ゖ moves by the fixed Unicode gap of 0x60 to its katakana form,
			// so あ becomes ア; every other char is copied unchanged.
			sb.append(c >= 'ぁ' && c <= 'ゖ' ? (char) (c + ('ァ' - 'ぁ')) : c);
		}
		return sb.toString();
	}
}
