/*
 * Contract for a category hierarchy: getting the root for everything or for one site, creating a
 * node under a parent given by id or node, and updating, reordering or deleting nodes. It also
 * covers looking nodes up by id or name and reporting a node's path, depth and a text dump.
 */
package com.zaldavan.cms.category;

import com.zaldavan.cms.category.impl.dao.CategoryBasicInfo;

public interface CategoryTree {
	/**
	 * @return a CategoryNode instance that the root of this CategoryTree.
	 */
	public CategoryNode getRootCategory();
	public CategoryNode getRootCategory(String siteName);
	public CategoryNode createCategoryNode(long parentId, CategoryBasicInfo categoryNode);
	public CategoryNode createCategoryNode(CategoryNode parent, CategoryBasicInfo categoryNode);
	public boolean modifyCategoryNode(CategoryBasicInfo categoryNode);
	/**
	 * The default tree passes locationType straight to the DAO as the new order number.
	 */
	public boolean setCategoryNodeOrder(CategoryNode cat, int locationType);
	public boolean deleteCategoryNode(long catId);
	public CategoryNode getCategoryNode(long catId);
	public CategoryNode getCategoryNode(String nodeName);
	public CategoryNode[] getCategoryPath(CategoryNode catNode);
	public int getLevel(CategoryNode categoryNode);
	public String getTextTree();
}
