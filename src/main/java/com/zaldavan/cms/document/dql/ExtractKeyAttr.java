/*
 * Rewrites each `attr.name.` condition in a key's expression into SQL against that attribute's
 * column. The single shared `translator` instance holds no per-call state. `transfer` finds one
 * condition at a time with ExtractKeyFactorParser, and `parseAttr` builds its SQL fragment from
 * the AttrManager definition, the parsed values and the operator. `transfer` then splices the
 * fragment back into the expression and searches again.
 */
package com.zaldavan.cms.document.dql;

import com.zaldavan.attr.AttrManager;
import com.zaldavan.attr.impl.DefaultAttr;
import com.zaldavan.cms.CMSFactory;
import com.zaldavan.cms.document.util.AttrHelper;
import com.zaldavan.log.Logger;

class ExtractKeyAttr implements ExtractKeyFactor {
    private static Logger log = Logger.getLogger("cms");
    private static AttrManager am = CMSFactory.getAttrManager();
    static final ExtractKeyAttr translator = new ExtractKeyAttr();

    private ExtractKeyAttr() {
    }


    /**
     * An expression without the flag is returned untouched.
     */
    public String transfer(ExtractKey exKey) {
        String dql = exKey.getExpression();
        String attrFlag = "attr.name.";
        int index = dql.indexOf(attrFlag);

        if (index < 0) {
            return dql;
        }else {
            index = 0;
            int []bound;
            String cell, attrName, core;

            // Every pass splices in a fragment and searches again from the start of the rewritten
            // string. The loop ends only if each replacement removes that occurrence of the flag.
            do {
                bound = ExtractKeyFactorParser.bound(dql, attrFlag, index);
                cell = dql.substring(bound[0], bound[1] + 1);
                attrName = ExtractKeyFactorParser.getAttrName(cell);

                core = this.parseAttr(cell, attrName);
                StringBuffer buffer = new StringBuffer();
                buffer.append(dql.substring(0, bound[0]));
                buffer.append(core);
                buffer.append(dql.substring(bound[1] + 1));
                dql = buffer.toString();
                index = dql.indexOf(attrFlag);
            } while (index >= 0);

            dql = dql.replaceAll(attrFlag, "");
        }

        return dql;
    }

    /**
     * An unknown attribute name throws a RuntimeException, which aborts the whole `transfer`. The
     * attribute is cast to DefaultAttr, which supplies the multi-value flag, the table name and
     * the column name.
     */
    private String parseAttr(String cell, String attrName) {
        DefaultAttr attr = (DefaultAttr) am.getAttr(attrName);
        if (attr == null) {
            String err = new StringBuffer("属性[").append(attrName).append("]无效.").toString();
            log.error(err);
            throw new RuntimeException(err);
        } else {
            String attrSql = "@";
            String _attrName;

            if (!attr.isMulti()) {
                _attrName = attr.getColName();
            } else {
                _attrName = new StringBuffer("select doc_id from ").append(attr.getTableName()).append(" where ").append(attr.getColName()).toString();
            }

            log.debug(new StringBuffer("---->[").append(attrName).append("]替换物[").append(_attrName).append("]").toString());
            String _value = ExtractKeyFactorParser.getValueDQL(cell, "attr.name.");
            String[] values = ExtractKeyFactorParser.getValueSQL(_value);
            // Each value is formatted by attribute type: type 1 goes through `AttrHelper.toDate`,
            // type 4 is single-quoted, and other types are left raw. Several values are
            // comma-joined in parentheses, so type-4 values a and b become ('a','b').
            if (values != null && values.length > 0) {
                _value = "";
                int len = values.length;
                if (len > 1) {
                    _value = new StringBuffer(String.valueOf(_value)).append("(").toString();
                }

                for (int i = 0; i < len; ++i) {
                    if (attr.getType() == 1) {
                        _value = new StringBuffer(String.valueOf(_value)).append(AttrHelper.toDate(values[i])).toString();
                    } else if (attr.getType() == 4) {
                        _value = new StringBuffer(String.valueOf(_value)).append("'").append(values[i]).append("'").toString();
                    } else {
                        _value = new StringBuffer(String.valueOf(_value)).append(values[i]).toString();
                    }

                    if (i != len - 1) {
                        _value = new StringBuffer(String.valueOf(_value)).append(",").toString();
                    }
                }

                if (len > 1) {
                    _value = new StringBuffer(String.valueOf(_value)).append(")").toString();
                }

                log.debug(new StringBuffer("---->[").append(attrName).append("]属性值[").append(_value).append("]").toString());
                String oper = ExtractKeyFactorParser.getOper(cell);
                log.debug(new StringBuffer("---->[").append(attrName).append("]运算符[").append(oper).append("]").toString());

                // A multi-valued attribute stored in table T, column c, with operator `=` and
                // value 5 becomes `doc_id in (select doc_id from T where c=5)`. A single-valued
                // attribute gives just `c=5`.
                if (!attr.isMulti()) {
                    attrSql = new StringBuffer(String.valueOf(_attrName)).append(oper).append(_value).toString();
                } else {

                    attrSql = new StringBuffer(String.valueOf(_attrName)).append(oper).append(_value).toString();
                    attrSql = new StringBuffer("doc_id in (").append(attrSql).append(")").toString();
                }

                log.debug(new StringBuffer("--->获得属性[").append(attrName).append("]SQL:").append(attrSql).toString());
                return attrSql;
            } else {
                return "1=1";
            }
        }
    }
}
