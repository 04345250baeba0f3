/*
 * Abstract category tree node that adds id, name, site, parent, root, order and attribute
 * accessors to Swing's mutable tree node, which supplies child, level and path handling.
 */
package com.zaldavan.cms.category;

import javax.swing.tree.DefaultMutableTreeNode;

public abstract class CategoryNode extends DefaultMutableTreeNode {
	public abstract long getNodeId();
	public abstract String getNodeName();
	public abstract String getDisplayName();
	public abstract long getCatId();
	public abstract CategoryItem getCategoryItem();
	public abstract String getSiteName();
	public abstract long getParentId();
	public abstract long getRootId();
	public abstract int getOrderNum();
	public abstract Object getAttrValue(String attrName);
}
