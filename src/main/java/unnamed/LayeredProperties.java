/*
 * Parses properties-format text from a stream into a hashtable and answers lookups through a chain
 * of default tables. load pulls raw lines with readLine, skips blank and comment lines, joins
 * continuation lines and splits each line into key and value. Both are unescaped before
 * setProperty stores them in this layer only. getProperty checks this layer first and then each
 * defaults layer in turn, so a local key shadows a default.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class LayeredProperties
{
	private Hashtable entries = null;
	private LayeredProperties defaults = null;
	/**
	 * Reused by every readLine call.
	 */
	private StringBuffer lineBuffer = null;

	public LayeredProperties()
	{
		this(null);
	}

	public LayeredProperties(LayeredProperties defaults)
	{
		this.defaults = defaults;

		entries = new Hashtable(97);
		lineBuffer = new StringBuffer(128);
	}

	public String getProperty(String key)
	{
		Object o = entries.get(key);

		if ((o == null) && (defaults != null))
			o = defaults.getProperty(key);

		return (String)o;
	}

	public void load(InputStream in)
		throws IOException
	{
		String line;

		while ((line = readLine(in)) != null) {

			if (line.length() <= 0)
				continue; // ignore empty lines

			int i, len = line.length();
			char c;

			for (i = 0; i < len; ++i)
				if ("\t\r\n\f ".indexOf(line.charAt(i)) == -1)
					break;

			if (i == len)
				continue; // only whitespace

			c = line.charAt(i);
			if (c == '#' || c == '!')
				continue; // comment

			// A line ending in an odd number of backslashes continues: one backslash is dropped
			// and the next line is appended without its leading whitespace, so "a=b\" then "   c"
			// yields "a=bc".
			while (endsWithContinuation(line)) {
				String appendix = readLine(in);

				if (appendix == null)
					appendix = "";

				String firstpart = line.substring(0, len - 1);
				int whites;

				for (whites = 0; whites < appendix.length(); ++whites)
					if ("\t\r\n\f ".indexOf(appendix.charAt(whites)) == -1)
						break;

				String lastpart = appendix.substring(whites, appendix.length());
				line = new String(new StringBuffer().append(firstpart).append(lastpart).toString());
				len = line.length();
			}

			// A backslash skips the following character, so escaped separators stay in the key;
			// "a\:b=c" gives key a:b and value c after unescaping.
			int splitpos = i;

			while (splitpos < len) {
				c = line.charAt(splitpos);

				if (c == '\\')
					++splitpos;
				else if ("=:\t\r\n\f ".indexOf(c) != -1)
					break;

				++splitpos;
			}

			// Skips whitespace, at most one '=' or ':', then more whitespace, so "k = v" yields
			// value v.
			int p = splitpos;

			while (p < len && "\t\r\n\f ".indexOf(line.charAt(p)) != -1)
				++p;

			if (p < len && "=:".indexOf(line.charAt(p)) != -1)
				++p;

			while (p < len && "\t\r\n\f ".indexOf(line.charAt(p)) != -1)
				++p;

			String key = line.substring(i, splitpos);
			String value = (splitpos < len) ? line.substring(p, len) : "";
			setProperty(unescape(key), unescape(value));
		}
	}

	public String setProperty(String key, String value)
	{
		return (String)entries.put(key, value);
	}

	private String unescape(String s)
	{
		int len = s.length();
		StringBuffer buffer = new StringBuffer(len);

		for (int i = 0; i < len;) {
			char c = s.charAt(i++);

			if (c == '\\') {
				c = s.charAt(i++);

				if (c == 'u') {

					int val = 0;

					for (int j = 0; j < 4; ++j) {
						c = s.charAt(i++);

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
								break;

							case 'A':
							case 'B':
							case 'C':
							case 'D':
							case 'E':
							case 'F':
								val = (val << 4) + 10 + c - 'A';
								break;

							case 'a':
							case 'b':
							case 'c':
							case 'd':
							case 'e':
							case 'f':
								val = (val << 4) + 10 + c - 'a';
								break;

							default:
								throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
						}
					}

					buffer.append((char)val);

					continue;

				} else if (c == 't')
					c = '\t';
				else if (c == 'r')
					c = '\r';
				else if (c == 'n')
					c = '\n';
				else if (c == 'f')
					c = '\f';

				// Other escaped characters, such as a backslash, colon or equals sign, are kept as
				// the character itself.
				buffer.append(c);

			} else
				buffer.append(c);
		}

		return buffer.toString();
	}

	private boolean endsWithContinuation(String s)
	{
		int count = 0;
		int i = s.length() - 1;

		while (i >= 0 && s.charAt(i--) == '\\')
			++count;

		return count % 2 == 1;
	}

	private String readLine(InputStream in)
		throws IOException
	{
		lineBuffer.delete(0, lineBuffer.length());

		int c;
		boolean cr = false;

		// Each byte becomes one char with no multi-byte decoding. A carriage return is held back
		// and re-added only if another character follows, so one before a newline or the end of
		// the stream is dropped.
		while ((c = in.read()) != -1 && c != '\n') {

			if (cr) {
				lineBuffer.append('\r'); // we swallowed a cr -> re-add it
				cr = false;
			}

			if (c == '\r')
				cr = true; // delay
			else
				lineBuffer.append((char)c);
		}

		// A final line without a newline is still returned; null comes only at end of stream with
		// nothing read.
		return (c == -1 && lineBuffer.length() == 0) ? null : lineBuffer.toString();
	}
}
