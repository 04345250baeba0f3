/*
 * Turns a document's attributes into update statements, one per table of single-valued attributes,
 * keyed on doc_id. Multi-valued attributes are replaced rather than updated. A delete of all the
 * document's rows in the relation table is followed by fresh inserts from DocCreateDQLParser, so
 * the statements must run in the order returned.
 */
package com.zaldavan.cms.document.dql;

import com.zaldavan.cms.document.DocAttribute;
import com.zaldavan.cms.document.Document;
import com.zaldavan.cms.document.util.AttrHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

class DocUpdateDQLParser extends DocumentDQLParser
{

    protected DocUpdateDQLParser() {
    }

    /**
     * 获取update语句
     */
    String[] parse(Document doc)
    {
        List list = new ArrayList();
        Map ref = AttrHelper.getAttrGroup(doc);
        if (ref == null) return new String[0];
        Iterator it = ref.keySet().iterator();
        while (it.hasNext()) {
            String tableName = (String) it.next();
            ArrayList attrList = (ArrayList) ref.get(tableName);
            int len = 0;
            if (attrList != null) len = attrList.size();
            if (len == 0) continue;  // 属性为空
            StringBuffer sql = new StringBuffer("update ").append(tableName).append(" set ");
            boolean isMulti = false;
            for (int i = 0; i < len; i++) {
                DocAttribute attr = (DocAttribute) attrList.get(i);
                if (attr.isMulti()) {
                    // The delete is added before the inserts; if they ran in the reverse order, it
                    // would remove the new rows.
                    list.add(getMultiValueAttrDeleteSQL(doc, attr));
                    list.addAll(DocCreateDQLParser.getMultiValueAttrInsertSQL(doc, attr));
                    isMulti = true;
                } else {
                    String colName = attr.getColName();
                    Object colValue = AttrHelper.value2SQL(attr);
                    sql.append(colName);
                    sql.append("=");
                    sql.append(colValue);
                    sql.append(",");
                }
            }
            // As with inserts, a group that has any multi-valued attribute gets no update of its
            // single-valued columns.
            if (!isMulti) {
                // Drops the trailing comma. This is safe because a table reaching here had at
                // least one single-valued attribute. Example: "update T set a=va,b=vb where doc_id
                // = 100".
                sql = new StringBuffer(sql.substring(0, sql.length() - 1));
                sql.append(new StringBuffer(" where doc_id").append(" = ").append(doc.getId()));

                list.add(sql.toString());
                //log
                log.debug("---->获取动态SQL[单值属性]:" + sql.toString());
            }

        }
        String sqls[] = new String[list.size()];
        new Vector(list).copyInto(sqls);
        return sqls;
    }

    /**
     * 获取多值属性删除语句
     */
    protected static String getMultiValueAttrDeleteSQL(Document doc, DocAttribute attr) {
        //1.关系表名称
        String tableName = attr.getTableName();
        // Example: table R and doc 100 give "delete from R where doc_id = 100".
        StringBuffer sql = new StringBuffer()
                .append(new StringBuffer("delete from ").append(tableName))
                .append(" where doc_id")
                .append(new StringBuffer(" = ").append(doc.getId()));
        log.debug("---->获取动态SQL[多值属性]:" + sql);
        return sql.toString();

    }


}
