/*
 * Wraps each category id in a DocCategory, one per array slot in the same order with duplicates
 * kept; a null array gives an empty result.
 */
package com.zaldavan.cms.document.ddi;

import com.zaldavan.cms.document.DocCategory;
import com.zaldavan.log.Logger;

/**
 * 类名: DocCategoryDDI 描述: 成文与栏目的关系
 */
public class DocCategoryDDI
{
    private static Logger log = Logger.getLogger("cms");

    public static DocCategory[] fill(long cats[]) {
        if (cats == null) return new DocCategory[0];
        String debug = "";
        int len = cats.length;
        DocCategory[] docCats = new DocCategory[len];

        for (int i = 0; i < len; i++) {
            // Example: ids {3, 7} produce the logged text "[ 3 7 ]".
            debug = new StringBuffer(String.valueOf(debug)).append(cats[i]).append(" ").toString();
            docCats[i] = new DocCategory(cats[i]);
        }
        log.debug(new StringBuffer("---->导入document绑定到栏目[ ").append(debug).append("]").toString());
        return docCats;
    }
}
