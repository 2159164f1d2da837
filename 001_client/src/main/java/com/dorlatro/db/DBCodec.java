package com.dorlatro.db;

/**
 * Reversible escaping of free text (recording notes) kept in the archive DBs and the TRC headers.
 * <p>
 * Only the characters that break SQL literals, XML or line based formats are replaced, by
 * character references such as {@code &#39;}; the reference character {@code &} itself becomes
 * {@code &amp;}. Everything else, path characters and the LIKE characters {@code % _ \}
 * included, is left as it is, so paths stay readable and an encoded pattern still matches
 * encoded text.
 */
public class DBCodec
{
	/**
	 * CHARS and CODES pair by index and must keep the same order and length.
	 */
	private static final char[] CHARS = { '&', '\'', '"', '<', '>', '\n', '\r', '\t', '\0' };
	private static final String[] CODES = { "&amp;", "&#39;", "&quot;", "&lt;", "&gt;", "&#10;", "&#13;", "&#9;", "&#0;" };

	/**
	 * The stored form of a text; null stays null.
	 */
	public static String encode(String text)
	{
		if (text == null)
			return null;
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			int idx = indexOf(c);
			if (idx < 0)
				sb.append(c);
			else
				sb.append(CODES[idx]);
		}
		return sb.toString();
	}

	/**
	 * The text of a stored form; null stays null and anything that is not a known reference is
	 * kept as it is.
	 */
	public static String decode(String text)
	{
		// Text without '&' holds no reference and is returned unchanged.
		if (text == null || text.indexOf('&') < 0)
			return text;
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length())
		{
			char c = text.charAt(i);
			if (c == '&')
			{
				boolean found = false;
				// The scan resumes after each matched reference, so "&amp;#39;" decodes to "&#39;"
				// and not to "'"; this is what makes encode and decode exact inverses.
				for (int idx = 0; idx < CODES.length; idx++)
				{
					if (text.startsWith(CODES[idx], i))
					{
						sb.append(CHARS[idx]);
						i += CODES[idx].length();
						found = true;
						break;
					}
				}
				if (found)
					continue;
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	/**
	 * A search pattern in stored form for SQL LIKE: as encode, the wildcards % and _ and the
	 * escape character \ keeping their meaning.
	 */
	public static String encodeForSql(String pattern)
	{
		// % _ \ are not in CHARS, so encode already leaves the wildcards and the escape character
		// as they are.
		return encode(pattern);
	}

	private static int indexOf(char c)
	{
		for (int idx = 0; idx < CHARS.length; idx++)
		{
			if (CHARS[idx] == c)
				return idx;
		}
		return -1;
	}
}
