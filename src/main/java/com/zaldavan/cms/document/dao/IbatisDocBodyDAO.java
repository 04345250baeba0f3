/*
 * Stores and loads document body records and their binary content, one "DocBody.*" mapped
 * statement per method on the "cms" SQL map. insert assigns the document id itself from
 * ObjectIdFactory before writing, so new ids originate here and are returned to the caller. SQL
 * errors are logged and reported as null, an empty array, 0 or a negative number rather than
 * thrown.
 */
package com.zaldavan.cms.document.dao;

import com.zaldavan.cms.document.DocBody;
import com.zaldavan.log.Logger;
import com.zaldavan.persistence.ibatis.ObjectIdFactory;
import com.zaldavan.persistence.ibatis.SqlMapConfig;
import com.ibatis.sqlmap.client.SqlMapClient;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class IbatisDocBodyDAO {

    protected static SqlMapClient sqlMap = null;

    protected static Logger log = null;

    static {
        sqlMap = SqlMapConfig.getSqlMapInstance("cms");

        try {
            log = Logger.getLogger("cms");
        } catch (Throwable t) {
            log = Logger.getLogger();
        }
    }

    /**
     * Returns the CONTENT entry of the row map, or null when there is no row or the query fails.
     */
    public static byte[] selectContent(long docId) {
        byte[] content = null;

        try {
            HashMap map = (HashMap) sqlMap.queryForObject(
                    "DocBody.selectContent", new Long(docId));

            if (map != null) {
                content = (byte[]) map.get("CONTENT");
            }
        } catch (SQLException e) {
            log.error(e);
        }

        return content;
    }

    /**
     * Returns the number of rows updated. An SQLException leaves the result at 0, unlike update
     * and delete, which return -1.
     */
    public static int updateContent(long docId, byte[] content) {
        HashMap map = new HashMap();
        map.put("DOC_ID", new Long(docId));
        map.put("CONTENT", content);

        int result = 0;

        try {
            result = sqlMap.update("DocBody.updateContent", map);
        } catch (SQLException e) {
            log.error(e);
        }

        return result;
    }

    /**
     * Sets a fresh id from the "com.zaldavan.cms.document" sequence on the bean before the insert,
     * so the statement writes that id. Returns the id on success and -2 for a null bean or an
     * SQLException. A result of 0 rows still counts as success, and the bean keeps the new id even
     * when the insert fails.
     */
    public static long insert(DocBody bean) {
        if (bean == null) return -2;

        long docId = ObjectIdFactory.getObjectId("com.zaldavan.cms.document");
        bean.setDocId(docId);

        int result = 0;

        try {
            result = sqlMap.update("DocBody.insert", bean);
        } catch (SQLException t) {
            log.error(t);
            result = -1;
        }

        if (result >= 0) {
            return docId;
        } else {
            return -2;
        }
    }

    /**
     * Returns the changed-row count, 0 for a null bean and -1 on SQLException.
     */
    public static int update(DocBody bean) {
        if (bean == null) return 0;

        int result = 0;

        try {
            result = sqlMap.update("DocBody.update", bean);
        } catch (SQLException t) {
            log.error(t);
            result = -1;
        }

        return result;
    }

    /**
     * Returns the deleted-row count, 0 for a non-positive id and -1 on SQLException.
     */
    public static int delete(long docId) {
        if (docId <= 0) return 0;

        int result = 0;

        try {
            result = sqlMap.delete("DocBody.delete", new Long(docId));
        } catch (SQLException t) {
            log.error(t);
            result = -1;
        }

        return result;
    }

    /**
     * Deletes every body whose parent is parentId, with the same return codes as delete.
     */
    public static int deleteByParentId(long parentId) {
        if (parentId <= 0) return 0;

        int result = 0;

        try {
            result = sqlMap.delete("DocBody.deleteByParentId",
                    new Long(parentId));
        } catch (SQLException t) {
            log.error(t);
            result = -1;
        }

        return result;
    }

    public static DocBody getDocBody(long docId) {
        DocBody result = null;

        try {
            result = (DocBody) sqlMap.queryForObject("DocBody.getDocBody",
                    new Long(docId));
        } catch (SQLException t) {
            log.error(t);
        }

        return result;
    }

    /**
     * Returns an empty array, never null, when the query fails or finds nothing.
     */
    public static DocBody[] getDocBodyByParent(long parentId) {
        List list = null;

        try {
            list = sqlMap.queryForList("DocBody.getDocBodyByParent", new Long(
                    parentId));
        } catch (SQLException e) {
            log.error(e);
        }

        int size = 0;

        if (list != null) {
            size = list.size();
        }

        if (size <= 0) {
            return new DocBody[0];
        }

        DocBody[] result = new DocBody[size];
        result = (DocBody[]) list.toArray(result);

        return result;
    }
}
