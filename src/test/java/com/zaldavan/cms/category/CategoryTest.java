/*
 * Tests the category tree API against the category store: a helper builds a small site tree, and
 * each test reads it back through a site tree or the whole tree. The tests cover creating,
 * renaming, reordering and soft-deleting categories, and storing attributes on a category. Each
 * test uses its own site name, because the categories it creates stay in the store and the trees
 * of earlier tests must not overlap.
 */
package com.zaldavan.cms.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zaldavan.cms.category.impl.DefaultCategoryNode;
import com.zaldavan.cms.category.impl.dao.CategoryBasicInfo;
import com.zaldavan.cms.document.util.DocumentHelper;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

public class CategoryTest {
	/**
	 * Id 0 marks a row that has not been stored yet, and the category name doubles as the display
	 * name, so text trees print the same names that lookups use.
	 */
	private static CategoryBasicInfo info(String name) {
		return new CategoryBasicInfo(0, name, name);
	}

	/** A site with children A and B, and C under A. */
	private static CategoryNode createSite(String site) {
		// The whole tree is used here because a site's own node can only be created under the
		// tree's root.
		CategoryTree tree = CategoryFactory.getCategoryTree();
		CategoryBasicInfo info = info(site);
		// Only the site node carries the site name. Its children get none, yet the site tree still
		// finds them through the parent links.
		info.setSiteName(site);
		CategoryNode root = tree.createCategoryNode(tree.getRootCategory(), info);
		CategoryNode a = tree.createCategoryNode(root, info(site + "-A"));
		// Both overloads of createCategoryNode are exercised: one takes the parent node and the
		// other takes the parent id.
		tree.createCategoryNode(root.getCatId(), info(site + "-B"));
		tree.createCategoryNode(a, info(site + "-C"));
		return root;
	}

	@Test
	public void siteTreeAndWholeTreeLoad() {
		createSite("S1");
		CategoryTree tree = CategoryFactory.getCategoryTree("S1");
		// The text tree lists nodes breadth first, with one dash per depth below the site. That is
		// why S1-C, a child of S1-A, comes after its uncle S1-B.
		assertEquals("S1\n-S1-A\n-S1-B\n--S1-C\n", tree.getTextTree());
		CategoryNode c = tree.getCategoryNode("S1-C");
		CategoryNode[] path = tree.getCategoryPath(c);
		assertEquals(3, path.length);
		assertEquals("S1-A", path[1].getNodeName());
		assertEquals(2, tree.getLevel(c));
		// In a site tree the site node is the root, so asking for the root by site name returns
		// the same object.
		assertSame(tree.getRootCategory(), tree.getRootCategory("S1"));
		assertSame(c, tree.getCategoryNode(c.getCatId()));

		CategoryTree all = CategoryFactory.getCategoryTree();
		// The whole tree has a synthetic root with id 0 above every site. S1-C therefore sits at
		// level 3 here, against level 2 in the site tree.
		assertEquals(0, all.getRootCategory().getCatId());
		assertEquals("S1", all.getRootCategory("S1").getSiteName());
		assertEquals(3, all.getLevel(all.getCategoryNode("S1-C")));
		// The full name joins the node names from the site down with ">>", and the id-0 root is
		// not part of it.
		assertEquals("S1>>S1-A>>S1-C", DocumentHelper.getCategoryFullName(all.getCategoryNode("S1-C")));
	}

	@Test
	public void categoriesAreCreatedModifiedOrderedAndDeleted() {
		CategoryNode site = createSite("S2");
		CategoryTree tree = CategoryFactory.getCategoryTree("S2");
		CategoryNode d = tree.createCategoryNode(tree.getCategoryNode("S2-B").getCatId(), info("S2-D"));
		// S2-E is the second child created under S2-B, and it is expected to get order number 2.
		assertEquals(2, tree.createCategoryNode(tree.getCategoryNode("S2-B"), info("S2-E")).getOrderNum());
		assertNull(tree.createCategoryNode(-5, info("S2-F")));
		assertFalse(CategoryFactory.checkDuplicateCatName("S2-F"));
		CategoryBasicInfo info = ((DefaultCategoryNode) d).getCategoryBasicInfo();
		info.setDisplayName("Dee");
		assertTrue(tree.modifyCategoryNode(info));
		assertEquals("Dee", new CategoryItem(d.getCatId()).getDisplayName());
		// Moving S2-B to order 0 puts it before S2-A. In the breadth-first listing, B's children
		// then also come before A's child. "Dee" shows that the text tree prints display names.
		assertTrue(tree.setCategoryNodeOrder(tree.getCategoryNode("S2-B"), 0));
		assertEquals("S2\n-S2-B\n-S2-A\n--Dee\n--S2-E\n--S2-C\n", CategoryFactory.getCategoryTree("S2").getTextTree());

		// Deletion is soft: the node disappears from a freshly loaded tree, but its row stays with
		// delete flag 1, and its name still counts as taken.
		assertTrue(tree.deleteCategoryNode(d.getCatId()));
		assertNull(CategoryFactory.getCategoryTree("S2").getCategoryNode("S2-D"));
		assertEquals(1, new CategoryItem(d.getCatId()).getDeleteFlag());
		assertTrue(CategoryFactory.checkDuplicateCatName("S2-A"));
		assertFalse(CategoryFactory.checkDuplicateCatName("S2-unused"));
		assertEquals("S2", new CategoryItem(site.getCatId()).getSiteName());
	}

	@Test
	public void categoryAttributesAreStoredAndRead() {
		long catId = createSite("S3").getCatId();
		Hashtable values = new Hashtable();
		values.put("template", "t.jsp");
		values.put("tag", Arrays.asList(new String[] {"x", "y"}));
		values.put("unknown", "dropped");
		new CategoryItem(catId).addAttrValues(values);

		CategoryItem item = new CategoryItem(catId);
		assertEquals("t.jsp", item.getAttrValue("template"));
		assertEquals(Arrays.asList(new String[] {"x", "y"}), item.getAttrValue("tag"));
		assertNull(item.getAttrValue("unknown"));

		values = new Hashtable();
		values.put("template", "u.jsp");
		item.setAttrValues(values);
		// setAttrValues replaces only the template value. Deleting the tag attribute then leaves
		// an empty list, not null, when it is read through the tree node.
		item.deleteAttrValues(CategoryFactory.getAttrManager().getAttr("tag"));
		CategoryNode node = CategoryFactory.getCategoryTree("S3").getRootCategory();
		assertEquals("u.jsp", node.getAttrValue("template"));
		assertEquals(Arrays.asList(new String[0]), node.getAttrValue("tag"));
	}

	@Test
	public void aSiteThatDoesNotExistHasNoTree() {
		CategoryTree tree = CategoryFactory.getCategoryTree("no-such-site");
		// For a site that does not exist, the tree prints a fixed marker text and both root
		// lookups return null.
		assertEquals("Root is Null", tree.getTextTree());
		assertNull(tree.getRootCategory());
		assertNull(tree.getRootCategory("no-such-site"));
		// A CategoryItem for an unknown id reports an empty category name, not null.
		assertEquals("", new CategoryItem(-5).getCatName());
	}
}
