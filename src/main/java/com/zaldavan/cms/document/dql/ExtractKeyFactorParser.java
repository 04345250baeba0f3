/*
 * Static string helpers that cut a DQL expression into factor cells and read their parts. bound
 * finds the index range one factor covers, getAttrName and getOper read a cell's attribute name
 * and relational operator, and getValueDQL and getValueSQL strip the left side and turn the rest
 * into bare values. Malformed input is logged and raised as a RuntimeException.
 */
package com.zaldavan.cms.document.dql;

import com.zaldavan.cms.document.util.Filter;
import com.zaldavan.log.Logger;


public class ExtractKeyFactorParser
{
    private static Logger log = Logger.getLogger("cms");

    public static final String FACTOR_CATEGORY_ID = "category.id";

    public static final String FACTOR_CATEGORY_NAME = "category.name";

    public static final String FACTOR_ATTR_NAME = "attr.name.";

    public static String OPER_EQ = "=";

    public static String OPER_IN = " in ";

    public static String OPER_LIKE = " like ";


    /**
     * Order matters: ">=" and "<=" come before ">", "<" and "=", so getOper and the regex
     * alternation in getValueDQL match the two-character form first.
     */
    public static String[] OPERS
        = {">=", ">", "<=", "<", "=", OPER_IN, OPER_LIKE};


    public static String OPER_AND = " and ";

    public static String OPER_OR = " or ";

    public static String OPER_BRACKET_L = "(";

    public static String OPER_BRACKET_R = ")";

    public static String LIMIT_SQ = "'";


    /**
     * Returns the inclusive [begin, end] of the factor's cell, searching from fromIndex. For
     * example, in "attr.name.state = 1 and x" with factor "attr.name.state", " and " starts at 19,
     * so the result is [0, 18], ending on "1".
     */
    public static int[] bound(String dql, String factor, int fromIndex)
    {
        log.debug("---->搜索["+factor+"]势力范围 - " + dql);
        int begin = -1;
        begin = dql.indexOf(factor, fromIndex);
        log.debug("------>定位起始索引["+begin+"]");
        if (begin < 0)
        {
            String err =
                "---->["
                + dql
                + "]找不到["
                + factor
                + "]";
            log.error(err);
            throw new RuntimeException(err);
        }

        int end = 0;
        int endBL = dql.indexOf(OPER_BRACKET_L, begin);
        int endBR = dql.indexOf(OPER_BRACKET_R, begin);
        int endAnd = dql.indexOf(OPER_AND, begin);
        int endOr = dql.indexOf(OPER_OR, begin);
        // The Filter.minInt result is matched against each candidate below; -1 is rejected, and a
        // value matching none of them falls back to the last index of dql.
        end = Filter.minInt(new int[]{endAnd, endOr, endBL, endBR});
        String err = "[end=" + end + "]错误!请检查表达式";
        if (end == -1)
        {
            log.error(err);
            throw new RuntimeException(err);
        }

        // " and " and " or " include their leading space, so subtracting one ends the range on the
        // character before that space.
        if(end == endAnd)
        {
            end = endAnd - 1;
            log.debug("------>发现边界and,定位结束索引["+end+"]");
        }
        else if(end == endOr)
        {
            end = endOr - 1;
            log.debug("------>发现边界or,定位结束索引["+end+"]");
        }
        else if(end == endBL)
        {
            log.debug("------>发现边界(),直接取出闭合区间");
            // When an opening bracket comes first, the range runs through the first closing
            // bracket after begin, keeping a list such as "in (10)" whole.
            end = endBR;
        }
        else if(end == endBR)
        {
            end = endBR - 1;
            log.debug("------>发现边界),定位结束索引["+end+"]");
        }
        else
        {
            end = dql.length() - 1;
            log.debug("------>发现边界$,定位结束索引["+end+"]");
        }

        log.debug("--->获取["+factor+"]的势力范围["+begin+" ,"+end+"]");
        return new int[]{begin, end};
    }


    /**
     * regex is used as a regular expression, so its dots match any character. The name, anything
     * after it and the operator with its trailing spaces are removed: "category.id in (10)" with
     * regex "category.id" leaves "(10)".
     */
    public static String getValueDQL(String cell, String regex)
    {

        String oper = "";
        for (int i = 0, len = OPERS.length; i < len; i++)
        {
            oper += OPERS[i];
            if(i != len -1)
            {
                oper += "|";
            }
        }

        // Because .* is greedy, in a cell holding several operators everything up to the last one
        // is removed.
        regex = "(" + regex + ").*(\\s)*(" + oper + ")(\\s)*";
        String value = cell.replaceAll(regex, "");
        log.debug("------>获取一个因子单元["+cell+"]"
            + "的有效DQL值["+ value + "]");

        return value;

    }


    /**
     * A bracketed list is cut to the text between the first "(" and the first ")", then split on
     * commas, trimmed and stripped of single quotes: "('a', 'b')" gives ["a", "b"] and "1" gives
     * ["1"].
     */
    public static String[] getValueSQL(String valueDQL)
    {

        int indexBL = valueDQL.indexOf(OPER_BRACKET_L);
        if(indexBL >=0)
        {
            int indexBR = valueDQL.indexOf(OPER_BRACKET_R);
            if(indexBR <= 0)
            {
                String err = valueDQL + "逻辑运算符()匹配错误!";
                log.error(err);
                throw new RuntimeException(err);
            }
            valueDQL = valueDQL.substring(indexBL + 1, indexBR);
        }

        String[] values = valueDQL.split(",");
        String valuestr = "";
        for (int i = 0, len = 0; values != null && i < (len = values.length); i++)
        {

            values[i] = values[i].trim();
            values[i] = values[i].replaceAll(LIMIT_SQ, "");
            // valuestr is built only for the debug log.
            valuestr += values[i] + " ";

        }
        log.debug("------>获取一个DQL值["
            + valueDQL + "]" + "的有效SQL值[ " + valuestr + "]");
        return values;
    }

    /**
     * Returns the first operator, in OPERS order, found past index 0 of the cell, or an empty
     * string if there is none; a match at index 0 does not count.
     */
    public static String getOper(String cell)
    {
        String oper = "";
        String[] opers = OPERS;
        for (int i = 0, len = opers.length; i < len; i++)
        {
            int j = cell.indexOf(opers[i]);
            if (j > 0)
            {
                oper = opers[i];
                break;
            }
        }
        return oper;
    }

    
    /**
     * For example, in "attr.name.state = 1" the name begins at 10, just after the prefix, and "="
     * is found at 16, giving "state" after trimming.
     */
    public static String getAttrName(String cell)
    {
        String attrName = "";
        
        int begin = -1;
        int end = -1;
        begin = cell.indexOf(FACTOR_ATTR_NAME);
        begin += FACTOR_ATTR_NAME.length();
        // Operators are tried in OPERS order, not by position, and the first one found after begin
        // sets the end.
        for (int i = 0, len = OPERS.length; i < len; i++)
        {
            end = cell.indexOf(OPERS[i], begin);
            if (end > 0){break;}
        }
        // end is negative here only when no operator was found at all, since any found index lies
        // past begin.
        if (end < 0)
        {
            String err =
                "["
                + cell
                + "]没有发现关系运算符,无效";
            log.error(err);
            throw new RuntimeException(err);
        }
        attrName = cell.substring(begin, end).trim();
        
        log.debug("------>获取因子["+cell+"]"
            + "的有效属性名有效位["+ begin + " ," + end + "]->["
            + attrName
            + "]");

        return attrName;

    }

}
