/*
 * Stores and loads category records through a GeneralDB handle named cmsdb, which looks up SQL
 * statements by id in a parameter-SQL file loaded once when the class initialises. Write methods
 * copy a CategoryBasicInfo into a Hashtable of string values keyed by column name, and return the
 * bean or an affected-row count. Read methods map result rows back into beans; selectCategoryTree
 * also builds a CategoryTreeMap per row and pairs the two in a DefaultCategoryNode. The handle and
 * logger are static and shared by every method, so the class must finish initialising before any
 * call can succeed.
 */
package com.zaldavan.cms.category.impl.dao;

import com.zaldavan.cms.category.impl.DefaultCategoryNode;
import com.zaldavan.log.Logger;
import com.zaldavan.sql.FuncSqlException;
import com.zaldavan.sql.GeneralDB;
import com.zaldavan.sql.SQLError;
import com.zaldavan.sql.SqlResult;
import com.zaldavan.persistence.ibatis.ObjectIdFactory;

import java.util.Hashtable;

public class CategoryBasicInfoController {
    
	/**
	 * Shared database handle, set once in the static initializer; every accessDatabase call below
	 * goes through it.
	 */
	private static GeneralDB gdb = null;
	private static Logger log = null;

    static {
    	// Falls back to the default logger if the named one cannot be obtained, so log is already
    	// set when the database step below needs it for its error messages.
    	try {
    		log = Logger.getLogger("cms.log");
    	} catch (Throwable t) {
    		log = Logger.getLogger();
    	}
	    // A failure here is logged and rethrown as SQLError; because it escapes a static
	    // initializer, the class fails to initialise and every later use of it fails too.
	    try {
	    	gdb = GeneralDB.getGDB("cmsdb");
	    	gdb.loadParamSql("com/zaldavan/cms/category/impl/dao/SQL_CategoryBasicInfoController.xml");
	    } catch(Throwable e) {
	    	log.error(new StringBuffer("Error when getGDB (").append(
	    			  "cmsdb")
	    			  .append(") in class initialize(com.zaldavan.cms.category.impl.dao.CategoryBasicInfoController).").toString());
	    	log.error(e);
	    	throw new SQLError("Error occurs during Get GDB [cmsdb].",e);
	    }
    }
    
    /**
     * Returns null for a null bean; otherwise returns the same bean with its newly assigned id.
     */
    public static CategoryBasicInfo insert(CategoryBasicInfo bean)
            throws SQLError, FuncSqlException {
        if (bean == null) {
            return null;
        }

        Hashtable params = new Hashtable(0);

        // The id is drawn and stored in the bean before the insert runs, so the bean keeps this id
        // even if the database call below throws.
        long catId = ObjectIdFactory.getObjectId("com.zaldavan.cms.category.impl.dao.CategoryBasicInfoController");
        
        bean.setCatId(catId);

        params.put("CAT_ID", String.valueOf (catId));

        String catName = bean.getCatName();
        // Null strings are left out because a Hashtable rejects null values, while the int columns
        // are always sent as decimal text, e.g. deleteFlag 0 becomes "0".
        if (catName != null) {
            params.put("CAT_NAME", catName);
        }
        String displayName = bean.getDisplayName();
        if (displayName != null) {
            params.put("DISPLAY_NAME", displayName);
        }
        String catDesc = bean.getCatDesc();
        
        if (catDesc != null) {
            params.put("CAT_DESC", catDesc);
        }
        
        int catPicture = bean.getCatPicture();
        
        params.put("CAT_PICTURE", String.valueOf(catPicture));
        
        String catSource = bean.getCatSource();
        if (catSource != null) {
            params.put("CAT_SOURCE", catSource);
        }
        
        int deleteFlag = bean.getDeleteFlag();
        
        params.put("DELETE_FLAG", String.valueOf(deleteFlag));
        String siteName = bean.getSiteName();
        if(siteName != null){
            params.put("SITE_NAME",siteName);
        }

        SqlResult result = null;
		// Errors are logged with the full parameter map; a FuncSqlException is rethrown unchanged
		// and any other Throwable is wrapped in SQLError, the same pattern every method here
		// follows except checkDuplicateCatName.
		try {
			result = gdb .accessDatabase("com.zaldavan.cms.category.impl.dao.CategoryBasicInfoController_insert",params);
		} catch (Throwable e) {
			log.error(new StringBuffer(
					"Error when access Database (").append(
					"cmsdb").append(")")
					.append(" in method insert() with paramaters[").append(
							params.toString()).append("] of class ").append(
							"com.zaldavan.cms.category.impl.dao.CategoryBasicInfoController")
					.append(".").toString());
			log.error(e);
			if(e instanceof FuncSqlException){
				throw (FuncSqlException)e;
			}else {
				throw new SQLError("Access Database Error." ,e);
			}
		}
        // The SqlResult is not inspected; success is signalled only by the absence of an
        // exception.
        return  bean;
    }

