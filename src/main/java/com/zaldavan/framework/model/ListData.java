package com.zaldavan.framework.model;

/**
 * A read-only list of items.
 */
public interface ListData {
	int getSize();

	/**
	 * index runs from 0 to getSize() - 1.
	 */
	Object getData(int index);
}
