/*
 * Entry point for categories: builds a category tree, either whole or for one site, checks a
 * category name for duplicates through the DAO, and shares one category attribute manager. That
 * manager is built once at class load, and CategoryItem copies it into its own static field.
 */
package com.zaldavan.cms.category;

import com.zaldavan.attr.AttrManager;
import com.zaldavan.attr.impl.DefaultAttrManager;
import com.zaldavan.cms.category.impl.DefaultCategoryTree;
import com.zaldavan.cms.category.impl.dao.IbatisCategoryDAO;

public class CategoryFactory {
    private static AttrManager attrManager = DefaultAttrManager.getAttrManager("cms_category_attr_map.xml");

    public static CategoryTree getCategoryTree() {
        return new DefaultCategoryTree();
    }

    public static CategoryTree getCategoryTree(String siteName) {
        return new DefaultCategoryTree(siteName);
    }

    public static boolean checkDuplicateCatName(String catName) {
      return IbatisCategoryDAO.checkDuplicateCatName(catName);
    }

    public static AttrManager getAttrManager(){
      return attrManager;
    }

    /**
     * Prints the tree loaded for the INDUSTRY site as text, one node per line, indented with
     * dashes.
     */
    public static void main(String [] args){
    	CategoryTree tree = CategoryFactory.getCategoryTree("INDUSTRY");
    	System.out.println(tree.getTextTree());
    }
}
