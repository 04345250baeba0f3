/*
 * Holds one query key: a where-clause expression, sort attributes with one ascending/descending
 * flag each, the selected column (`what`), an optional `idx` and a category critical-count flag.
 * Every constructor ends in `init`, which validates and normalises these fields, and the
 * name-based constructors first resolve attribute names through the shared AttrManager. `equals`
 * and `hashCode` let keys be compared by value. The translators in this package read the
 * expression and the flag when they rewrite the clause.
 */
package com.zaldavan.cms.document.dql;

import com.zaldavan.attr.Attr;
import com.zaldavan.attr.AttrManager;
import com.zaldavan.cms.CMSFactory;
import com.zaldavan.log.Logger;

public class ExtractKey implements  Cloneable{
    private static Logger log = Logger.getLogger("cms");
    private static AttrManager am = CMSFactory.getAttrManager();
    private String expr;
    private Attr[] attrs;
    private boolean[] modes;
    private String what;
    private String idx;
    private boolean catCriticalCount = false;

    public ExtractKey(String expr, String[] attrsName, boolean[] modes, String what) {
        this(expr, attrsName, modes, what, null, false);
    }

    public ExtractKey(String expr, String[] attrsName, boolean[] modes, String what, String idx) {
        this(expr, attrsName, modes, what,idx,false);
    }

    /**
     * Names the AttrManager does not know leave a null slot rather than shrinking the array. The
     * array length therefore still equals the number of names, and `init` checks that count
     * against `modes`.
     */
    public ExtractKey(String expr, String[] attrsName, boolean[] modes, String what, String idx,boolean catCriticalCount){
        int len = 0;
        if (attrsName != null) {
            len = attrsName.length;
        }
        Attr[] attrs = new Attr[len];

        for (int i = 0; i < len; ++i) {
            Attr tmp = am.getAttr(attrsName[i]);
            if (tmp != null) {
                attrs[i] = tmp;
            }
        }

        this.init(expr, attrs, modes, what, idx,catCriticalCount);
    }

    public ExtractKey(String expr, Attr[] attrs, boolean[] modes, String what) {
        this(expr, attrs, modes, what, null, false);
    }

    public ExtractKey(String expr, Attr[] attrs, boolean[] modes, String what, String idx) {
        this(expr, attrs, modes, what, idx, false);
    }

    public ExtractKey(String expr, Attr[] attrs, boolean[] modes, String what, String idx, boolean catCriticalCount){
        this.init(expr, attrs, modes, what, idx,catCriticalCount);
    }



    public String getExpression() {
        return this.expr;
    }

    protected void setExpression(String expr) {
        this.expr = expr;
    }

    public String getWhat() {
        return this.what;
    }

    public String getIdx() {
        return this.idx;
    }

    protected void setIdx(String idx) {
        this.idx = idx;
    }

    public Attr[] getSortAttr() {
        return this.attrs;
    }

    public boolean[] getSortMode() {
        return this.modes;
    }

    /**
     * Combines only `expr`, `what` and `idx`. Keys that `equals` accepts share all three, so they
     * also share this hash. `expr` is never null here because every path through `init` assigns
     * it.
     */
    public int hashCode() {
        int i = this.expr.hashCode();
        if (this.what != null) {
            i += this.what.hashCode();
        }

        if (this.idx != null) {
            i += this.idx.hashCode();
        }

        return i;
    }

    /**
     * The cast makes Java pick the private `equals(ExtractKey)` overload, so the field-by-field
     * comparison happens there.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj instanceof ExtractKey) {
            return this.equals((ExtractKey) obj);
        } else {
            return false;
        }
    }

    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Runs the validation for every constructor. A null `attrs` or `modes` becomes an empty array,
     * and a null `what` defaults to "id". For example, two sort attributes with one mode fail the
     * final length check and throw a RuntimeException, so no key is built.
     */
    private void init(String expr, Attr[] attrs, boolean[] modes, String what, String idx,boolean catCriticalCount) {
        if (expr == null || expr.trim().length() == 0) {
            String err = new StringBuffer("表达式where子句[").append(expr).append("]无效").toString();
            log.warn(err);
            // an empty expression leaves the remaining fields unset
            this.expr = "";
            return;
        }

        // `format` returns its input unchanged, so the expression keeps its original whitespace.
        // Only the blank check trims it.
        this.expr = this.format(expr);
        if (attrs == null) {
            attrs = new Attr[0];
        }

        this.attrs = attrs;

        if (modes == null) {
            modes = new boolean[0];
        }

        this.modes = modes;

        if (what == null) {
            what = "id";
        }

        this.what = what;
        this.idx = idx;
        this.catCriticalCount = catCriticalCount;

        if (attrs.length != modes.length) {
            String err = "表达式排序条件无效";
            log.error(err);
            throw new RuntimeException(err);
        }
    }

    private String format(String dql) {
        return dql;
    }

    /**
     * Gives false whenever the other key's expression is blank. A key built from a blank
     * expression therefore never equals any key, including itself. The remaining checks run in
     * order: expression, `what`, `idx` and the flag; then the other key's attribute and mode
     * counts; then this key's attribute count; then each position's attribute name and mode.
     */
    private boolean equals(ExtractKey _exKey) {
        String _expr = _exKey.expr;
        if (_expr != null && _expr.trim().length() != 0) {
            if (this.expr.equals(_expr) && java.util.Objects.equals(this.what, _exKey.what)
                    && java.util.Objects.equals(this.idx, _exKey.idx) && this.catCriticalCount == _exKey.catCriticalCount) {
                Attr[] _attrs = _exKey.attrs;
                boolean[] _modes = _exKey.modes;
                int len = 0;
                if (_attrs != null) {
                    len = _attrs.length;
                }

                int _len = 0;
                if (_modes != null) {
                    _len = _modes.length;
                }

                if (_len != len) {
                    log.warn("排序条件不匹配");
                    return false;
                }

                _len = this.attrs.length;
                if (_len != len) {
                    log.warn("where子句不匹配");
                    return false;
                }

                // A null slot left by an unresolved attribute name throws inside this loop. The
                // catch turns that into false.
                try {
                    for (int i = 0; i < len; ++i) {
                        if (!_attrs[i].getName().equals(this.attrs[i].getName())) {
                            log.debug(new StringBuffer(String.valueOf(i)).append(" - 排序属性[").append(_attrs[i].getName()).append("]不匹配").toString());
                            return false;
                        }

                        if (_modes[i] != this.modes[i]) {
                            log.debug(new StringBuffer(String.valueOf(i)).append(" - 排序方式[").append(_modes[i]).append("]不匹配").toString());
                            return false;
                        }
                    }
                } catch (Exception e) {
                    return false;
                }

                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * ExtractKeyCategory reads this flag to choose between an `in` subquery and a correlated
     * `exists` subquery.
     */
    public boolean isCatCriticalCount() {
        return this.catCriticalCount;
    }


}
