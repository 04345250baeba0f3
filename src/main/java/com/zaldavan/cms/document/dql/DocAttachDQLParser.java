/*
 * Builds insert statements that record attachment metadata in the single-attribute document table;
 * the SQL is returned as text and not executed here. Each attachment with a positive id becomes
 * one row keyed by that id. Name, title and description are written as quoted, escaped strings,
 * and the state, deletion and type columns get fixed values. parserDoc walks a document's
 * attachment array, while parserAttach handles one attachment and omits the doc_type column.
 */
package com.zaldavan.cms.document.dql;

import com.zaldavan.cms.document.DBDocument;
import com.zaldavan.cms.document.DocAttachment;
import com.zaldavan.cms.document.Document;
import com.zaldavan.cms.document.util.AttrHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * 类名: DocAttachDQLParser
 * 描述: 附件DQL解析
 */

public class DocAttachDQLParser extends DocumentDQLParser
{

    /**
     * Protected so only the package and subclasses create it; DocumentDQLParser holds the instance
     * used by getAttachSQL.
     */
    protected DocAttachDQLParser() {
    }

    /**
     * 返回附件通用属性的insertSQL, 这些属性存储在SingleTable
     */
    public String[] parserDoc(Document doc) {

        // 该操作尚未支持事务操作

        List list = new ArrayList();
        DocAttachment[] docAttachs = doc.getAttachments();
        int len = 0;
        // A null attachment array is treated as empty, giving a zero-length result.
        if (docAttachs != null) len = docAttachs.length;
        for (int i = 0; i < len; i++) {
            DocAttachment docAttach = docAttachs[i];
            if (docAttach == null) {
                // 如果附件为空，不进行操作
                continue;
            } else {
                // 获取附件父id值
                long id = docAttach.getId();
                // Attachments with an id of 0 or below produce no statement.
                if (id > 0) {
                    // Fixed markers are written into every row: state -1 and doc_type -1, with
                    // is_delete 0 further down.
                    int state = -1;
                    int doc_type = -1;

                    StringBuffer sql = new StringBuffer("insert into ").append(DBDocument.CMS_DOC_SINGLE_ATTR_TABLENAME)
                            .append(" (");
                    StringBuffer sqlField = new StringBuffer("doc_id,");
                    // The attachment's own id fills doc_id. Example: id 42 starts the values list
                    // as "42,".
                    StringBuffer sqlValue = new StringBuffer(String.valueOf(id) + ",");
                    sqlField.append("title,");
                    // Name goes to title, title to subtitle and description to base_brief. Each is
                    // wrapped in quotes after escaping, so a name a'b is written as 'a''b'.
                    sqlValue.append("'").append(escape(docAttach.getName())).append("',");
                    sqlField.append("subtitle,");
                    sqlValue.append("'").append(escape(docAttach.getTitle())).append("',");
                    sqlField.append("base_brief,");
                    sqlValue.append("'").append(escape(docAttach.getDesc())).append("',");
                    sqlField.append("state,");
                    sqlValue.append(String.valueOf(state) + ",");
                    sqlField.append("is_delete,");
                    sqlValue.append("0,");
                    sqlField.append("doc_type,");
                    sqlValue.append(String.valueOf(doc_type) + ",");
                    sqlField.append("upload_date");
                    // The text from AttrHelper.toChar is appended without quotes and without a
                    // trailing comma, because upload_date is the last column.
                    sqlValue.append(AttrHelper.toChar(new Date())); // 获得系统当前时间
                    sql.append(sqlField);
                    sql.append(") ");
                    sql.append("values (");
                    sql.append(sqlValue);
                    sql.append(")");
                    list.add(sql.toString());

                    //log
                    log.debug("---->获取动态SQL[附件属性]:" + sql.toString());

                }

            }
        }

        // One statement per qualifying attachment, in array order.
        String[] sqls = new String[list.size()];
        new Vector(list).copyInto(sqls);
        return sqls;
    }

    public String[] parserAttach(DocAttachment docAttach) {

        // 该操作尚未支持事务操作
        List list = new ArrayList();
        // A null attachment produces an empty array.
        if (docAttach == null) {
            // 如果附件为空，不进行操作
        } else {
            // 获取附件父id值
            long id = docAttach.getId();
            if (id > 0) {
                int state = -1;
                StringBuffer sql = new StringBuffer("insert into ").append(DBDocument.CMS_DOC_SINGLE_ATTR_TABLENAME)
                        .append(" (");
                StringBuffer sqlField = new StringBuffer("doc_id,");
                StringBuffer sqlValue = new StringBuffer(String.valueOf(id) + ",");
                sqlField.append("title,");
                sqlValue.append("'").append(escape(docAttach.getName())).append("',");
                sqlField.append("subtitle,");
                sqlValue.append("'").append(escape(docAttach.getTitle())).append("',");
                sqlField.append("base_brief,");
                sqlValue.append("'").append(escape(docAttach.getDesc())).append("',");

                sqlField.append("state,");
                sqlValue.append(String.valueOf(state) + ",");
                sqlField.append("is_delete,");
                sqlValue.append("0,");

                // This path writes no doc_type column, unlike parserDoc.
                sqlField.append("upload_date");
                sqlValue.append(AttrHelper.toChar(new Date())); // 获得系统当前时间
                sql.append(sqlField);
                sql.append(") ");
                sql.append("values (");
                sql.append(sqlValue);
                sql.append(")");
                list.add(sql.toString());

                //log
                log.debug("---->获取动态SQL[附件属性]:" + sql.toString());

            }
        }
        String[] sqls = new String[list.size()];
        new Vector(list).copyInto(sqls);
        return sqls;

    }

    // 转义SQL字符串常量中的单引号, null 记为空串
    private static String escape(Object value) {
        // Example: O'Neil becomes O''Neil. Callers add the surrounding quotes, so a null value
        // ends up as ''.
        return value == null ? "" : String.valueOf(value).replace("'", "''");
    }
}
