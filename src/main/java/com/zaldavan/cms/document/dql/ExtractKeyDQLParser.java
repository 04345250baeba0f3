/*
 * Turns an ExtractKey's DQL expression into SQL over the single-attribute document table, in three
 * forms: a full query, a TOP query that continues below a given mixfield value, and a TOP query
 * for a numbered page. Each form runs the attribute translator, writes its result back into the
 * key, and then runs the category translator. Only the full form adds the idx prefix and the sort
 * translator. Results are cached per form in static maps, keyed by a clone of the key taken before
 * its expression is overwritten, and clearExtractKeyHistory empties all three maps.
 */
package com.zaldavan.cms.document.dql;

import com.zaldavan.attr.Attr;
import com.zaldavan.attr.impl.DefaultAttr;
import com.zaldavan.cms.document.DBDocument;
import com.zaldavan.cms.document.util.AttrHelper;
import com.zaldavan.log.Logger;

import java.util.Hashtable;
import java.util.Map;

public class ExtractKeyDQLParser implements DQLParser
{

    private static Logger log = Logger.getLogger("cms");
    /**
     * Translator singletons are applied in a fixed order: attributes, then categories, then
     * sorting, which only the full form uses.
     */
    private static final ExtractKeyFactor attrFactor = ExtractKeyAttr.translator;
    private static final ExtractKeyFactor catFactor = ExtractKeyCategory.translator;
    private static final ExtractKeyFactor sortFactor = ExtractKeySort.translator;
    /**
     * This is the one instance handed out by getInstance; the private constructor prevents others,
     * and every call shares the static caches.
     */
    private static final DQLParser parser = new ExtractKeyDQLParser();

    private ExtractKeyDQLParser()
    {

    }

    // Caches of already translated expressions, one per parse form, keyed by a clone of the ExtractKey
    private static Map history = new Hashtable();
    /**
     * Holds the select list plus the from/where fragment, without TOP or the mixfield condition,
     * because those change per call.
     */
    private static Map mixfieldHistory = new Hashtable();
    /**
     * Holds only the from/where fragment, because the paging subquery reuses it with its own
     * select list.
     */
    private static Map pageHistory = new Hashtable();

    public static DQLParser getInstance()
    {
        return parser;
    }

    /**
     * Returns a one-element array holding the full SQL, and a cache hit returns the stored string
     * without translating again. For example, idx null, what "id", translated condition X and no
     * sort attributes give "select doc_id from <table> t where X".
     */
    public String[] parse(Object obj)
    {

        ExtractKey exKey = null;
        String dql = "";
        String idx = "";
        String what = "";
        String sqlExpress = "";
        String sqlSort = "";

        ExtractKey _exKey = null;
        try
        {
            // A non-ExtractKey argument is caught here and answered with a one-element array
            // holding null instead of an exception.
            exKey = (ExtractKey) obj;
        } catch (Exception ex)
        {
            log.error("解析对象不是ExtractKey实例:!instanceof ExtractKey");
            return new String[1];
        }
        try
        {
            // The clone is taken before setExpression below overwrites the expression, so the
            // cache key keeps the original DQL; a failed clone is only logged.
            _exKey = (ExtractKey) exKey.clone();
        } catch (Exception ex)
        {
            log.error(ex);
        }
        Object value = history.get(_exKey);
        if (value != null)
        {
            log.info("-->表达式发现历史记录,直接返回SQL  - "+value);
            return new String[]{String.valueOf(value)};
        }

        {
            long t1 = System.currentTimeMillis();

            dql = exKey.getExpression();
            log.debug("-->表达式解析开始:" + dql);

            idx = exKey.getIdx();
            what = exKey.getWhat();

            long t10 = System.currentTimeMillis();
            sqlExpress = attrFactor.transfer(exKey);
            long t11 = System.currentTimeMillis();
            log.debug("--->解析属性耗时(ms) " + (t11 - t10));

            // The attribute result must be stored in the key before the category step, since that
            // translator receives only the key; this also leaves the caller's key altered.
            exKey.setExpression(sqlExpress);
            sqlExpress = catFactor.transfer(exKey);
            long t12 = System.currentTimeMillis();
            log.debug("--->解析分类耗时(ms) " + (t12 - t11));


            // The sort clause is an empty string when the key's sort attributes and modes are
            // missing or do not pair up.
            sqlSort = sortFactor.transfer(exKey);

            {
                StringBuffer buff = new StringBuffer();
                buff.append("select ");
                // idx, when present, goes verbatim between select and the column list.
                if (idx != null)
                {
                    buff.append(idx + " ");
                }
                buff.append(sqlWhat(what))
                    .append(
                        " from "
                            + DBDocument.CMS_DOC_SINGLE_ATTR_TABLENAME
                            + " t where " + sqlExpress)
                    .append(sqlSort);
                sqlExpress = buff.toString();

            }

            // Only the finished SQL is stored, and the map keeps growing with each distinct key
            // until clearExtractKeyHistory runs.
            history.put(_exKey, sqlExpress);

            long t2 = System.currentTimeMillis();
            log.info("-->sql解析完成[耗时 " + (t2 - t1) + "ms]:" + sqlExpress);

            return new String[]{sqlExpress};

        }

    }


