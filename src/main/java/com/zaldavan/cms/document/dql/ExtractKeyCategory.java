/*
 * Replaces `category.id` and `category.name` conditions with subqueries on the document-category
 * map table. Each named category is expanded to the ids of its subtree in the category tree. The
 * single `translator` keeps the tree and the critical-count flag in instance fields during a call.
 * `transfer` is synchronized so that `parseBound` and `parseCategory` read the values stored for
 * the current call.
 */
package com.zaldavan.cms.document.dql;

import com.zaldavan.cms.category.CategoryFactory;
import com.zaldavan.cms.category.CategoryItem;
import com.zaldavan.cms.category.CategoryNode;
import com.zaldavan.cms.category.CategoryTree;
import com.zaldavan.cms.document.DBDocument;
import com.zaldavan.log.Logger;

import java.util.ArrayList;
import java.util.Enumeration;

class ExtractKeyCategory implements ExtractKeyFactor {
    private static Logger log = Logger.getLogger("cms");
    private CategoryTree catTree = null;
    static final ExtractKeyCategory translator = new ExtractKeyCategory();
    /**
     * Reset from the key at the start of every `transfer` call, and read later by `parseBound`.
     */
    boolean catCriticalCount = false;

    private ExtractKeyCategory() {
    }

    public synchronized String transfer(ExtractKey exKey) {
        this.catTree = CategoryFactory.getCategoryTree();
        this.catCriticalCount = exKey.isCatCriticalCount();
        String dql = exKey.getExpression();
        boolean hasCat = this.hasCategory(dql);
        if (hasCat) {
            dql = this.travers(dql);
        }

        return dql;
    }

    private boolean hasCategory(String dql) {
        int index = dql.indexOf("category.id");
        if (index < 0) {
            index = dql.indexOf("category.name");
            if (index < 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * All `category.id` conditions are rewritten first, then all `category.name` conditions. Each
     * rewrite searches again from the start of the updated expression.
     */
    private String travers(String dql) {
        String[] factor = new String[]{"category.id", "category.name"};

        for (int i = 0; i < factor.length; ++i) {
            int index = dql.indexOf(factor[i]);
            if (index < 0) {
                continue;
            }

            index = 0;

            int[] bound;
            String core;

            do {
                bound = ExtractKeyFactorParser.bound(dql, factor[i], index);
                core = this.parseBound(dql.substring(bound[0], bound[1] + 1));
                StringBuffer buffer = new StringBuffer();
                buffer.append(dql.substring(0, bound[0]));
                buffer.append(core);
                buffer.append(dql.substring(bound[1] + 1));
                dql = buffer.toString();
                index = dql.indexOf(factor[i]);
            } while (index >= 0);
        }

        return dql;
    }

    /**
     * If the fragment contains `category.id` anywhere, every value is parsed as a numeric id;
     * otherwise every value is looked up as a name. Ids from all values are collected into one
     * list, and duplicates are kept.
     */
    private String parseBound(String bound) {
        int indexid = bound.indexOf("category.id");
        int indexname = bound.indexOf("category.name");
        if (indexid < 0 && indexname < 0) {
            return bound;
        }

        String factor = "category.id|category.name";
        String _value = ExtractKeyFactorParser.getValueDQL(bound, factor);
        String[] value = ExtractKeyFactorParser.getValueSQL(_value);
        boolean flag = indexid >= 0;
        ArrayList ids = new ArrayList();
        if (value != null) {
            for (int i = 0, size = value.length; i < size; ++i) {
                String cat = value[i];
                if (cat != null && cat.trim().length() != 0) {
                    ArrayList al = this.parseCategory(flag, cat);
                    ids.addAll(al);
                }
            }
        }

        int size = ids.size();
        // No resolvable category gives `1=-1`, which is always false, so the condition matches no
        // documents.
        if (size == 0) {
            log.error("栏目解析有错误...");
            return "1=-1";
        } else {
            bound = "cat_id";
            // One id gives the equality operator and the id. Several ids give the IN operator with
            // a comma list, so 7 and 9 give cat_id, the IN operator and (7,9).
            if (size == 1) {
                bound = bound + ExtractKeyFactorParser.OPER_EQ + ids.get(0);
            } else {
                bound = bound + ExtractKeyFactorParser.OPER_IN + "(";

                for (int i = 0; i < size; ++i) {
                    bound = bound + ids.get(i);
                    if (i != size - 1) {
                        bound = bound + ",";
                    }
                }

                bound = bound + ")";
            }

            StringBuffer buffer = new StringBuffer();
            // for critical counts the category map is joined through an exists subquery
            if (!this.catCriticalCount) {
                // Both forms begin with an `upload_date` test on alias `t`. The surrounding query
                // must therefore name the document table `t`.
                buffer.append(" t.upload_date >sysdate-5000 ")
                        .append(" and (")
                        .append("doc_id")
                        .append(" in (select doc_id")
                        .append(" from ")
                        .append(DBDocument.CMS_DOC_CATEGORY_MAP_TABLENAME)
                        .append(new StringBuffer(" where ").append(bound).append("))").toString());
            } else {
                buffer.append(" t.upload_date >sysdate-5000 ")
                        .append(" and exists(")
                        .append(" select doc_id")
                        .append(" from ")
                        .append(new StringBuffer(String.valueOf(DBDocument.CMS_DOC_CATEGORY_MAP_TABLENAME)).append(" t1 ").toString())
                        .append(new StringBuffer(" where ").append(bound).toString())
                        .append(" and t.doc_id=t1.doc_id )");
            }

            String catSql = buffer.toString();
            return catSql;
        }
    }

    /**
     * A non-numeric id or any lookup failure is logged, and so is an unknown node; each gives an
     * empty list. That list then counts as an unresolved category in `parseBound`.
     */
    private ArrayList parseCategory(boolean flag, String cat) {
        ArrayList list = new ArrayList();

        CategoryNode node = null;

        try {
            if (flag) {
                long id = Long.parseLong(cat);
                node = this.catTree.getCategoryNode(id);
            } else {
                node = this.catTree.getCategoryNode(cat);
            }

            if (node == null) {
                log.warn(new StringBuffer("[").append(cat).append("]不是有效节点").toString());
                return list;
            }
        } catch (Exception e) {
            log.error(e);
            return list;
        }

        try {
            String idstr = "";
            // Adds the id of each node the depth-first enumeration yields. If an exception stops
            // the enumeration, the ids gathered so far are returned.
            Enumeration e = node.depthFirstEnumeration();

            while (e.hasMoreElements()) {
                CategoryNode tmpNode = (CategoryNode) e.nextElement();
                CategoryItem tmpItem = tmpNode.getCategoryItem();
                Long _id = new Long(tmpItem.getCatId());
                list.add(_id);
                idstr = idstr + _id + " ";
            }

            return list;
        } catch (Exception e) {
            log.error(e);
            return list;
        }
    }


}
