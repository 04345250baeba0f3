package com.zaldavan.cms;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * CMS settings, read once from cms.properties on the class path.
 */
public class CMSConfiguration {
	/**
	 * Stays empty when cms.properties is absent, so every lookup then returns its default or null.
	 */
	private static final Properties settings = new Properties();

	static {
		InputStream in = CMSConfiguration.class.getClassLoader().getResourceAsStream("cms.properties");
		if (in != null) {
			try {
				// If the file exists but cannot be read, the exception escapes the static block
				// and the class cannot be used.
				settings.load(in);
				in.close();
			} catch (IOException e) {
				throw new RuntimeException("cms.properties can not be read", e);
			}
		}
	}

	private CMSConfiguration() {
	}

	public static String getProperty(String key, String defaultValue) {
		return settings.getProperty(key, defaultValue);
	}

	/**
	 * The value split at delim, each part trimmed; null when the key is absent.
	 */
	public static String[] getProperties(String key, char delim) {
		String value = settings.getProperty(key);
		if (value == null) return null;
		// The delimiter is quoted, so '.' or '|' split literally. With ',', "a, b ,c" gives
		// {"a","b","c"}; trailing empty parts are dropped.
		String[] values = value.split(java.util.regex.Pattern.quote(String.valueOf(delim)));
		for (int i = 0; i < values.length; i++) {
			values[i] = values[i].trim();
		}
		return values;
	}
}