    /**
     * Builds a TOP query whose rows all have mixfield below the given value, always ordered by
     * mixfield descending; idx and sort attributes are ignored here. For example, count 10 and
     * mixfield "abc" give "select top 10 <what> from <table> t where X and mixfield < 'abc'  order
     * by mixfield desc ".
     */
    public String[] parse(Object obj, int count, String mixfield)
    {

        ExtractKey exKey = null;
        String dql = "";
        String what = "";
        String sql = "";
        String sqlTemp = "";
        long t1 = System.currentTimeMillis();

        ExtractKey _exKey = null;
        try
        {
            exKey = (ExtractKey) obj;
        } catch (Exception ex)
        {
            log.error("解析对象不是ExtractKey实例:!instanceof ExtractKey");
            return new String[1];
        }
        try
        {
            _exKey = (ExtractKey) exKey.clone();
        } catch (Exception ex)
        {
            log.error(ex);
        }
        // A hit supplies only the cached middle fragment, so the TOP count and the mixfield
        // condition are still rebuilt for this call.
        Object value = mixfieldHistory.get(_exKey);
        if (value != null)
        {
            log.info("-->表达式发现历史记录,直接返回SQL中段  - "+value);
            sqlTemp = String.valueOf(value);
        }else
        {

            {

                dql = exKey.getExpression();
                log.debug("-->表达式解析开始:" + dql);

                what = exKey.getWhat();

                long t10 = System.currentTimeMillis();
                sql = attrFactor.transfer(exKey);
                long t11 = System.currentTimeMillis();
                log.debug("--->解析属性耗时(ms) " + (t11 - t10));

                exKey.setExpression(sql);
                sql = catFactor.transfer(exKey);
                long t12 = System.currentTimeMillis();
                log.debug("--->解析分类耗时(ms) " + (t12 - t11));

                StringBuffer buff = new StringBuffer();
                buff.append(sqlWhat(what))
                    .append(
                        " from "
                            + DBDocument.CMS_DOC_SINGLE_ATTR_TABLENAME
                            + " t where " + sql);
                sql = buff.toString();
                sqlTemp = sql;
                mixfieldHistory.put(_exKey, sqlTemp);
            }

        }

        StringBuffer buff = new StringBuffer();
        // A null or blank mixfield means no lower bound, so only the ordering is added and the
        // first rows are returned.
        if (mixfield == null || mixfield.trim().equals(""))
        {
            buff.append(" order by mixfield desc ");
        } else
        {
            // quotes are doubled so the value stays inside the SQL string literal
            buff.append(
                " and mixfield < '"
                    + mixfield.replace("'", "''")
                    + "' "
                    + " order by mixfield desc ");
        }
        // The mixfield condition is joined to the translated where text with and, so the cached
        // fragment must end in a complete condition.
        sql = "select top "
            + count
            + " "
            + sqlTemp
            + buff.toString();

        long t2 = System.currentTimeMillis();
        log.info("-->sql解析完成[耗时 " + (t2 - t1) + "ms]:" + sql);

        return new String[]{sql};

    }
    

