package com.zaldavan.framework.model;

/**
 * One page of a longer list: data holds the page's items, which stand at start in a whole list of
 * total items (Integer.MAX_VALUE when the total is not known). Items are read by their place in the
 * page.
 */
public class ListSegment implements ListData {
	private final Object[] data;

	public ListSegment(Object[] data, int start, int total) {
		// null data is an empty page, so getSize returns 0 rather than failing.
		this.data = (data == null) ? new Object[0] : data;
	}

	public int getSize() {
		return data.length;
	}

	public Object getData(int index) {
		return data[index];
	}
}
