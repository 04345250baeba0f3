/*
 * Turns a document's attributes into insert statements. AttrHelper.getAttrGroup supplies the
 * attributes grouped by table name. The single-valued attributes in a group become one row, with
 * doc_id appended last. Each multi-valued attribute becomes one insert per list element in its own
 * table via getMultiValueAttrInsertSQL, which DocUpdateDQLParser also reuses.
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

class DocCreateDQLParser extends DocumentDQLParser
{


    protected DocCreateDQLParser() {
    }

    /**
     * 获取insert语句
     */
    String[] parse(Document doc)
    {
        List list = new ArrayList();
        // A null grouping means there is nothing to insert, so an empty array is returned.
        Map ref = AttrHelper.getAttrGroup(doc);
        if (ref == null) return new String[0];
        Iterator it = ref.keySet().iterator();
        while (it.hasNext()) {
            String tableName = (String) it.next();
            ArrayList attrList = (ArrayList) ref.get(tableName);
            int len = 0;
            if (attrList != null) len = attrList.size();
            // Tables with no attributes are skipped, so no empty column list is produced.
            if (len == 0) continue;
            StringBuffer sql = new StringBuffer("insert into ").append(tableName).append(" (");
            StringBuffer sqlField = new StringBuffer();
            StringBuffer sqlValue = new StringBuffer();
            boolean isMulti = false;
            for (int i = 0; i < len; i++) {
                DocAttribute attr = (DocAttribute) attrList.get(i);
                // Multi-valued rows are added to the result at once, ahead of this table's
                // single-valued row.
                if (attr.isMulti()) {
                    list.addAll(getMultiValueAttrInsertSQL(doc, attr));
                    isMulti = true;
                } else {
                    String colName = attr.getColName();
                    Object colValue = AttrHelper.value2SQL(attr);
                    sqlField.append(colName);
                    sqlValue.append(colValue);
                    sqlField.append(",");
                    sqlValue.append(",");
                }
            }
            // Once any attribute in the group is multi-valued, no single-valued row is emitted for
            // this table.
            if (!isMulti) {
                // doc_id goes last, which uses up the comma left after the final column. Example:
                // table T with columns a and b and doc id 100 gives "insert into T (a,b,doc_id)
                // values (va,vb,100)", where va and vb are the text returned by value2SQL.
                sqlField.append("doc_id");
                sqlValue.append(doc.getId());
                sql.append(sqlField);
                sql.append(") ");
                sql.append("values (");
                sql.append(sqlValue);
                sql.append(")");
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
     * 获取多值属性doc 插入语句
     */
    protected static ArrayList getMultiValueAttrInsertSQL(Document doc, DocAttribute attr) {
        ArrayList sqls = new ArrayList();
        //1.关系表名称
        Object colValue = attr.getValue();
        String tableName = attr.getTableName();
        //2.关系表的关换字段
        String colName = attr.getColName();
        //3.关系表属性字段
        List list = (List) colValue;
        // The value must be a List, or the cast above throws; a null list produces no statements.
        int len = 0;
        if (list != null) len = list.size();
        for (int i = 0; i < len; i++) {
            // Each element is wrapped in a fresh DocAttribute with the parent's name and column
            // type, so value2SQL formats it like a single value.
            DocAttribute docAttr = new DocAttribute(attr.getName(),
                    list.get(i),
                    attr.getColType(),
                    attr.isMulti());
            Object _colValue = AttrHelper.value2SQL(docAttr);
            StringBuffer sql = new StringBuffer("insert into ").append(tableName).append(" (");
            StringBuffer sqlField = new StringBuffer("doc_id,");
            // Example: values [5, 9] for doc 100 give two inserts of the form "(doc_id,col) values
            // (100,x)", where x is the formatted element.
            StringBuffer sqlValue = new StringBuffer(String.valueOf(doc.getId()) + ",");
            sqlField.append(colName);
            sqlValue.append(_colValue);
            sql.append(sqlField);
            sql.append(") ");
            sql.append("values (");
            sql.append(sqlValue);
            sql.append(")");
            sqls.add(sql.toString());
            //log
            log.debug("---->获取动态SQL[多值属性]:" + sql.toString());
        }

        return sqls;
    }


}
