/*
 * Static entry points that turn queries into lists of documents. DQL-based overloads wrap their
 * arguments in an ExtractKey, convert it to SQL with DQL.toSelectSQL, and end in extract(sql,
 * what, index, count), which checks the rendering style, runs a SegmentDocumentBuilder and returns
 * its segment. extractID skips document building and returns only ids from DocumentDAO.
 */
package com.zaldavan.cms.document;

import com.zaldavan.attr.Attr;
import com.zaldavan.cms.document.dao.DocumentDAO;
import com.zaldavan.cms.document.dql.DQL;
import com.zaldavan.cms.document.dql.ExtractKey;
import com.zaldavan.cms.document.util.DQLHelper;
import com.zaldavan.framework.model.ListData;
import com.zaldavan.log.Logger;

public class DocumentExtractor
{

    private static Logger log = Logger.getLogger("cms");

    /**
     * 以id呈现数据标识
     */
    public final static String RETURN_RESULT_STYLE_ID = "id";

    /**
     * 以基本呈现数据标识
     */
    public final static String RETURN_RESULT_STYLE_BASE = "base";

    /**
     * 以精简呈现数据标识
     */
    public final static String RETURN_RESULT_STYLE_SIMPLE = "simple";

    /**
     * No instances; all access is static.
     */
    private DocumentExtractor()
    {
    }

    /**
     * 直接sql查询,缺省为核心属性渲染模式what="base"
     *
     * @param sql String
     * @param index int
     * @param count int
     * @throws DocumentExtractorException
     * @return ListData
     */
    public static ListData extract(String sql, int index,
            int count) throws
            DocumentExtractorException
    {

        // Defaults the rendering style to base, which loads attributes but not categories.
        return extract(sql, RETURN_RESULT_STYLE_BASE, index, count);
    }

    public static ListData extract(String sql, String what, int index,
            int count) throws
            DocumentExtractorException
    {
        // Validates the style with DQLHelper before any SQL runs.
        DQLHelper.checkWhat(what);

        // Only a warning: a count of -1 or above 50 is still passed through unchanged, so large
        // requests are not capped.
        if (count == -1 || count > 50)
        {
            log.warn("获取的最大数据量建议合乎页面数据量逻辑[1-50]");
        }

        long t1 = System.currentTimeMillis();
        log.info("---->开始执行sql---->");
        SegmentDocumentBuilder builder = new SegmentDocumentBuilder(sql, what,
                index, count);
        builder.build();
        long t2 = System.currentTimeMillis();
        log.info(new StringBuffer("---->执行sql完成,耗时").
                append(t2 - t1).append("ms.").toString());

        return builder.getDocuments();
    }

    /**
     * 按dql表达式及排序条件查询.
     *
     * @param dql String
     * @param sortAttrs Attr[]
     * @param sortModes boolean[]
     * @param index int
     * @param count int
     * @throws DocumentExtractorException
     * @return ListData
     */
    public static ListData extract(String dql, Attr[] sortAttrs,
            boolean[] sortModes,
            String what, int index, int count) throws
            DocumentExtractorException
    {
        // Delegates with no idx value.
        return extract(dql, sortAttrs, sortModes, what, null, index, count);
    }

    public static ListData extract(String dql, Attr[] sortAttrs,
            boolean[] sortModes, String what, String idx, int index, int count)
            throws
            DocumentExtractorException
    {

        ExtractKey exKey = new ExtractKey(dql, sortAttrs, sortModes, what, idx);
        return extract(exKey, index, count);
    }

    public static ListData extract(ExtractKey key, int index, int count) throws
            DocumentExtractorException
    {
        String dql = key.getExpression();
        // A null or blank expression returns null rather than an empty list, so callers must check
        // the result.
        if (dql == null || dql.trim().length() == 0)
        {
            return null;
        }
        String sql = DQL.toSelectSQL(key);
        return extract(sql, key.getWhat(), index, count);
    }

    public static ListData extract(ExtractKey key, int index, int count,
            String mixfield) throws
            DocumentExtractorException
    {
        String dql = key.getExpression();
        if (dql == null || dql.trim().length() == 0)
        {
            return null;
        }
        // Same path as the plain key overload, but count and mixfield also shape the generated
        // SQL.
        String sql = DQL.toSelectSQL(key, count, mixfield);
        return extract(sql, key.getWhat(), index, count);
    }

    public static ListData extract(ExtractKey key, int index, int count,
            int pageNo) throws
            DocumentExtractorException
    {
        String dql = key.getExpression();
        if (dql == null || dql.trim().length() == 0)
        {
            return null;
        }
        // Here count and pageNo are handed to the SQL generator, while index and count still go to
        // the builder.
        String sql = DQL.toSelectSQL(key, count, pageNo);
        return extract(sql, key.getWhat(), index, count);
    }

    public static long[] extractID(String sql)
            throws
            DocumentExtractorException
    {
        // Index 0 with count -1, which logs the size warning below.
        return extractID(sql, 0, -1);
    }

    public static long[] extractID(String sql, int index, int count)
            throws
            DocumentExtractorException
    {
        if (count == -1)
        {
            log.warn("获取的最大数据量建议合乎页面数据量逻辑");
        }
        // Unlike extract, no builder or style check is involved; the DAO returns raw ids.
        return DocumentDAO.extractDocId(sql, index, count);
    }

    public static void main(String[] args)
    {

        String dql = "doc_id in (700461,700460,700446)";
        try
        {
            int index = 0;
            int count = -1;
            ListData docs = DocumentExtractor.extract(dql,
                    DocumentExtractor.RETURN_RESULT_STYLE_SIMPLE, index, count);
            System.out.println(docs.getSize());

        }
        catch (Exception e)
        {
            log.error(e);
        }
    }
}
