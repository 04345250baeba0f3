/*
 * Loads category rows from the DAO once, at construction, and links them into an in-memory Swing
 * node tree. Each node is cached twice in one table: under its id as a Long and under its name.
 * All lookups read only this cache. Creating a node writes rows and updates the tree and cache.
 * Modify, reorder and delete only write to the database, so the in-memory tree shows them only
 * when a new tree is built.
 */
package com.zaldavan.cms.category.impl;

import com.zaldavan.cms.category.CategoryNode;
import com.zaldavan.cms.category.CategoryTree;
import com.zaldavan.cms.category.impl.dao.CategoryBasicInfo;
import com.zaldavan.cms.category.impl.dao.CategoryTreeMap;
import com.zaldavan.cms.category.impl.dao.IbatisCategoryDAO;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.tree.TreeNode;

public class DefaultCategoryTree implements CategoryTree {

	protected CategoryNode root = null;

	public DefaultCategoryTree() {
		loadFromDB(null);
	}

	public DefaultCategoryTree(String siteName) {
		loadFromDB(siteName);
	}

	/**
	 * Field initialisers run before the constructor body, so this table exists when loadFromDB
	 * runs.
	 */
	Hashtable myCacher = new Hashtable();

	/**
	 * Long and String keys never clash. A second node with the same name replaces the first under
	 * the name key only.
	 */
	private void toCacher(CategoryNode tmpNode) {
		myCacher.put(new Long(tmpNode.getNodeId()), tmpNode);
		myCacher.put(tmpNode.getNodeName(), tmpNode);
	}

	/**
	 * With no site name, a synthetic root (id 0) is created and every row is attached under its
	 * parent. With a site name, the first row becomes the root.
	 */
	private void loadFromDB(String siteName) {
		//by default, get whole category tree without the root category.
		boolean selectAll = true;
		//only a site name was specified, should add a site root category into tree.
		if(siteName!=null){
			selectAll = false;
		}

		DefaultCategoryNode[] catArray = IbatisCategoryDAO
				.selectCategoryTree(siteName);
		if(selectAll){
			root = new DefaultCategoryNode();
			toCacher(root);
		}
		if (catArray != null && catArray.length > 0) {
			for (int i = 0; i < catArray.length; i++) {
				// The first row is taken as the site root without checking its parentId, so the
				// DAO must return that root first.
				if (!selectAll && i == 0) {
					root = catArray[0];
					toCacher(root);
				} else {
					toCacher(catArray[i]);
					long parentId = catArray[i].getParentId();
					CategoryNode parent = (CategoryNode) myCacher.get(new Long(
							parentId));
					// Parents may come after their children. For example, with [A(5, parent 0),
					// B(7, parent 9), C(9, parent 5)], A goes under root 0. B misses the cache, so
					// C is found in the array, cached, and B is added under it. C then goes under
					// A.
					if (parent != null) {
						parent.add(catArray[i]);
					} else {
						// A row whose parent is neither cached nor in the array stays cached but
						// is attached nowhere.
						parent = getParentFromArray(parentId, catArray);
						if (parent != null) {
							toCacher(parent);
							parent.add(catArray[i]);
						}
					}
				}
			}
		}
	}

	/**
	 * Linear scan that skips null entries and returns the first node whose catId matches, or null
	 * when none matches or the array is empty.
	 */
	private CategoryNode getParentFromArray(long parentId, CategoryNode[] catArray) {
		CategoryNode parent = null;
		if (catArray != null && catArray.length > 0) {
			for (int i = 0; i < catArray.length; i++) {
				if (catArray[i] != null && catArray[i].getCatId() == parentId) {
					parent = catArray[i];
					return parent;
				}
			}

			return parent;
		} else {
			return parent;
		}
	}

	public CategoryNode getRootCategory() {
		return root;
	}
	
	public CategoryNode getRootCategory(String siteName) {
		if(siteName==null||root==null){
			return null;
		}
		String rootSiteName = null;
		// The whole-tree root searches only its direct children for the site. A site-mode root
		// compares its own site name.
		if(root.getCatId()==0){
			Enumeration roots = root.children();
			DefaultCategoryNode node = null;
			while(roots.hasMoreElements()){
				node = (DefaultCategoryNode)roots.nextElement();
				if(node.getSiteName()!=null&&(node.getSiteName().equals(siteName))){
					return	node;
				}
			}
			return null;
		}else{
			rootSiteName = root.getSiteName();
			if(rootSiteName.equals(siteName)){
				return root;
			}
		}
		return null;
	}

