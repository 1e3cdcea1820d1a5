/*
 * Converts strings to and from an ASCII form in which a backslash and every char outside
 * 0x20..0x7E is escaped, and sorts strings by insertion. Decoding an encoded string gives it back,
 * because a literal backslash is written doubled.
 */
package com.zerog.common.java.lang;

import java.util.Enumeration;
import java.util.Vector;

public class StringUtil
{
	/**
	 * Uppercase hex digits, indexed by a nibble value from 0 to 15.
	 */
	private static char hexDigit[] = {
		'0', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
	};

	/**
	 * Drains the enumeration into an array before sorting. A non-String element throws
	 * ClassCastException.
	 */
	public static String[] orderStrings(
		Enumeration e, boolean caseSensitive) {
		Vector v = new Vector();
		while (e.hasMoreElements())
			v.addElement((String)e.nextElement());
		String[] src = new String[v.size()];
		v.copyInto(src);
		return orderStrings(src, caseSensitive);
	}

	/**
	 * Insertion sort that places each string after the last kept string it compares greater than
	 * or equal to, so equal strings keep their input order. With caseSensitive false,
	 * ["b","A","a"] becomes [b], then [A,b], then [A,a,b].
	 */
	public static String[] orderStrings(
		String[] unorderedStrings, boolean caseSensitive)
	{
		Vector v = new Vector(unorderedStrings.length);
		for (int i = 0; i < unorderedStrings.length; i++)
		{
			String nextString = unorderedStrings[i];
			int cur;
			for (cur = v.size(); cur > 0; cur--)
			{
				String compareString = (String)v.elementAt(cur - 1);
				String compareNextString;
				String compareCompareString;
				if (caseSensitive)
				{
					compareNextString = nextString;
					compareCompareString = compareString;
				} else
				{
					compareNextString = nextString.toLowerCase();
					compareCompareString = compareString.toLowerCase();
				}

				if (compareNextString.compareTo(compareCompareString) >= 0)
				{
					v.insertElementAt(nextString, cur);
					cur = -1;
					break;
				}
			}

			// Reached only when no kept string compares lower, including when none is kept yet.
			if (cur == 0)
				v.insertElementAt(nextString, 0);
		}

		String[] dst = new String[unorderedStrings.length];
		v.copyInto(dst);
		return dst;
	}

	private static String getEscUnicodeRepresentation(char c) {
		StringBuffer sb = new StringBuffer();
		appendEscUnicodeRepresentation(c, sb);
		return sb.toString();
	}

	private static void appendEscUnicodeRepresentation(
		char c, StringBuffer sb) {
		if (c == '\\') {
			sb.append("\\\\");
		} else {
			sb.append("\\u");
			sb.append(hexDigit[(c >> 12) & 0xf]);
			sb.append(hexDigit[(c >>  8) & 0xf]);
			sb.append(hexDigit[(c >>  4) & 0xf]);
			sb.append(hexDigit[(c >>  0) & 0xf]);
		}
	}

	public static String convertToEscapedUnicode(String inputString) {
		StringBuffer sb = new StringBuffer();
		int len = inputString.length();
		for (int i = 0; i < len; i++) {
			char c = inputString.charAt(i);
			// A surrogate pair is escaped one half at a time, which gives two escapes.
			if (c > 0x7e || c < 0x20 || c == '\\')
				appendEscUnicodeRepresentation(c, sb);
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * The state records whether a backslash or a backslash-u was just read. val collects the hex
	 * digits, and charsSoFar counts them.
	 */
	public static String convertFromEscapedUnicode(String inputString) {
		final int PLAIN_STATE  = 0;
		final int SEEN_ESC_STATE  = 1;
		final int SEEN_UNICODE_ESC_STATE  = 2;

		int len = inputString.length();
		StringBuffer sb = new StringBuffer(len);
		int state = PLAIN_STATE;
		int charsSoFar = 0;
		int val = 0;
		for (int i = 0; i < len; i++) {
			char c = inputString.charAt(i);
			switch (state) {
				case PLAIN_STATE:
					if (c == '\\')
						state = SEEN_ESC_STATE;
					else
						sb.append(c);
					break;
				case SEEN_ESC_STATE:
					switch (c) {
						case 'u':
							state = SEEN_UNICODE_ESC_STATE ;
							break;
						case '\\':
							sb.append('\\');
							state = PLAIN_STATE;
							break;
						// An unknown escape keeps its backslash, so "\n" stays as two chars.
						default:
							sb.append('\\');
							sb.append(c);
							state = PLAIN_STATE;
							break;
					}
					break;
				case SEEN_UNICODE_ESC_STATE:
					switch (c) {
						case '0':
						case '1':
						case '2':
						case '3':
						case '4':
						case '5':
						case '6':
						case '7':
						case '8':
						case '9':
							val = (val << 4) + c - '0';
							charsSoFar++;
							break;
						case 'A':
						case 'B':
						case 'C':
						case 'D':
						case 'E':
						case 'F':
							val = (val << 4) + 10 + c - 'A';
							charsSoFar++;
							break;
						case 'a':
						case 'b':
						case 'c':
						case 'd':
						case 'e':
						case 'f':
							val = (val << 4) + 10 + c - 'a';
							charsSoFar++;
							break;
						default:
							sb.append('\\');
							sb.append('u');
							for (int j = i - charsSoFar; j < i; j++)
								sb.append(inputString.charAt(j));
							sb.append(c);
							charsSoFar = 0;
							val = 0;
							state = PLAIN_STATE;
							break;
					}
					if (charsSoFar == 4) {
						sb.append((char)val);
						val = 0;
						charsSoFar = 0;
						state = PLAIN_STATE;
					}
					break;
			}
		}
		// An escape left open at the end is kept as it was written.
		if (state == SEEN_ESC_STATE)
			sb.append('\\');
		else if (state == SEEN_UNICODE_ESC_STATE)
			sb.append("\\u").append(inputString.substring(len - charsSoFar));
		return sb.toString();
	}
}
