/*
 * Static string helpers: blank and empty checks, word-boundary truncation, reading a whole stream
 * or URL into text, hashing, null-tolerant comparison, splitting on a character and comma joining.
 * The fetchFromStream overloads chain from URL to InputStream to Reader, and each logs any failure
 * and returns null instead of throwing. The nested comparator delegates to compareTo, so sorting
 * follows its null ordering.
 */
package it.samira.mylib.util;

import android.text.Editable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class Strings {

	public static Charset UTF8 = Charset.forName("UTF-8");
	public static Charset ISO = Charset.forName("ISO-8859-1");

	public static boolean isBlank(Editable e) {
		return isBlank(e != null ? e.toString() : null);
	}

	public static boolean isBlank(String s) {
		return !isNotBlank(s);
	}

	public static boolean isNotBlank(CharSequence cs) {
		return isNotBlank(cs != null ? cs.toString() : null);
	}

	/**
	 * Blank means null or only whitespace after trim, so "  " is blank but not empty.
	 */
	public static boolean isNotBlank(String s) {
		return s != null && s.trim().length() > 0;
	}

	public static boolean isEmpty(String s) {
		return !isNotEmpty(s);
	}

	public static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}

	/**
	 * Cuts at the first space at or after numChars so words stay whole, e.g. cut("hello big
	 * world", 7) finds the space at 9 and returns "hello big"; with no later space it cuts hard at
	 * numChars.
	 */
	public static String cut(String s, int numChars) {
		if (s == null) {
			return null;
		}
		if (s.length() > numChars) {
			int pos = s.indexOf(" ", numChars);
			if (pos < 0) {
				return s.substring(0, numChars);
			}
			return s.substring(0, pos);
		}
		return s;
	}

	public static String fetchFromStream(URL url, Charset charset) throws IOException {
		return fetchFromStream(url, charset, 3000);
	}

	/**
	 * Only the connect timeout is set, not a read timeout; any failure while connecting or reading
	 * yields null.
	 */
	public static String fetchFromStream(URL url, Charset charset, int timeout) {

		try {
			URLConnection c = url.openConnection();
			c.setConnectTimeout(timeout);
			c.connect();

			return fetchFromStream(c.getInputStream(), charset);
		} catch (Exception e) {
			SLog.e(e.getMessage(), e);
			return null;
		}
	}

	public static String fetchFromStream(InputStream stream, Charset charset) {
		try {
			InputStreamReader reader = new InputStreamReader(stream, charset);
			String result = fetchFromStream(reader);
			reader.close();
			return result;
		} catch (Exception e) {
			SLog.e(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Reads line by line and appends the platform line separator after every line, including the
	 * last, so "a\r\nb" comes back as "a\nb\n" on Android; the reader passed in is closed.
	 */
	public static String fetchFromStream(Reader stream) {
		try {
			BufferedReader reader = new BufferedReader(stream, 8192);

			StringBuilder result = new StringBuilder();
			String line = null;

			while ((line = reader.readLine()) != null) {
				result.append(line + System.getProperty("line.separator"));
			}

			reader.close();

			return result.toString();

		} catch (Exception e) {
			SLog.e(e.getMessage(), e);
			return null;
		}

	}

	/**
	 * Writes with the platform default charset and closes the writer, which also closes the given
	 * stream.
	 */
	public static void writeToStream(String s, OutputStream stream) throws IOException {
			OutputStreamWriter writer = new OutputStreamWriter(stream);
			writer.write(s);
			writer.flush();
			writer.close();
	}

	public static String replaceAll(String string, String regularExpression, String replacement) {
		return string.replaceAll(regularExpression, replacement);
	}

	/**
	 * BigInteger drops leading zero digits, so a digest whose first byte is below 0x10 prints
	 * fewer than 32 hex chars and is left-padded back to 32; the input is encoded with the default
	 * charset.
	 */
	public static String MD5(String string) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] messageDigest = md.digest(string.getBytes());
			BigInteger number = new BigInteger(1, messageDigest);
			String md5 = number.toString(16);

			while (md5.length() < 32) {
				md5 = "0" + md5;
			}

			return md5;
		} catch (NoSuchAlgorithmException e) {
			SLog.e(e.getMessage(), e);
			return null;
		}
	}

	public static void main(String[] args) {
		String s1 = "abc";
		String s2 = "def";
		// Prints -3, the difference between 'a' and 'd'.
		System.out.println(Strings.compareTo(s1, s2, false));
	}
	
	/**
	 * Nulls sort after every non-null string, and two nulls are equal.
	 */
	public static int compareTo(String s1, String s2, boolean ignoreCase) {
		if (s1 == null && s2 == null) {
			return 0;
		}
		if (s1 == null) {
			return 1;
		}
		if (s2 == null) {
			return -1;
		}
		return ignoreCase ? s1.compareToIgnoreCase(s2) : s1.compareTo(s2);
	}
	
	public static String[] split(String str, char c) {
		return split(str, c, false);
	}

	/**
	 * Leading, trailing and repeated separators produce no empty tokens, e.g. ",a,,b," gives
	 * ["a","b"]; trimming happens after splitting, so with trim " ,a" gives ["","a"].
	 */
	public static String[] split(String str, char c, boolean trim) {
		if (str == null) {
			return null;
		}
		final int len = str.length();
		if (len == 0) {
			return new String[0];
		}
		final List<String> list = new ArrayList<String>();
		int i = 0, start = 0;
		boolean match = false;
		boolean lastMatch = false;
		while (i < len) {
			if (str.charAt(i) == c) {
				if (match) {
					list.add(trim ? str.substring(start, i).trim() : str.substring(start, i));
					match = false;
					lastMatch = true;
				}
				start = ++i;
				continue;
			}
			lastMatch = false;
			match = true;
			i++;
		}
		// add the trailing token, if any
		if (match) {
			list.add(trim ? str.substring(start, i).trim() : str.substring(start, i));
		}
		return list.toArray(new String[list.size()]);
	}
	
	public static String fromArray(String[] array) {
		return fromList(Arrays.asList(array));
	}

	/**
	 * Joins with commas, no spaces and no escaping; an empty list gives an empty string.
	 */
	public static String fromList(List<String> list) {
		StringBuilder sb = new StringBuilder();
		final int lastIndex = list.size() - 1;
		for (int i = 0; i <= lastIndex; i++) {
			sb.append(list.get(i));
			if (i < lastIndex) {
				sb.append(",");
			}
		}
		return sb.toString();

	}

	public static class StringComparator implements Comparator<String> {

		/**
		 * Ignores case unless built with false.
		 */
		private boolean ignoreCase = true;

		public StringComparator() {
		}

		public StringComparator(boolean ignoreCase) {
			this.ignoreCase = ignoreCase;
		}

		@Override
		public int compare(String s1, String s2) {
			return compareTo(s1, s2, ignoreCase);
		}

	}

}