    /**
     * Runs the delete statement keyed on CAT_ID and returns the affected-row count reported by the
     * SqlResult.
     */
    public static int delete(long catId) throws SQLError, FuncSqlException {
        Hashtable params = new Hashtable();        
		params.put("CAT_ID", String.valueOf(catId));
		
		SqlResult result = null;   
		try {
	        result = gdb .accessDatabase("com.zaldavan.cms.category.impl.dao.CategoryBasicInfoController_delete",params);
		}catch (Throwable e) {
			log.error(new StringBuffer(
					"Error when access Database (").append(
					"cmsdb").append(")")
					.append(" in method delete() with paramaters[").append(
							params.toString()).append("] of class ").append(
							"com.zaldavan.cms.category.impl.dao.CategoryBasicInfoController")
					.append(".").toString());
			log.error(e);
			if(e instanceof FuncSqlException){
				throw (FuncSqlException)e;
			}else {
				throw new SQLError("Access Database Error." ,e);
			}
		}
        return result.getEffectedRowCount();
    }
    
    /**
     * Sends only CAT_ID and DELETE_FLAG, e.g. {CAT_ID="42", DELETE_FLAG="1"} for
     * CategoryBasicInfo.DELETE_FLAG, and returns the affected-row count.
     */
    public static int updateDeleteFlag(long catId, int deleteFlag) 
        throws SQLError, FuncSqlException {
        Hashtable params = new Hashtable();
        params.put("CAT_ID", String.valueOf(catId));
		params.put("DELETE_FLAG", String.valueOf(deleteFlag));
		
		SqlResult result = null;
		try {
	        result = gdb .accessDatabase("com.zaldavan.cms.category.impl.dao.CategoryBasicInfoController_updateDeleteFlag",
	                params);
		} catch (Throwable e) {
			log.error(new StringBuffer(
					"Error when access Database (").append(
					"cmsdb").append(")")
					.append(" in method updateDeleteFlag() with paramaters[").append(
							params.toString()).append("] of class ").append(
							"com.zaldavan.cms.category.impl.dao.CategoryBasicInfoController")
					.append(".").toString());
			log.error(e);
			if(e instanceof FuncSqlException){
				throw (FuncSqlException)e;
			}else {
				throw new SQLError("Access Database Error." ,e);
			}
		}
        return result.getEffectedRowCount();
    }

