/*
 * Category tree node backed by two beans: a basic-info row for identity and names, and a tree-map
 * row for parent, root and order. Identity and name getters go through a CategoryItem that wraps
 * the same basic-info object. Position getters read the tree map. Each getter returns -2, null or
 * 0 when its backing object is absent.
 */
package com.zaldavan.cms.category.impl;

import com.zaldavan.cms.category.CategoryItem;
import com.zaldavan.cms.category.CategoryNode;
import com.zaldavan.cms.category.impl.dao.CategoryBasicInfo;
import com.zaldavan.cms.category.impl.dao.CategoryTreeMap;

public class DefaultCategoryNode extends CategoryNode {

	private CategoryItem catItem;

	private CategoryTreeMap treeMap;

	private CategoryBasicInfo basicInfo;

	/**
	 * Builds the synthetic all-sites root with catId 0, the value DefaultCategoryTree tests to
	 * recognise it.
	 */
	protected DefaultCategoryNode() {
		this.basicInfo = new CategoryBasicInfo(0, "root", "root");
		this.treeMap = new CategoryTreeMap(0, -1, 0, 0);
		this.catItem = new CategoryItem(basicInfo);
	}

	public DefaultCategoryNode(CategoryBasicInfo basicInfo,
			CategoryTreeMap treeMap) {
		this.basicInfo = basicInfo;
		this.treeMap = treeMap;
		// The item wraps this same bean, so setters called through the item change what
		// getCategoryBasicInfo returns.
		this.catItem = new CategoryItem(basicInfo);
	}

	public CategoryBasicInfo getCategoryBasicInfo() {
		return this.basicInfo;

	}

	public CategoryTreeMap getCategoryTreeMap() {
		return this.treeMap;
	}

	// ------------NODE INTERFACE----------------//

	public long getNodeId() {
		if (catItem != null)
			return catItem.getCatId();

		return -2;
	}

	public String getNodeName() {
		if (catItem != null)
			return catItem.getCatName();

		return null;
	}

	public String getDisplayName() {
		if (catItem != null)
			return catItem.getDisplayName();

		return null;
	}

	public void setDisplayName(String name) {
		// Unlike the getters, this has no null check and needs catItem to be set.
		catItem.setDisplayName(name);
	}

	public long getCatId() {
		return getNodeId();
	}

	public CategoryItem getCategoryItem() {
		return catItem;
	}

	public String getSiteName() {
		if (catItem != null)
			return catItem.getSiteName();

		return null;
	}

	public void setCategoryItem(CategoryItem catItem) {
		// Replacing the item leaves basicInfo unchanged, so the two can then describe different
		// rows.
		this.catItem = catItem;
	}

	public long getParentId() {
		if (treeMap != null)
			return treeMap.getParentId();

		return -2;
	}

	public long getRootId() {
		if (treeMap != null)
			return treeMap.getRootId();

		return -2;
	}

	public int getOrderNum() {
		if (treeMap != null)
			return treeMap.getOrderNum();

		return 0;
	}

	public String toString() {
		// Swing tree rendering uses this, so nodes show their display name.
		return getDisplayName();
	}
	
	public Object getAttrValue(String attrName){
		if(catItem!=null){
			return catItem.getAttrValue(attrName);
		}
		return null;
	}
}
