package com.zaldavan.cms.document.util;

import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Conversions shared by the document classes. Text is held as GBK bytes, as DocBody(String) does.
 */
public class DocumentUtil {
	/**
	 * Both conversions use this charset. Characters that GBK cannot encode become its replacement
	 * byte.
	 */
	private static final Charset GBK = Charset.forName("GBK");

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * parse ignores text after its pattern ends, so the longest pattern must come first or the
	 * time part would be dropped.
	 */
	private static final String[] DATE_INPUT_FORMATS = {DATE_FORMAT, "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

	private DocumentUtil() {
	}

	public static String ByteArray2String(byte[] content) {
		if (content == null) return "";
		return new String(content, GBK);
	}

	public static byte[] String2ByteArray(String content) {
		if (content == null) return new byte[0];
		return content.getBytes(GBK);
	}

	/**
	 * The ids joined by commas, e.g. "1,2,3"; "" for null.
	 */
	public static String LongArray2String(long[] ids) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; ids != null && i < ids.length; i++) {
			if (i > 0) buffer.append(",");
			buffer.append(ids[i]);
		}
		return buffer.toString();
	}

	public static long[] List2LongArray(List list) {
		// null gives an empty array. Every element must be a Number, or the cast fails.
		long[] ids = new long[list == null ? 0 : list.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ((Number) list.get(i)).longValue();
		}
		return ids;
	}

	/**
	 * Reads "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd".
	 */
	public static Date getDate(String value) throws ParseException {
		ParseException last = null;
		for (int i = 0; i < DATE_INPUT_FORMATS.length; i++) {
			SimpleDateFormat format = new SimpleDateFormat(DATE_INPUT_FORMATS[i]);
			// Strict parsing, so a day 30 in month 02 is rejected rather than rolled into the next
			// month.
			format.setLenient(false);
			try {
				return format.parse(value.trim());
			} catch (ParseException e) {
				last = e;
			}
		}
		// All patterns failed, so the last one's exception is thrown. A null value throws
		// NullPointerException at trim.
		throw last;
	}

	public static String date2String(Date date) {
		// Always the full pattern with seconds, in the JVM's default time zone.
		return new SimpleDateFormat(DATE_FORMAT).format(date);
	}

	public static String html2text(String html) {
		return Filter.htmlFilter(html);
	}

	/**
	 * Length in GBK bytes, so a Chinese character counts two.
	 */
	public static int strByteLen(String text) {
		// null counts as 0 bytes.
		return String2ByteArray(text).length;
	}

	/**
	 * The longest head of text that takes at most length GBK bytes; no character is split.
	 */
	public static String truncateString(String text, int length) {
		int bytes = 0;
		int end = 0;
		while (end < text.length()) {
			// Steps by code point, so a surrogate pair is kept or dropped whole. For example,
			// truncateString("ab中", 3) gives "ab", because 1 + 1 + 2 = 4 exceeds 3.
			int next = text.offsetByCodePoints(end, 1);
			bytes += strByteLen(text.substring(end, next));
			if (bytes > length) break;
			end = next;
		}
		return text.substring(0, end);
	}
}
