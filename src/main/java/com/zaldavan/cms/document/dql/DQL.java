/*
 * Static facade that turns queries and documents into SQL text. Select statements come from the
 * ExtractKey parser singleton, and only the first entry of its array is returned. Insert and
 * update statements come from the document parser singleton and are returned whole.
 */
package com.zaldavan.cms.document.dql;

import com.zaldavan.cms.document.Document;

/**
 * 描述: Document查询语言
 */
public class DQL
{

    /**
     * Private so the class is used only through its static methods.
     */
    private DQL() {
    }

    /**
     * 查出所有接口
     *
     * @param key
     * @return
     */
    public static String toSelectSQL(ExtractKey key) {
        DQLParser parser = ExtractKeyDQLParser.getInstance();
        String[] result = parser.parse(key);
        return result[0];
    }

    /**
     * 分页查询
     *
     * @param key
     * @param count
     * @param mixfield 混合属性字段名
     * @return
     */
    public static String toSelectSQL(ExtractKey key, int count, String mixfield) {
        DQLParser parser = ExtractKeyDQLParser.getInstance();
        String[] result = parser.parse(key, count, mixfield);
        return result[0];
    }

    /**
     * 分页查询
     *
     * @param key
     * @param count
     * @param pageNo
     * @return
     */
    public static String toSelectSQL(ExtractKey key, int count, int pageNo) {
        DQLParser parser = ExtractKeyDQLParser.getInstance();
        String[] result = parser.parse(key, count, pageNo);
        return result[0];
    }

    public static String[] toInsertSQL(Document doc) {
        DQLParser parser = DocumentDQLParser.getInstance();
        return parser.parse(doc);
    }

    /**
     * Runs the same call as toInsertSQL; whether updates or inserts come out depends on
     * doc.getFlag(), not on which of the two methods is used.
     */
    public static String[] toUpdateSQL(Document doc) {
        DQLParser parser = DocumentDQLParser.getInstance();
        return parser.parse(doc);
    }

}
