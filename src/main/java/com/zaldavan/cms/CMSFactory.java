/*
 * Holds the document attribute manager, built once when the class loads, and hands it out.
 */
package com.zaldavan.cms;

import com.zaldavan.attr.AttrManager;
import com.zaldavan.attr.impl.DefaultAttrManager;

public class CMSFactory {
    private static AttrManager attrManager = DefaultAttrManager.getAttrManager("cms_document_attr_map.xml");

    public static AttrManager getAttrManager(){
        return attrManager;
    }
}
