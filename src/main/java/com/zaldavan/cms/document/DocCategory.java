package com.zaldavan.cms.document;

import com.zaldavan.cms.category.CategoryItem;

/**
 * A category a document is bound to, known by its id.
 */
public class DocCategory {
	/**
	 * Only the id is held, so getName queries the database on every call.
	 */
	private final long catId;

	public DocCategory(long catId) {
		this.catId = catId;
	}

	/**
	 * The category's name, read from the database; empty when there is no such category.
	 */
	public String getName() {
		return new CategoryItem(catId).getCatName();
	}
}
