package com.oe.platform.android.util;

/**
 * Builds sort keys from names.
 */
public class SortKeyUtil {

	/**
	 * Returns the sort key for the given name, or "#" if none can be derived.
	 */
	public static String getSortKey(String name) {
		try {
			// The second argument is an empty string. A null result or an exception both map to
			// "#".
			final String pinyin = com.github.promeg.pinyinhelper.Pinyin.toPinyin(name, "");
			return pinyin == null ? "#" : pinyin;
		} catch (Exception e) {
			e.printStackTrace();
			return "#";
		}
	}
}