    /**
     * Returns 0 for a null bean without touching the database; otherwise keys the statement on the
     * bean's current catId, so a bean whose id was never set sends "0".
     */
    public static int update(CategoryBasicInfo bean) throws SQLError, FuncSqlException {
        if (bean == null) {
            return 0;
        }
        
        Hashtable params = new Hashtable();

        long catId = bean.getCatId();
        
        params.put("CAT_ID", String.valueOf (catId));

        // As in insert, null strings are omitted from the map while catPicture and deleteFlag are
        // always sent.
        String catName = bean.getCatName();
        if (catName != null) {
            params.put("CAT_NAME", catName);
        }
        String displayName = bean.getDisplayName();
        
        if (displayName != null) {
            params.put("DISPLAY_NAME", displayName);
        }
        
        String catDesc = bean.getCatDesc();

        if (catDesc != null) {
            params.put("CAT_DESC", catDesc);
        }
        
        int catPicture = bean.getCatPicture();
        params.put("CAT_PICTURE", String.valueOf(catPicture));

        String catSource = bean.getCatSource();
        if (catSource != null) {
            params.put("CAT_SOURCE", catSource);
        }

        int deleteFlag = bean.getDeleteFlag();
        params.put("DELETE_FLAG", String.valueOf(deleteFlag));

        String siteName = bean.getSiteName();
        if(siteName!=null){
            params.put("SITE_NAME",siteName);
        }
        SqlResult result = null;
		try {
			result = gdb.accessDatabase("com.zaldavan.cms.category.impl.dao.CategoryBasicInfoController_update",
			        params);
		} catch (Throwable e) {
			log.error(new StringBuffer(
					"Error when access Database (").append(
					"cmsdb").append(")")
					.append(" in method update() with paramaters[").append(
							params.toString()).append("] of class ").append(
							"com.zaldavan.cms.category.impl.dao.CategoryBasicInfoController")
					.append(".").toString());
			log.error(e);
			if(e instanceof FuncSqlException){
				throw (FuncSqlException)e;
			}else {
				throw new SQLError("Access Database Error." ,e);
			}
		}
        return result.getEffectedRowCount();
    }

    /**
     * Returns null when the query yields no rows; otherwise builds a bean from row 0 only.
     */
    public static CategoryBasicInfo selectByCatId(long catId)
            throws SQLError, FuncSqlException {
        Hashtable params = new Hashtable();
		params.put("CAT_ID", String.valueOf(catId));

		SqlResult result = null;
		try {
	        result = gdb .accessDatabase("com.zaldavan.cms.category.impl.dao.CategoryBasicInfoController_selectByCatId",
	                params);
		} catch (Throwable e) {
			log.error(new StringBuffer(
					"Error when access Database (").append(
					"cmsdb").append(")")
					.append(" in method selectByCatId() with paramaters[").append(
							params.toString()).append("] of class ").append(
							"com.zaldavan.cms.category.impl.dao.CategoryBasicInfoController")
					.append(".").toString());
			log.error(e);
			if(e instanceof FuncSqlException){
				throw (FuncSqlException)e;
			}else {
				throw new SQLError("Access Database Error." ,e);
			}
		}

        if ( (result == null) || (result.getRowCount() <= 0)) {
            return null;
        }

        int i = 0;

        CategoryBasicInfo bean = new CategoryBasicInfo();

        Object tmpObj = null;

        // Numeric columns are read through Number so any numeric driver type works; a null CAT_ID
        // or CAT_PICTURE becomes 0, and a null DELETE_FLAG becomes NORMAL_FLAG.
        tmpObj = result.getField(i, "CAT_ID");
        if (tmpObj == null) {
            tmpObj = new Long(0);
        }
        bean.setCatId(((Number) tmpObj).longValue());

        // String columns are cast directly and may stay null in the bean.
        tmpObj = result.getField(i, "CAT_NAME");
        bean.setCatName((String) tmpObj);

        tmpObj = result.getField(i, "DISPLAY_NAME");
        bean.setDisplayName((String) tmpObj);

        tmpObj = result.getField(i, "CAT_DESC");
        bean.setCatDesc((String) tmpObj);
        
        tmpObj = result.getField(i, "CAT_PICTURE");
        if (tmpObj == null) {
            tmpObj = new Integer(0);
        }
        bean.setCatPicture(((Number) tmpObj).intValue());
        
        tmpObj = result.getField(i, "CAT_SOURCE");
        bean.setCatSource((String) tmpObj);

        tmpObj = result.getField(i, "DELETE_FLAG");
        if (tmpObj == null) {
            tmpObj = new Integer(CategoryBasicInfo.NORMAL_FLAG);
        }
        bean.setDeleteFlag(((Number) tmpObj).intValue());

        tmpObj = result.getField(i, "SITE_NAME");
        bean.setSiteName((String)tmpObj);
        return bean;
    }
    
