/*
 * Builds an ORDER BY clause from the key's sort attributes and their matching modes.
 */
package com.zaldavan.cms.document.dql;

import com.zaldavan.attr.Attr;
import com.zaldavan.attr.impl.DefaultAttr;
import com.zaldavan.log.Logger;

class ExtractKeySort implements ExtractKeyFactor
{

    private static Logger log = Logger.getLogger("cms");

    static final ExtractKeySort translator = new ExtractKeySort();

    private ExtractKeySort()
    {

    }

    /**
     * Pairs each sort attribute with the mode at the same index, where true gives asc and false
     * gives desc. Columns upload_date and state with modes [false, true] give " order by
     * upload_date desc,state asc". An empty string results when either array is null or empty, or
     * when their lengths differ.
     */
    public String transfer(ExtractKey exKey)
    {

        String sort = "";

        Attr[] attrs = exKey.getSortAttr();
        boolean[] modes = exKey.getSortMode();
        int len = attrs == null ? 0 : attrs.length;
        int _len = modes == null ? 0 : modes.length;
        if (attrs != null && len != 0 && len == _len)
        {
            for (int i = 0; i < len; i++)
            {
                // Each attribute must be a DefaultAttr, or the cast throws ClassCastException.
                sort += ((DefaultAttr) attrs[i]).getColName();
                String mode = " desc";
                if (modes[i])
                {
                    mode = " asc";
                }
                sort += mode;
                if (i != len -1)
                {
                    sort += ",";
                }
            }
            log.debug("---->获取排序条件:"+ sort);

            return " order by " + sort;
        }
        log.debug("---->排序条件无效!");
        return sort;
    }

}
