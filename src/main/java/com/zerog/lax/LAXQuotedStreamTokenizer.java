package com.zerog.lax;

import java.io.IOException;
import java.io.Reader;

/**
 * Splits a command line into tokens: plain words, and strings in double or single quotes, which
 * may hold white space and come through without their quotes. A backslash in a quoted string
 * takes the next character as it is.
 */
public class LAXQuotedStreamTokenizer
{
	/** A plain word, ended by white space. */
	public final static int TT_WORD = -10;
	/** A string in double quotes. */
	public final static int TT_DOUBLE_QUOTED = -11;
	/** A string in single quotes. */
	public final static int TT_SINGLE_QUOTED = -12;

	private Reader reader;
	private int type;

	public LAXQuotedStreamTokenizer(Reader reader)
	{
		this.reader = reader;
	}

	/** The kind of the last token read. */
	public int getType()
	{
		return type;
	}

	/** The next token, or null at the end of the input. */
	public String getNextToken() throws IOException
	{
		int c = read();
		// Leading white space, as Character.isWhitespace defines it, is skipped.
		while (c != -1 && Character.isWhitespace((char)c))
			c = read();
		if (c == -1)
			return null;
		StringBuffer sb = new StringBuffer();
		// A quote starts a quoted token only at the start of a token. Inside a word it is kept, so
		// ab"c d" gives ab"c and d".
		if (c == '"' || c == '\'')
		{
			int quote = c;
			type = (quote == '"') ? TT_DOUBLE_QUOTED : TT_SINGLE_QUOTED;
			// An unclosed quote runs to the end of the input. "" gives an empty token, which is
			// not the same as the null returned at the end.
			while ((c = read()) != -1 && c != quote)
			{
				if (c == '\\' && (c = read()) == -1)
					break;
				sb.append((char)c);
			}
			return sb.toString();
		}
		type = TT_WORD;
		// The white space that ends the word is consumed.
		while (c != -1 && !Character.isWhitespace((char)c))
		{
			sb.append((char)c);
			c = read();
		}
		return sb.toString();
	}

	private int read() throws IOException
	{
		return reader.read();
	}
}
