/*
 * Small text helpers: getString turns any object into trimmed text with null mapped to empty, and
 * streamToString reads a stream into one string.
 */
package com.quadalia.freescan.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StringUtil {
	public static String getString(Object object) {
        String ret = String.valueOf(object).trim();
        // String.valueOf(null) gives "null", so a null object, and any object whose trimmed text
        // is exactly "null", both come back as "".
        if (ret.equals("null")) ret = "";
        return ret;
    }

	// Reads the whole stream, joining lines without separators, and closes it
	public static String streamToString(InputStream in, String encoding) throws IOException {
		BufferedReader r = null;
		try {
			StringBuffer out = new StringBuffer();
			r = new BufferedReader(new InputStreamReader(in, encoding));
			for (String line; (line = r.readLine()) != null;) {
				out.append(line);
			}
			return out.toString();
		} catch (IOException e) {
			throw e;
		} finally {
			if (r != null) {
				r.close();
			}
		}
	}
}
