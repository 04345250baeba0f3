package com.zaldavan.attr;

/**
 * A configured attribute. Types: 1 Date, 2 Double, 3 Long, 4 String.
 */
public interface Attr {
	String getName();

	/**
	 * A code from 1 to 4 as listed above. DefaultAttr reads it from the map file's type attribute.
	 */
	int getType();
}