	public CategoryNode createCategoryNode(long parentId, CategoryBasicInfo catInfo) {
		return createCategoryNode(getCategoryNode(parentId), catInfo);
	}

	/**
	 * Returns null, and inserts nothing, for a null parent, e.g. an unknown parentId from the
	 * overload above. The new node goes into the cache and under the parent in memory.
	 */
	public CategoryNode createCategoryNode(CategoryNode parent, CategoryBasicInfo basicInfo) {
		CategoryNode node = null;
		if (parent == null) {
			return null;
		}
		// The catId is read from the bean that insert returns. A null return creates nothing and
		// yields null.
		basicInfo = IbatisCategoryDAO.insert(basicInfo);
		if (basicInfo != null) {
			long catId = basicInfo.getCatId();
			long parentId = parent.getCatId();
			// The new node inherits its parent's rootId.
			long rootId = parent.getRootId();
			// Appends after the existing children: a parent with 3 children gives order 4.
			int orderNum = parent.getChildCount() + 1;
			CategoryTreeMap treeMap = IbatisCategoryDAO.insert(catId, parentId, rootId,
					orderNum);
			node = new DefaultCategoryNode(basicInfo, treeMap);
			parent.add(node);
			myCacher.put(new Long(node.getCatId()), node);
			myCacher.put(node.getNodeName(), node);
		}
		return node;
	}

	public boolean modifyCategoryNode(CategoryBasicInfo basicInfo) {
		// Only the DAO's updated-row count decides the result. The tree and cache are not touched.
		int count=IbatisCategoryDAO.update(basicInfo);
		if(count>0){
			return true;
		}else
		{
			return false;
		}
	}

	public boolean setCategoryNodeOrder(CategoryNode node, int order) {
		// Siblings in memory keep their positions. Only the database order changes.
		int count=IbatisCategoryDAO.updateOrderNum(node.getCatId(), order);
		if(count>0){
			return true;
		}else
		{
			return false;
		}
	}

	public boolean deleteCategoryNode(long catId) {
		// Soft delete by setting the delete flag. The node stays in the tree and cache, so
		// getCategoryNode still finds it.
		int count=IbatisCategoryDAO.updateDeleteFlag(catId,CategoryBasicInfo.DELETE_FLAG);
		if(count>0){
			return true;
		}else
		{
			return false;
		}
	}

	public CategoryNode getCategoryNode(long catId) {
		return (CategoryNode) myCacher.get(new Long(catId));
	}

	public CategoryNode getCategoryNode(String catName) {
		return (CategoryNode) myCacher.get(catName);
	}

	public CategoryNode[] getCategoryPath(CategoryNode node) {
		// The path runs from the tree's root down to the node. The casts hold for nodes built by
		// this class.
		TreeNode[] nodeArray = node.getPath();
		CategoryNode[] catArray = new CategoryNode[nodeArray.length];
		for (int i = 0; i < nodeArray.length; i++) {
			catArray[i] = (CategoryNode) nodeArray[i];
		}
		return catArray;
	}

	public int getLevel(CategoryNode node) {
		// The root is level 0 and each child is one deeper.
		return node.getLevel();
	}

	public String getTextTree() {
		if (root == null) {
			return "Root is Null";
		} else {
			StringBuffer buffer = new StringBuffer();
			// Breadth-first order groups lines by depth, not under their parents. Each line has
			// one dash per level, e.g. a first-level child prints as "-Sports".
			Enumeration nodes = root.breadthFirstEnumeration();
			while (nodes.hasMoreElements()) {
				DefaultCategoryNode node = (DefaultCategoryNode) nodes
						.nextElement();
				int level = node.getLevel();
				for (int i = 0; i < level; i++) {
					buffer.append("-");
				}
				buffer.append(node.getDisplayName()).append("\n");
			}

			return buffer.toString();
		}
	}
}