   /**
    * A null name leaves CAT_NAME out of the map entirely; if several rows match, only the first is
    * mapped, with the same defaults as selectByCatId.
    */
   public static CategoryBasicInfo selectByCatName(String catName)
            throws SQLError, FuncSqlException {
        Hashtable params = new Hashtable();
        if(catName != null){
    		params.put("CAT_NAME", catName);
        }

        SqlResult result = null;
        try {
            result = gdb.accessDatabase("com.zaldavan.cms.category.impl.dao.CategoryBasicInfoController_selectByCatName",
                    params);
        } catch (Throwable e) {
            log.error(new StringBuffer(
                    "Error when access Database (").append(
                    "cmsdb").append(")")
                    .append(" in method selectByCatName() with paramaters[").append(
                            params.toString()).append("] of class ").append(
                            "com.zaldavan.cms.category.impl.dao.CategoryBasicInfoController")
                    .append(".").toString());
            log.error(e);
            if(e instanceof FuncSqlException){
                throw (FuncSqlException)e;
            }else {
                throw new SQLError("Access Database Error." ,e);
            }
        }

        if ( (result == null) || (result.getRowCount() <= 0)) {
            return null;
        }

        int i = 0;

        CategoryBasicInfo bean = new CategoryBasicInfo();

        Object tmpObj = null;

        tmpObj = result.getField(i, "CAT_ID");
        if (tmpObj == null) {
            tmpObj = new Long(0);
        }
        bean.setCatId(((Number) tmpObj).longValue());

        tmpObj = result.getField(i, "CAT_NAME");
        bean.setCatName((String) tmpObj);

        tmpObj = result.getField(i, "DISPLAY_NAME");
        bean.setDisplayName((String) tmpObj);

        tmpObj = result.getField(i, "CAT_DESC");
        bean.setCatDesc((String) tmpObj);
        
        tmpObj = result.getField(i, "CAT_PICTURE");
        if (tmpObj == null) {
            tmpObj = new Integer(0);
        }
        bean.setCatPicture(((Number) tmpObj).intValue());
        
        tmpObj = result.getField(i, "CAT_SOURCE");
        bean.setCatSource((String) tmpObj);

        tmpObj = result.getField(i, "DELETE_FLAG");
        if (tmpObj == null) {
            tmpObj = new Integer(CategoryBasicInfo.NORMAL_FLAG);
        }
        bean.setDeleteFlag(((Number) tmpObj).intValue());

        tmpObj = result.getField(i, "SITE_NAME");
        bean.setSiteName((String)tmpObj);
        return bean;
    }
   
   /**
    * Returns false only when the count query succeeds and its first cell is 0; it returns true for
    * a nonzero count, no rows, a null cell or a failed query, e.g. count 3 gives true and count 0
    * gives false. Unlike the other methods, database errors here are logged and swallowed, which
    * leaves result null.
    */
   public static boolean checkDuplicateCatName(String catName) {
   	Hashtable params = new Hashtable();
   	if(catName != null){
			params.put("CAT_NAME", catName);
   	}

       SqlResult result = null;
		try {
		    result = gdb.accessDatabase("com.zaldavan.cms.category.impl.dao.CategoryBasicInfoController_checkCatName",
		            params);
		} catch (Throwable e) {
			log.error(new StringBuffer(
					"Error when access Database (").append(
					"cmsdb").append(")")
					.append(" in method checkCatName() with paramaters[").append(
							params.toString()).append("] of class ").append(
							"com.zaldavan.cms.category.impl.dao.CategoryBasicInfoController")
					.append(".").toString());
			log.error(e);
		}
	
		if ( (result == null) || (result.getRowCount() <= 0)) {
		    return true;
		}
		// Reads column 0 of row 0 by position, so the statement's first selected column is taken
		// as the count.
		Object tmpObj = result.getField(0,0);
		if(tmpObj == null){
			return true;	
		}
		int count = ((Number) tmpObj).intValue(); 
		if(count == 0){
			return false;				
		}else{
			return true;
		}
}
   
