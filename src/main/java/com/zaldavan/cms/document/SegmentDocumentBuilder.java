/*
 * Runs one SQL query through DocumentDAO to load document attributes for a range, adds categories
 * when the style is simple, and wraps the resulting array in a ListSegment. build must run before
 * getDocuments, which reads the array that build fills.
 */
package com.zaldavan.cms.document;

import com.zaldavan.cms.document.dao.DocumentDAO;
import com.zaldavan.framework.model.ListData;
import com.zaldavan.framework.model.ListSegment;
import com.zaldavan.log.Logger;

public class SegmentDocumentBuilder
{

    private String sql;

    private int index;

    private int count;

    private String what;

    /**
     * Null until buildAttribute runs; buildCategory replaces it with the array the DAO returns.
     */
    private Document[] docArray;

    private static Logger log = Logger.getLogger("cms");

    @SuppressWarnings("unused")
    private SegmentDocumentBuilder()
    {
    }

    public SegmentDocumentBuilder(String sql, String what, int index, int count)
    {
        this.sql = sql;
        this.index = index;
        this.count = count;
        this.what = what;
    }

    public boolean build()
    {

        long t1 = System.currentTimeMillis();

        buildAttribute();

        long t2 = System.currentTimeMillis();
        long t3 = t2;
        // Only the simple style fetches categories; id and base keep the attribute-only array.
        if (DocumentExtractor.RETURN_RESULT_STYLE_SIMPLE.equals(what))
        {
            buildCategory();
            t3 = System.currentTimeMillis();
            log.debug(new StringBuffer("以分类渲染document集[").append(index).append(
                    " ,").append(index + count).append("],耗时 ").append(t3 - t2).
                    append(
                    " ms").toString());
        }

        log.debug(new StringBuffer("获取document集[").append(index).append(" ,").
                append(
                index + count).append("],耗时 ").append(t3 - t1).append(
                " ms:").append(
                sql).toString());

        return false;

    }

    public void buildAttribute()
    {

        docArray = DocumentDAO.extractAttribute(sql, index, count);

    }

    public void buildCategory()
    {

        try
        {
            // Any Throwable is logged and dropped, leaving the attribute-only array in place.
            docArray = DocumentDAO.extractCategoryIN(docArray);
        }
        catch (Throwable e)
        {
            log.error(e.toString());
        }

    }

    public ListData getDocuments()
    {
        ListSegment list = null;
        // A negative count, such as -1, wraps the whole array from 0 to its length.
        if (count < 0)
        {
            list = new ListSegment(docArray, 0, docArray.length);
        }
        else
        {
            list = new ListSegment(docArray, index, Integer.MAX_VALUE);
        }

        return list;

    }
}
