/*
 * Tests the row-level category store directly, bypassing the tree: category rows through
 * CategoryBasicInfoController and parent links through CategoryTreeMapController. The first test
 * writes a site and one child, then reads, renames, flags and deletes them. The second test uses
 * bare link rows with fixed ids to check the ordering and the three ways of removing links.
 */
package com.zaldavan.cms.category.impl.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaldavan.cms.category.impl.DefaultCategoryNode;

import org.junit.Test;

public class CategoryControllerTest {
	@Test
	public void categoryRowsAreWrittenAndRead() {
		CategoryBasicInfo site = new CategoryBasicInfo(0, "SQL-SITE", "Site");
		site.setSiteName("SQL-SITE");
		site.setCatSource("src");
		// The insert calls return a row whose id has been filled in, so the ids can be chained
		// straight into the link rows.
		long siteId = CategoryBasicInfoController.insert(site).getCatId();
		long childId = CategoryBasicInfoController.insert(new CategoryBasicInfo(0, "SQL-CHILD", "Child")).getCatId();
		// Link arguments are node, parent, root and order number. The site hangs under the id-0
		// root, and the child hangs under the site with the site as its root.
		CategoryTreeMapController.insert(siteId, 0, 0, 1);
		CategoryTreeMapController.insert(new CategoryTreeMap(childId, siteId, siteId, 1));

		CategoryBasicInfo read = CategoryBasicInfoController.selectByCatId(siteId);
		assertEquals("SQL-SITE", read.getCatName());
		assertEquals("Site", read.getDisplayName());
		assertEquals("src", read.getCatSource());
		assertEquals("SQL-SITE", read.getSiteName());
		// IbatisCategoryDAO reads the same row as the controller and sees the same display name.
		assertEquals("Site", IbatisCategoryDAO.selectByCatId(siteId).getDisplayName());
		assertEquals(childId, CategoryBasicInfoController.selectByCatName("SQL-CHILD").getCatId());
		assertTrue(CategoryBasicInfoController.checkDuplicateCatName("SQL-CHILD"));
		assertFalse(CategoryBasicInfoController.checkDuplicateCatName("SQL-NONE"));

		// The site tree for a name starts with the site row, followed by its descendants, each
		// carrying its parent id.
		DefaultCategoryNode[] tree = CategoryBasicInfoController.selectCategoryTree("SQL-SITE");
		assertEquals(2, tree.length);
		assertEquals(siteId, tree[0].getCatId());
		assertEquals(siteId, tree[1].getParentId());
		// A null site name selects the rows of every site, so the count is only bounded from
		// below.
		assertTrue(CategoryBasicInfoController.selectCategoryTree(null).length >= 2);

		read.setDisplayName("Renamed");
		assertEquals(1, CategoryBasicInfoController.update(read));
		assertEquals("Renamed", CategoryBasicInfoController.selectByCatId(siteId).getDisplayName());
		assertEquals(1, CategoryBasicInfoController.updateDeleteFlag(childId, CategoryBasicInfo.DELETE_FLAG));
		assertEquals(CategoryBasicInfo.DELETE_FLAG, CategoryBasicInfoController.selectByCatId(childId).getDeleteFlag());
		assertEquals(1, CategoryBasicInfoController.selectCategoryTree("SQL-SITE").length);
		assertEquals(1, CategoryBasicInfoController.delete(childId));
		assertNull(CategoryBasicInfoController.selectByCatId(childId));
	}

	@Test
	public void treeMapRowsAreWrittenReadAndRemoved() {
		// Link rows need no matching category rows, so fixed ids 9000 to 9003 are used. 9001 is
		// inserted with order 2 and 9002 with order 1.
		CategoryTreeMapController.insert(9001, 9000, 9000, 2);
		CategoryTreeMapController.insert(9002, 9000, 9000, 1);
		assertEquals(9000, CategoryTreeMapController.selectByNodeId(9001)[0].getParentId());
		// Children come back sorted by order number, so 9002, with order 1, is first.
		CategoryTreeMap[] children = CategoryTreeMapController.selectByParentId(9000);
		assertEquals(9002, children[0].getNodeId());
		assertEquals(2, CategoryTreeMapController.selectByRootId(9000).length);
		// Giving 9001 order 0 moves it ahead of 9002.
		assertEquals(1, CategoryTreeMapController.updateOrderNum(9001, 0));
		assertEquals(9001, CategoryTreeMapController.selectByParentId(9000)[0].getNodeId());
		// delete takes both the node and the parent and removes that single link. deleteByNodeId
		// removes every link of 9002.
		assertEquals(1, CategoryTreeMapController.delete(9001, 9000));
		assertEquals(0, CategoryTreeMapController.selectByNodeId(9001).length);
		assertEquals(1, CategoryTreeMapController.deleteByNodeId(9002));
		CategoryTreeMapController.insert(9003, 9000, 9000, 1);
		// Only 9003 is still under 9000 at this point, so deleteByParentId reports one row
		// removed.
		assertEquals(1, CategoryTreeMapController.deleteByParentId(9000));
		assertEquals(0, CategoryTreeMapController.selectByRootId(9000).length);
	}
}
