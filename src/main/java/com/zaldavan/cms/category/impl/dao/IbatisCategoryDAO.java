/*
 * Stores categories through an iBatis SqlMapClient for the "cms" configuration. It covers basic
 * category records, the rows that place a category in the tree by node, parent, root and order
 * number, and a joined query that builds DefaultCategoryNode objects from both. Each data method
 * catches SQLException, prints the stack trace and reports the failure through its return value: 0
 * rows, null, an empty array or, for the name check, true. Statement names are all in the Category
 * namespace of the mapped SQL, and the tree-row methods take the same arguments as those in
 * CategoryTreeMapController.
 */
package com.zaldavan.cms.category.impl.dao;

import com.zaldavan.cms.category.impl.DefaultCategoryNode;
import com.zaldavan.persistence.ibatis.ObjectIdFactory;
import com.zaldavan.persistence.ibatis.SqlMapConfig;
import com.ibatis.sqlmap.client.SqlMapClient;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class IbatisCategoryDAO {


	/**
	 * Single client used by every method, set once when the class loads.
	 */
	private static SqlMapClient sqlMap = null;

	static {
		sqlMap = SqlMapConfig.getSqlMapInstance("cms");
	}

	/**
	 * 向栏目库中添加一个新的栏目信息
	 * 
	 * @param bean
	 * @return 成功返回该对象，失败返回空
	 */
	public static CategoryBasicInfo insert(CategoryBasicInfo bean) {
		int result = 0;
		try {
			// 通过ObjectIdFactory获取栏目cat_id
			long catId = ObjectIdFactory.getObjectId("com.zaldavan.cms.category.impl.dao.CategoryBasicInfoController");
			// The new id is set on the caller's bean before the insert runs. The bean therefore
			// keeps that id even when the insert fails and null is returned.
			bean.setCatId(catId);
			result = sqlMap.update("Category.insert", bean);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// update returns the affected row count, so any positive count means the row was stored.
		if (result > 0)
			return bean;
		else
			return null;
	}

	/**
	 * 根据catId删除栏目信息,返回删除数据的行数
	 * 
	 * @param catId
	 */
	public static int delete(long catId) {
		int result = 0;
		try {
			// The id is boxed because the statement takes a single object parameter.
			result = sqlMap.delete("Category.delete",
					new Long(catId));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 更新栏目对象在cms_category中的deleteFlag字段
	 * 
	 * @param catId
	 * @param deleteFlag
	 */
	public static int updateDeleteFlag(long catId, int deleteFlag) {
		// The map keys must match the parameter names used by Category.updateDeleteFlag.
		HashMap map = new HashMap();
		map.put("catId", new Long(catId));
		map.put("deleteFlag", new Integer(deleteFlag));
		int result = 0;
		try {
			result = sqlMap.update("Category.updateDeleteFlag", map);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 更新栏目数据
	 * 
	 * @param bean
	 */
	public static int update(CategoryBasicInfo bean) {
		int result = 0;
		try {
			// Which columns change is decided by Category.update from the bean's properties. The
			// method returns the row count, or 0 on failure.
			result = sqlMap.update("Category.update", bean);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 根据catId查询cms_category中的栏目数据
	 * 
	 * @param catId
	 */
	public static CategoryBasicInfo selectByCatId(long catId) {
		CategoryBasicInfo info = null;
		try {
			// Returns null both when no row matches and when the query fails, so a caller cannot
			// tell the two cases apart.
			info = (CategoryBasicInfo) sqlMap.queryForObject(
					"Category.selectByCatId", new Long(catId));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 根据catName查询CategoryBasicInfo对象
	 * 
	 * @param catName
	 */
	public static CategoryBasicInfo selectByCatName(String catName) {
		CategoryBasicInfo info = null;
		try {
			info = (CategoryBasicInfo) sqlMap.queryForObject(
					"Category.selectByCatName", catName);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 负责查找数据库中是否存在指定的catName数据,如果存在返回true,否则返回false
	 */
	public static boolean checkDuplicateCatName(String catName) {
		Integer count = null;
		try {
			count = (Integer) sqlMap.queryForObject("Category.checkCatName",
					catName);
		} catch (SQLException e) {
			e.printStackTrace();
			count = null;
		}
		// Only an explicit count of 0 gives false. A failed query or a null count gives true, so
		// an error makes the name look taken. For example, a count of 2 gives true and a count of
		// 0 gives false.
		if (count != null && count.intValue() == 0)
			return false;
		else
			return true;
	}

	/**
	 * 返回栏目树中的树节点和栏目信息的Bean对象,siteName为空时查询全部站点
	 */
	public static DefaultCategoryNode[] selectCategoryTree(String siteName) {
		List list = null;
		try {
			// A null, empty or all-blank siteName such as "  " queries the tree for all sites; any
			// other value filters by that site.
			if (siteName != null && !siteName.trim().equals(""))
				list = sqlMap.queryForList(
						"Category.selectCategoryTreeBySiteName", siteName);
			else
				list = sqlMap.queryForList("Category.selectCategoryTree");
		} catch (SQLException e) {
			e.printStackTrace();
			list = null;
		}
		// A failed query gives a zero-length array here. An empty list also ends in a zero-length
		// array, because the loop below never runs.
		if (list == null)
			return new DefaultCategoryNode[0];
		int size = list.size();
		DefaultCategoryNode[] container = new DefaultCategoryNode[size];
		for (int i = 0; i < size; i++) {
			// Each row comes back as a map keyed by upper-case column names, so every value is
			// fetched by name and cast.
			HashMap map = (HashMap) list.get(i);
			CategoryTreeMap tmpTreeBean = new CategoryTreeMap();
			Object tmpObj = null;
			tmpObj = map.get("NODE_ID");
			// Numeric tree columns that come back null become 0, just as in
			// CategoryTreeMapController.
			if (tmpObj == null)
				tmpObj = new Long(0);
			tmpTreeBean.setNodeId(((Number) tmpObj).longValue());
			tmpObj = map.get("PARENT_ID");
			if (tmpObj == null)
				tmpObj = new Long(0);
			tmpTreeBean.setParentId(((Number) tmpObj).longValue());
			tmpObj = map.get("ROOT_ID");
			if (tmpObj == null)
				tmpObj = new Long(0);
			tmpTreeBean.setRootId(((Number) tmpObj).longValue());
			tmpObj = map.get("ORDER_NUM");
			if (tmpObj == null)
				tmpObj = new Integer(0);
			tmpTreeBean.setOrderNum(((Number) tmpObj).intValue());

			CategoryBasicInfo tmpCateBean = new CategoryBasicInfo();
			tmpObj = map.get("CAT_ID");
			if (tmpObj == null)
				tmpObj = new Long(0);
			tmpCateBean.setCatId(((Number) tmpObj).longValue());
      // String columns are copied as they are and may stay null.
      tmpObj = map.get("CAT_NAME");
      tmpCateBean.setCatName((String) tmpObj);
      tmpObj = map.get("DISPLAY_NAME");
      tmpCateBean.setDisplayName((String) tmpObj);
			tmpObj = map.get("CAT_DESC");
			tmpCateBean.setCatDesc((String) tmpObj);
			tmpObj = map.get("CAT_PICTURE");
			if (tmpObj == null)
				tmpObj = new Integer(0);
			tmpCateBean.setCatPicture(((Number) tmpObj).intValue());
			tmpObj = map.get("CAT_SOURCE");
			tmpCateBean.setCatSource((String) tmpObj);
			tmpObj = map.get("DELETE_FLAG");
			// A missing DELETE_FLAG is treated as CategoryBasicInfo.NORMAL_FLAG rather than 0.
			if (tmpObj == null)
				tmpObj = new Integer(CategoryBasicInfo.NORMAL_FLAG);
			tmpCateBean.setDeleteFlag(((Number) tmpObj).intValue());
			tmpObj = map.get("SITE_NAME");
			tmpCateBean.setSiteName((String) tmpObj);
			// Each node pairs the category data with its tree position, both taken from the same
			// row.
			container[i] = new DefaultCategoryNode(tmpCateBean, tmpTreeBean);
		}
		return container;
	}

	/**
	 * 向cms_category_tree表中添加一条记录
	 * 
	 * @param treeMap
	 * @return 成功返回该对象，失败返回空
	 */
	public static CategoryTreeMap insert(CategoryTreeMap treeMap) {
		// A null argument returns null without touching the database. A non-null argument is
		// returned itself, not a copy, when at least one row was written.
		if (treeMap != null) {
			int result = 0;
			try {
				result = sqlMap.update("Category.insertTreeMap", treeMap);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (result > 0)
				return treeMap;
		}
		return null;
	}

	/**
	 * 向cms_category_tree表中添加一条记录
	 * 
	 * @param nodeId
	 * @param parentId
	 * @param rootId
	 * @param orderNum
	 * @return 成功返回该对象，失败返回空
	 */
	public static CategoryTreeMap insert(long nodeId, long parentId,
			long rootId, int orderNum) {
		// Wraps the four values in a bean and reuses the bean overload, so both overloads follow
		// the same success and failure rules.
		CategoryTreeMap treeMap = new CategoryTreeMap(nodeId, parentId, rootId,
				orderNum);
		return insert(treeMap);
	}

	/**
	 * 根据nodeId删除cms_category_tree表中的数据,返回删除数据的行数
	 * 
	 * @param nodeId
	 */
	public static int deleteByNodeId(long nodeId) {
		int result = 0;
		try {
			result = sqlMap.delete("Category.deleteByNodeId", new Long(nodeId));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 根据parentId删除cms_category_tree表中的数据,返回删除数据的行数
	 * 
	 * @param nodeId 父节点id
	 */
	public static int deleteByParentId(long nodeId) {
		int result = 0;
		try {
			// The argument is passed as the single parameter of Category.deleteByParentId.
			result = sqlMap.delete("Category.deleteByParentId", new Long(
					nodeId));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 根据nodeId和parentId删除cms_category_tree表中的数据,返回删除数据的行数
	 * 
	 * @param nodeId
	 * @param parentId
	 */
	public static int delete(long nodeId, long parentId) {
		HashMap map = new HashMap();
		// The keys nodeId and parentId must match the parameter names in
		// Category.deleteByNodeIdAndParentId.
		map.put("nodeId", new Long(nodeId));
		map.put("parentId", new Long(parentId));
		int result = 0;
		try {
			result = sqlMap.delete("Category.deleteByNodeIdAndParentId", map);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static int updateOrderNum(long nodeId, int orderNum) {
		HashMap map = new HashMap();
		map.put("nodeId", new Long(nodeId));
		// The node id and its new position are bound by name. The method returns the row count, or
		// 0 on failure.
		map.put("orderNum", new Integer(orderNum));
		int result = 0;
		try {
			result = sqlMap.update("Category.updateOrderNum", map);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 根据nodeId查询cms_category_tree表中的数据,返回满足查询条件的结果集<br>
	 * 如果为0条记录,返回一个空数组
	 * 
	 * @param nodeId
	 */
	public static CategoryTreeMap[] selectByNodeId(long nodeId) {
		List list = null;
		try {
			list = sqlMap.queryForList("Category.selectByNodeId",
					new Long(nodeId));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// The list is copied into a typed array of its own size, so the mapped statement must
		// return CategoryTreeMap objects. A null list from a failed query and an empty list both
		// give a zero-length array.
		if (list != null && list.size() > 0) {
			CategoryTreeMap[] mapArray = new CategoryTreeMap[list.size()];
			return (CategoryTreeMap[]) list.toArray(mapArray);
		}
		return new CategoryTreeMap[0];
	}

	/**
	 * 根据parentId查询cms_category_tree表中的数据,无记录时返回一个空数组
	 * 
	 * @param parentId
	 */
	public static CategoryTreeMap[] selectByParentId(long parentId) {
		List list = null;
		try {
			list = sqlMap.queryForList("Category.selectByParentId",
					new Long(parentId));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Same conversion as selectByNodeId, keyed by the parent id.
		if (list != null && list.size() > 0) {
			CategoryTreeMap[] mapArray = new CategoryTreeMap[list.size()];
			return (CategoryTreeMap[]) list.toArray(mapArray);
		}
		return new CategoryTreeMap[0];
	}

	/**
	 * 根据rootId查询cms_category_tree表中的数据,无记录时返回一个空数组
	 * 
	 * @param rootId
	 */
	public static CategoryTreeMap[] selectByRootId(long rootId) {
		List list = null;
		try {
			list = sqlMap.queryForList("Category.selectByRootId",
					new Long(rootId));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Same conversion as selectByNodeId, keyed by the root id.
		if (list != null && list.size() > 0) {
			CategoryTreeMap[] mapArray = new CategoryTreeMap[list.size()];
			return (CategoryTreeMap[]) list.toArray(mapArray);
		}
		return new CategoryTreeMap[0];
	}
	public static void main(String[] args)throws SQLException {
		// Fetches one id from ObjectIdFactory for the key given and prints it.
		long catId = ObjectIdFactory.getObjectId("xxx");
		System.out.println(catId);
	}
}
