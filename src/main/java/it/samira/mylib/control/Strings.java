package it.samira.mylib.control;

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
	
	public static Charset ISO=Charset.forName("ISO-8859-1");
	public static Charset UTF8=Charset.forName("UTF-8");

	// ================================================================
	// Blank
	/**
	 * Indica se la stringa ritorna vuota dopo il trim.
	 * 
	 * <p>
	 * {@code StringUtils.isBlank(null)      = true}<br>
	 * {@code StringUtils.isBlank("")        = true}<br>
	 * {@code StringUtils.isBlank(" ")       = true}<br>
	 * {@code StringUtils.isBlank(" null ")  = false}<br>
	 * </p>
	 * 
	 * @param editable
	 *            stringa da analizzare
	 * @return vedi il metodo descrittivo
	 */
	public static boolean isBlank(Editable editable) {
		// A null Editable counts as blank.
		return isBlank(editable != null ? editable.toString() : null);
	}
	
	/**
	 * Indica se la stringa ritorna vuota dopo il trim.
	 * 
	 * <p>
	 * {@code StringUtils.isBlank(null)      = true}<br>
	 * {@code StringUtils.isBlank("")        = true}<br>
	 * {@code StringUtils.isBlank(" ")       = true}<br>
	 * {@code StringUtils.isBlank(" null ")  = false}<br>
	 * </p>
	 * 
	 * @param string
	 *            stringa da analizzare
	 * @return vedi il metodo descrittivo
	 */
	public static boolean isBlank(String string) {
		return !isNotBlank(string);
	}

	/**
	 * Indica se la stringa <b>NON</b> ritorna vuota dopo il trim.
	 * 
	 * <p>
	 * {@code StringUtils.isNotBlank(" null ")  = true}<br>
	 * </p>
	 * 
	 * @param string
	 *            stringa da analizzare
	 * @return vedi il metodo descrittivo
	 */
	public static boolean isNotBlank(CharSequence string) {
		return isNotBlank(string != null ? string.toString() : null);
	}

	/**
	 * Indica se la stringa <b>NON</b> ritorna vuota dopo il trim.
	 * 
	 * <p>
	 * {@code StringUtils.isNotBlank(" null ")  = true}<br>
	 * </p>
	 * 
	 * @param string
	 *            stringa da analizzare
	 * @return vedi il metodo descrittivo
	 */
	public static boolean isNotBlank(String string) {
		return string != null && string.trim().length() > 0;
	}

	// ================================================================
	// Empty
	public static boolean isEmpty(String string) {
		return !isNotEmpty(string);
	}

	public static boolean isNotEmpty(String string) {
		return string != null && string.length() > 0;
	}

	/**
	 * Taglia una stringa a un numero di caratteri, mantenendo l'integrita' delle parole. 
	 */
	public static String cut(String value, int numChars) {
		String result;
		if (value == null) {
			result = null;
		} else if (value.length() > numChars) {
			// Cuts at the first space at or after numChars, so the result can exceed numChars:
			// cut("hello world", 3) gives "hello". Without a later space the cut is hard:
			// cut("abcdef", 3) gives "abc". A null value returns null.
			int pos = value.indexOf(" ", numChars);
			if (pos < 0) {
				result = value.substring(0, numChars);
			} else {
				result = value.substring(0, pos);
			}
		} else {
			result = value;
		}
		return result;
	}

	// ================================================================
	// STREAM
	public static String fetchFromStream(URL url, Charset charset) throws IOException {
		// Only connecting is limited to 3000 ms; no read timeout is set. Despite the throws
		// clause, failures are logged and return null.
		return fetchFromStream(url, charset, 3000);
	}

	/**
	 * Any failure, including a timeout, is logged and yields null rather than an exception.
	 */
	public static String fetchFromStream(URL url, Charset charset, int connectionTimeout) {
		String result;
		try {
			URLConnection con = url.openConnection();
			con.setConnectTimeout(connectionTimeout);
			con.connect();
			result = fetchFromStream(con.getInputStream(), charset);
		} catch (Exception e) {
			SLog.e(e.getMessage(), e);
			result = null;
		}
		return result;
	}

	public static String fetchFromStream(InputStream is, Charset charset) {
		String result;
		try {
			InputStreamReader in = new InputStreamReader(is, charset);
			result = fetchFromStream(in);
			// Closing the reader also closes is.
			in.close();
		} catch (Exception e) {
			SLog.e(e.getMessage(), e);
			result = null;
		}
		return result;
	}

	public static String fetchFromStream(Reader is) {
		try {
			BufferedReader in = new BufferedReader(is, 8192);
			
			StringBuilder str = new StringBuilder();
			String line = null;
			while ((line = in.readLine()) != null) {
				// Every line, including the last, gets the platform line separator, so line
				// endings are normalized and the result always ends with one: "a\r\nb" becomes
				// "a\nb\n" where the separator is "\n". Empty input gives "".
				str.append(line + System.getProperty("line.separator"));
			}
			in.close();
			return str.toString();
		} catch (Exception e) {
			SLog.e(e.getMessage(), e);
			return null;
		}
	}
	
	
	public static void writeToStream(String str, OutputStream os) throws IOException {
		// Encodes with the platform default charset, not ISO or UTF8 above; os is closed
		// afterwards.
		OutputStreamWriter out = new OutputStreamWriter(os);
		out.write(str);
		out.flush();
		out.close();
	}

	// ==============================================================================================
	// METHODS
	public static String replaceAll(String string, String regularExpression, String replacement) {
		return string.replaceAll(regularExpression, replacement);
	}

	public static String MD5(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, so non-ASCII input can hash
			// differently across platforms. A null s throws NullPointerException.
			byte[] result = digest.digest(s.getBytes());
			// Signum 1 makes the digest an unsigned magnitude, so a first byte of 0x80 or more
			// never prints as a negative number.
			StringBuilder sb = new StringBuilder();
			// esadecimale minuscolo, completato con zeri iniziali fino a 32 caratteri
			sb.append(String.format("%032x", new BigInteger(1, result)));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			SLog.e(e.getMessage(), e);
			return null;
		}
	}

	public static void main(String[] args) {
		String str1 = "abc";
		String str2 = "def";
		System.out.println(compareTo(str1, str2, false));
	}

	/**
	 * Compares two strings lexicographically. If both strings are null, they are considered equals.
	 */
	public static int compareTo(String string1, String string2, boolean ignoreCase) {
		int result;
		// Null sorts after any string: compareTo(null, "a") is 1, so nulls end up last in an
		// ascending sort.
		if (string1 == null && string2 == null) {
			result = 0;
		} else if (string1 == null) {
			result = 1;
		} else if (string2 == null) {
			result = -1;
		} else {
			result = ignoreCase ? string1.compareToIgnoreCase(string2) : string1.compareTo(string2);
		}
		return result;
	}

	/**
	 * Spezza una stringa e i pezzi trovati vengono messi in un array.
	 */
	public static String[] split(String string, char splitCharInput) {
		return split(string, splitCharInput, false);
	}

	/**
	 * Empty pieces are never produced: leading, trailing and repeated separators are dropped, so
	 * split("a,,b,", ',') gives ["a", "b"] and ",," gives an empty array. A null string returns
	 * null; "" returns an empty array.
	 */
	public static String[] split(String string, char splitCharInput, boolean trim) {
		String[] result = null;
		if (string == null) {
			result = null;
		} else {
			final int length = string.length();
			if (length == 0) {
				result = new String[0];
			} else {
				List<String> splitList = new ArrayList<String>();
				int splitIndex = 0;
				boolean hadPreviousMatch = false;
				boolean hasPendingString = false;
				int pos = 0;
				while (pos < length) {
					if(string.charAt(pos) == splitCharInput) {
						if (hadPreviousMatch) {
							splitList.add(trim ? string.substring(splitIndex, pos).trim() : string.substring(splitIndex, pos));
							hadPreviousMatch = false;
							hasPendingString = true;
						}
						pos++;
						splitIndex = pos;
						continue;
					}else{
						hasPendingString = false;
						hadPreviousMatch = true;
						pos++;
						continue;
					}
				}
				// Adds the last piece when the string does not end on a separator.
				if (hadPreviousMatch && !hasPendingString) {
					splitList.add(trim ? string.substring(splitIndex, pos).trim() : string.substring(splitIndex, pos));
				}
				result = splitList.toArray(new String[splitList.size()]);
			}
		}
		return result;
	}

	/**
	 * Converte un array in stringa.
	 */
	public static String fromArray(String[] strings) {
		return fromList(Arrays.asList(strings));
	}

	/**
	 * Converte una lista di stringhe in stringa.
	 */
	public static String fromList(List<String> strings) {
		StringBuilder sb = new StringBuilder();
		// Joins with "," and no escaping, so pieces containing commas cannot be split back apart:
		// ["a", "b"] gives "a,b", an empty list gives "", and null elements appear as "null".
		for(int i=0, lastIndex=strings.size()-1; i<=lastIndex; i++) {
			sb.append(strings.get(i));
			if (i<lastIndex) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	// ==============================================================================================
	// COMPARATOR
	public static class StringComparator implements Comparator<String> {
		/**
		 * The no-argument constructor compares ignoring case.
		 */
		private boolean ignoreCase = true;

		public StringComparator() {
		}

		public StringComparator(boolean ignoreCase) {
			this.ignoreCase = ignoreCase;
		}

		@Override
		public int compare(String string1, String string2) {
			return Strings.compareTo(string1, string2, ignoreCase);
		}
	}

}