   /**
    * A null, empty or whitespace-only siteName, e.g. "  ", selects the unfiltered statement; any
    * other value selects the site-filtered one, and the untrimmed value is sent as SITE_NAME.
    */
   public static DefaultCategoryNode[] selectCategoryTree(String siteName){
   		Hashtable params = new Hashtable();
   		String sqlStr = "com.zaldavan.cms.category.impl.dao.CategoryBasicInfoController_selectCategoryTree";
   		if(siteName != null && !siteName.trim().equals("")){
   			sqlStr = "com.zaldavan.cms.category.impl.dao.CategoryBasicInfoController_selectCategoryTreeBySiteName";
   			params.put("SITE_NAME",siteName);
   		}
   	
		SqlResult result = null;
		try {
		    result = gdb.accessDatabase(sqlStr,
		            params);
		} catch (Throwable e) {
			log.error(new StringBuffer(
					"Error when access Database (").append(
					"cmsdb").append(")")
					.append(" in method selectByNodeId() with paramaters[").append(
							params.toString()).append("] of class ").append(
							"com.zaldavan.cms.category.impl.dao.CategoryTreeMapController")
					.append(".").toString());
			log.error(e);
			if(e instanceof FuncSqlException){
				throw (FuncSqlException)e;
			}else {
				throw new SQLError("Access Database Error." ,e);
			}
		}
	
		// No rows gives an empty array, never null.
		if ( (result == null) || (result.getRowCount() <= 0)) {
		    return new DefaultCategoryNode[0];
		}
		
		// Each row i becomes container[i], so the node order follows the row order the query
		// returns.
		DefaultCategoryNode[] container = new DefaultCategoryNode[result.getRowCount()];
		
        for(int i = 0; i < result.getRowCount() ; i++ ){
			Object tmpObj = null;
			
			CategoryTreeMap tmpTreeBean = new CategoryTreeMap();
            
            // Null NODE_ID, PARENT_ID, ROOT_ID and ORDER_NUM values default to 0.
            tmpObj = result.getField(i,"NODE_ID");
	        if (tmpObj == null) {
	            tmpObj = new Long(0);
	        }
	        tmpTreeBean.setNodeId(((Number) tmpObj).longValue());
	
	        tmpObj = result.getField(i,"PARENT_ID");
	        if (tmpObj == null) {
	            tmpObj = new Long(0);
	        }
	        tmpTreeBean.setParentId(((Number) tmpObj).longValue());
	
	        tmpObj = result.getField(i,"ROOT_ID");
	        if (tmpObj == null) {
	            tmpObj = new Long(0);
	        }
	        tmpTreeBean.setRootId(((Number) tmpObj).longValue());
	        
	        
	        tmpObj = result.getField(i,"ORDER_NUM");
	        if (tmpObj == null) {
	            tmpObj = new Integer(0);
	        }
	        tmpTreeBean.setOrderNum(((Number)tmpObj).intValue());
	        
	        // The category columns of the same row are mapped with the same defaults as
	        // selectByCatId.
	        CategoryBasicInfo tmpCateBean = new CategoryBasicInfo();

	        tmpObj = result.getField(i, "CAT_ID");
	        if (tmpObj == null) {
	            tmpObj = new Long(0);
	        }
	        tmpCateBean.setCatId(((Number) tmpObj).longValue());

	        tmpObj = result.getField(i, "CAT_NAME");
	        tmpCateBean.setCatName((String) tmpObj);

	        tmpObj = result.getField(i, "DISPLAY_NAME");
	        tmpCateBean.setDisplayName((String) tmpObj);

	        tmpObj = result.getField(i, "CAT_DESC");
	        tmpCateBean.setCatDesc((String) tmpObj);
	        
	        tmpObj = result.getField(i, "CAT_PICTURE");
	        if (tmpObj == null) {
	            tmpObj = new Integer(0);
	        }
	        tmpCateBean.setCatPicture(((Number) tmpObj).intValue());
	        
	        tmpObj = result.getField(i, "CAT_SOURCE");
	        tmpCateBean.setCatSource((String) tmpObj);

	        tmpObj = result.getField(i, "DELETE_FLAG");
	        if (tmpObj == null) {
	            tmpObj = new Integer(CategoryBasicInfo.NORMAL_FLAG);
	        }
	        tmpCateBean.setDeleteFlag(((Number) tmpObj).intValue());

	        tmpObj = result.getField(i, "SITE_NAME");
	        tmpCateBean.setSiteName((String)tmpObj);
            
            // Each node pairs the category data and tree position taken from the same row.
            container[i] =  new DefaultCategoryNode(tmpCateBean,tmpTreeBean);
        }
		return container;
   }   
    
}
