/*
 * Keeps the links between documents and categories in a mapping table through the
 * "DocCategoryMap.*" statements. update replaces a document's links by deleting all of its rows
 * and then inserting one row per category, while insert only adds rows. Negative category ids are
 * skipped. SQL errors are printed to standard error and reported as false or -1.
 */
package com.zaldavan.cms.document.dao;

import com.zaldavan.cms.document.Document;
import com.zaldavan.persistence.ibatis.SqlMapConfig;
import com.ibatis.sqlmap.client.SqlMapClient;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class IbatisDocCategoryDAO {

    private static SqlMapClient sqlMap = null;

    static {
        sqlMap = SqlMapConfig.getSqlMapInstance("cms");
    }

    /**
     * Inserts one link for each non-negative category of the document. A null category array
     * returns true with nothing written.
     */
    public static boolean insert(Document doc) {
        long[] docCats = doc.getCategories();
        boolean success = true;
        int len = 0;

        if (docCats != null) {
            len = docCats.length;
        }

        for (int i = 0; i < len; i++) {
            long catId = docCats[i];

            if (catId < 0) {
                continue;
            }

            try {
                // The &= makes any failed or throwing insert turn the result false while the
                // remaining categories are still inserted.
                success &= insert(doc.getId(), catId);
            } catch (Throwable e) {
                success = false;
            }
        }

        return success;
    }

    public static boolean update(Document doc) {
        long[] docCats = doc.getCategories();
        boolean success = true;
        int len = 0;

        if (docCats != null) {
            len = docCats.length;
        }

        try {
            // Existing links are removed first. If that delete reports -1, nothing is inserted and
            // false is returned, while deleting zero rows is fine.
            if (delete(doc.getId()) < 0) return false;
        } catch (Throwable e) {
            return false;
        }

        for (int i = 0; i < len; i++) {
            long catId = docCats[i];

            if (catId < 0) {
                continue;
            }

            try {
                success &= insert(doc.getId(), catId);
            } catch (Throwable e) {
                success = false;
            }
        }

        return success;
    }

    /**
     * True only when the insert reports at least one row. An SQLException leaves result at 0 and
     * so gives false.
     */
    public static boolean insert(long docId, long catId) {
        HashMap params = new HashMap();
        params.put("docId", new Long(docId));
        params.put("catId", new Long(catId));

        int result = 0;

        try {
            result = sqlMap.update("DocCategoryMap.insert", params);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (result > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the number of links removed, or -1 on SQLException.
     */
    public static int delete(long docId, long catId) {
        HashMap params = new HashMap();
        params.put("docId", new Long(docId));
        params.put("catId", new Long(catId));

        int result = 0;

        try {
            result = sqlMap.delete("DocCategoryMap.delete", params);
        } catch (SQLException e) {
            e.printStackTrace();
            result = -1;
        }

        return result;
    }

    public static int delete(long docId) {
        int result = 0;

        try {
            result = sqlMap.delete("DocCategoryMap.deleteByDocId",
                    new Long(docId));
        } catch (SQLException e) {
            e.printStackTrace();
            result = -1;
        }

        return result;
    }

    /**
     * Same result as getCatIdFromMap.
     */
    public static long[] getDocCategories(long docId) {
        return getCatIdFromMap(docId);
    }

    /**
     * Each returned row must be a Long category id. A failed query leaves list null, which gives
     * an empty array.
     */
    public static long[] getCatIdFromMap(long docId) {
        List list = null;

        try {
            list = sqlMap.queryForList("DocCategoryMap.getCatIdFromMap",
                    new Long(docId));
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (list == null) {
            return new long[0];
        }

        int size = list.size();

        long[] ids = new long[size];

        for (int i = 0; i < size; i++) {
            ids[i] = ((Long) list.get(i)).longValue();
        }

        return ids;
    }
}
