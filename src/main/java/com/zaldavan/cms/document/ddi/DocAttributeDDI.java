/*
 * Turns a raw field map into DocAttribute objects. Each key other than body that has a non-null
 * value is looked up in the attribute manager, and only keys it knows are kept. Each kept key
 * carries that attribute's column, type, table and multi/not-null flags. The result order follows
 * the map's key iteration order.
 */
package com.zaldavan.cms.document.ddi;

import com.zaldavan.attr.AttrManager;
import com.zaldavan.attr.impl.DefaultAttr;
import com.zaldavan.cms.CMSFactory;
import com.zaldavan.cms.document.DocAttribute;
import com.zaldavan.log.Logger;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * 类名: DocAttributeDDI 描述: 装配Document的属性值
 */
public class DocAttributeDDI
{
    private static Logger log = Logger.getLogger("cms");
    /**
     * Shared attribute registry, fetched once when the class loads; parse resolves every key
     * against it.
     */
    private static AttrManager am = CMSFactory.getAttrManager();

    /**
     * 获取document的attribute
     *
     * @param attrs
     * @return
     */
    public static DocAttribute[] parse(Map attrs) {
        if (attrs == null) return new DocAttribute[0];
        Iterator keys = attrs.keySet().iterator();
        String debug = "";
        Vector v = new Vector();
        while (keys.hasNext()) {
            String key = String.valueOf(keys.next());
            // 跳过body字段 成文属性,跳过为空属性
            if ("body".equals(key))
                continue;
            Object value = attrs.get(key);
            if (value == null)
                continue;
            // 属性管理器有效属性
            DefaultAttr attr = (DefaultAttr) am.getAttr(key);
            // Keys unknown to the registry are dropped silently. Example: {title:"A", foo:"B"}
            // yields one DocAttribute if only title is registered.
            if (attr == null) continue;
            // log
            debug = new StringBuffer(String.valueOf(debug)).append("{").append(key).append(" ,").append(value).append(
                    "} ").toString();

            // Column name, type, table and flags come from the registry definition, not from the
            // map, so the map supplies only the value.
            DocAttribute docAttr = new DocAttribute(key, value, attr.getColName(), attr.getType(), attr.getTableName(),
                    attr.isMulti(), attr.isNotNull());
            v.add(docAttr);

        }
        DocAttribute docAttrs[] = new DocAttribute[v.size()];
        v.copyInto(docAttrs);

        log.debug(new StringBuffer("---->发现导入document属性[ ").append(debug).append("]").toString());
        return docAttrs;
    }

}
