/*
 * Reads a classpath resource once into a table of trimmed key and value strings; load must run
 * before getString, which otherwise finds nothing.
 */
package ru.renrovio.me.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Strings of the resource /dir/file: UTF-8 lines of key=value; blank lines and lines starting
 * with # are skipped.
 */
public class PropertiesLoader {

	private String path;
	private Hashtable values = new Hashtable();

	public PropertiesLoader(String dir, String file) {
		// The leading slash makes getResourceAsStream look from the classpath root rather than
		// from this class's package.
		path = "/" + dir + "/" + file;
	}

	/**
	 * Throws IOException when the resource is missing.
	 */
	public void load() throws IOException {
		InputStream in = getClass().getResourceAsStream(path);
		if (in == null) {
			throw new IOException(path + " not found");
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[512];
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		// Decoding the whole file at once keeps a multi-byte UTF-8 character intact when it falls
		// across two 512-byte reads.
		String text = new String(bytes.toByteArray(), "UTF-8");
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			String line = text.substring(start, end).trim();
			int split = line.indexOf('=');
			// split > 0 drops lines with no = and lines with an empty key; a later duplicate key
			// replaces the earlier value.
			if (!line.startsWith("#") && split > 0) {
				values.put(line.substring(0, split).trim(), line.substring(split + 1).trim());
			}
			start = end + 1;
		}
	}

	public String getString(String key) {
		return (String) values.get(key);
	}
}
