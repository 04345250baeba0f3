/*
 * Static entry point that forwards to the attribute, category and body interpreters and adds no
 * logic of its own.
 */
package com.zaldavan.cms.document.ddi;

import com.zaldavan.cms.document.DocAttribute;
import com.zaldavan.cms.document.DocBody;
import com.zaldavan.cms.document.DocCategory;

import java.util.Map;

/**
 * 类名: DocumentDDI 描述: DocumentDDI接口
 */
public class DocumentDDI
{

    public static DocAttribute[] getDocAttributes(Map attrs) {

        return DocAttributeDDI.parse(attrs);
    }

    public static DocCategory[] getDocCategories(long cats[]) {

        return DocCategoryDDI.fill(cats);
    }

    /**
     * DocBodyDDI.parse calls attrs.get directly, so this method needs a non-null map, while
     * getDocAttributes accepts null.
     */
    public static DocBody getDocBody(Map attrs) {
        return DocBodyDDI.parse(attrs);
    }
}