    /**
     * Builds the SQL for page pageNo of count rows, ordered by mixfield descending. A pageNo of 1
     * or less, including 0 and negatives, gives the first page.
     */
    public String[] parse(Object obj, int count, int pageNo)
    {

        ExtractKey exKey = null;
        String dql = "";
        String what = "";
        String sql = "";
        String sqlTemp = "";
        long t1 = System.currentTimeMillis();

        ExtractKey _exKey = null;
        try
        {
            exKey = (ExtractKey) obj;
        } catch (Exception ex)
        {
            log.error("解析对象不是ExtractKey实例:!instanceof ExtractKey");
            return new String[1];
        }
        try
        {
            _exKey = (ExtractKey) exKey.clone();
        } catch (Exception ex)
        {
            log.error(ex);
        }
        // what is read before the cache lookup because the select list is not part of the cached
        // fragment and must be added on every call.
        what = exKey.getWhat();
        Object value = pageHistory.get(_exKey);
        if (value != null)
        {
            log.info("-->表达式发现历史记录,直接返回SQL中段  - "+value);
            sqlTemp = String.valueOf(value);
        }else
        {

            {

                dql = exKey.getExpression();
                log.debug("-->表达式解析开始:" + dql);
                
                long t10 = System.currentTimeMillis();
                sql = attrFactor.transfer(exKey);
                long t11 = System.currentTimeMillis();
                log.debug("--->解析属性耗时(ms) " + (t11 - t10));

                exKey.setExpression(sql);
                sql = catFactor.transfer(exKey);
                long t12 = System.currentTimeMillis();
                log.debug("--->解析分类耗时(ms) " + (t12 - t11));

                StringBuffer buff = new StringBuffer();
                buff.append(" from "+DBDocument.CMS_DOC_SINGLE_ATTR_TABLENAME + " t where " + sql);
                sqlTemp = buff.toString();
                pageHistory.put(_exKey, sqlTemp);
            }

        }

        StringBuffer buff = new StringBuffer();
        // For count 20 and pageNo 3, the subquery takes the top 40 mixfield values and their min
        // is the 40th, so the outer TOP 20 returns rows 41 to 60 when mixfield values are
        // distinct. The derived table needs its alias bb, and count * (pageNo - 1) is int
        // arithmetic.
        if (pageNo<=1)
        {
            buff.append(" order by mixfield desc ");
        } 
        else
        {
            // skip the rows of the previous pages by their smallest mixfield
            buff.append(
                " and mixfield < ( "+
                "select min(mixfield) from ( "
                    +" select top "+count * (pageNo - 1)+" mixfield " 
                    +sqlTemp
                    +" order by mixfield desc "
                    +" ) as bb "
                    +" ) "
                    +" order by mixfield desc ");
            
        }
        

        // Unlike the mixfield form, the select list is added here right after TOP, because the
        // cached fragment starts at from.
        sql = "select top "
            + count
            + " "
            + sqlWhat(what)
            + sqlTemp
            + buff.toString();

        long t2 = System.currentTimeMillis();
        log.info("-->sql解析完成[耗时 " + (t2 - t1) + "ms]:" + sql);

        return new String[]{sql};
    }

    /**
     * Maps the what setting to a select list. Null, "id" and any unrecognised value give just
     * doc_id, while "base" and "simple" append AttrHelper's column lists after doc_id.
     */
    private String sqlWhat(String what)
    {
        if (what == null)
        {
            what = "doc_id";
        } else if ("id".equals(what))
        {
            what = "doc_id";
        } else if ("base".equals(what))
        {
            what = "doc_id" + "," + AttrHelper.sqlBaseAttr();
        } else if ("simple".equals(what))
        {
            what = "doc_id" + "," + AttrHelper.sqlSimpleAttr();
        } else
        {
            what = "doc_id";
        }
        return what;
    }

    /**
     * This is the only code shown that removes cache entries, so it must run for any expression to
     * be translated afresh.
     */
    public static void clearExtractKeyHistory()
    {
        history.clear();
        mixfieldHistory.clear();
        pageHistory.clear();
    }

    /**
     * Demo that builds a key with two attributes and the "simple" select list, then calls parse
     * twice on the same key object, which the first call has already altered through
     * setExpression.
     */
    public static void main(String[] args)
    {
        String dql = null;
        dql ="attr.name.state = 1 and attr.name.upload_date >= '2006-03-01 00:00' and category.id in (10))";
        DefaultAttr da = new DefaultAttr("upload_date");
        da.setColumnName("upload_date");
        DefaultAttr da1 = new DefaultAttr("state");
        da1.setColumnName("state");
        Attr attrs[] = new Attr[]{da, da1};
        boolean[] modes = new boolean[2];
        // Only the second mode is set to true; the first stays false.
        modes[2 - 1] = true;
        ExtractKey exKey = new ExtractKey(dql, attrs, modes, "simple");
        parser.parse(exKey);
         
        parser.parse(exKey);
        

    }

}
