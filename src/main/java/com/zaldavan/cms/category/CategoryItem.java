/*
 * Wraps one category row and reads and writes its fields and attributes. Each getter falls back to
 * a fixed value when no row is held: -2 for numbers, an empty string for text, the delete flag for
 * status. Each setter then does nothing. The attribute methods pass this item's catId to the
 * shared manager. Any SQLException is printed and swallowed, so callers see only a null result or
 * nothing happening.
 */
package com.zaldavan.cms.category;

import com.zaldavan.attr.Attr;
import com.zaldavan.attr.AttrManager;
import com.zaldavan.cms.category.impl.dao.CategoryBasicInfo;
import com.zaldavan.cms.category.impl.dao.IbatisCategoryDAO;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

public class CategoryItem {
  /**
   * Initialising this field runs CategoryFactory's static setup first, so the category manager
   * exists before any item uses it.
   */
  private static AttrManager attrManager = CategoryFactory.getAttrManager();

  private static final String EMPTY = "";
  private CategoryBasicInfo core = null;

  public CategoryItem(CategoryBasicInfo bean){
    this.core = bean;
  }

  /**
   * If the DAO lookup yields null, the item behaves like an empty wrapper and its attribute calls
   * use catId -2.
   */
  public CategoryItem(long catId){
    this.core = IbatisCategoryDAO.selectByCatId(catId);
  }

  public long getCatId() {
    // -2 marks "no row", which keeps it apart from the synthetic root's id 0.
    return (core != null) ? core.getCatId():-2;
  }

  public void setCatId(long catId) {
    if(core != null) {
      core.setCatId(catId);
    }
  }

  public String getCatName() {
    return (core != null) ? core.getCatName(): EMPTY;
  }

  public void setCatName(String catName) {
    if(core != null) {
      core.setCatName(catName);
    }
  }

  public String getDisplayName() {
    return (core != null) ? core.getDisplayName(): EMPTY;
  }

  public void setDisplayName(String displayName) {
    if(core != null) {
      core.setDisplayName(displayName);
    }
  }

  public String getCatDesc() {
    return (core != null) ? core.getCatDesc(): EMPTY;
  }

  public void setCatDesc(String catDesc) {
    if(core != null) {
      core.setCatDesc(catDesc);
    }
  }

  public long getCatPicture() {
    return (core != null) ? core.getCatPicture():-2;
  }

  public void setCatPicture(int catPicture) {
    if(core != null) {
      core.setCatPicture(catPicture);
    }
  }

  public String getCatSource() {
    return (core != null) ? core.getCatSource(): EMPTY;
  }

  public void setCatSource(String catSource) {
    if(core != null) {
      core.setCatSource(catSource);
    }
  }

  public String getSiteName() {
    return (core != null) ? core.getSiteName(): EMPTY;
  }

  public void setSiteName(String siteName) {
    if(core != null) {
      core.setSiteName(siteName);
    }
  }

  public int getDeleteFlag() {
    // With no row behind it, the item reads as deleted.
    return (core != null) ? core.getDeleteFlag():CategoryBasicInfo.DELETE_FLAG;
  }

  public void setDeleteFlag(boolean deleteFlag) {
    if(core != null) {
      // Stored as DELETE_FLAG for true and NORMAL_FLAG for false.
      core.setDeleteFlag((deleteFlag == true)? CategoryBasicInfo.DELETE_FLAG:CategoryBasicInfo.NORMAL_FLAG);
    }
  }

  /**
   * Null here can also mean the manager threw SQLException, whose trace is printed.
   */
  public Object getAttrValue(String attrName) {
    try {
      return attrManager.getAttrValue(this.getCatId(), attrName);
    }catch(SQLException e){
      e.printStackTrace();
    }
    return null;
  }

  /**
   * A null or empty table returns at once, without calling the manager.
   */
  public void addAttrValues(Hashtable attrValues) {
    if(attrValues == null || attrValues.isEmpty()) {
      return;
    }
    Enumeration attrNames = attrValues.keys();
    String attrName = null;
    Attr attr = null;
    // Keys are looked up by name and rekeyed by their Attr object. A name the manager doesn't know
    // is dropped silently, e.g. {"color":"red","bogus":1} becomes {colorAttr:"red"} when only
    // "color" is known.
    Hashtable newAttrValues = new Hashtable();
    while(attrNames.hasMoreElements()) {
      attrName = (String)attrNames.nextElement();
      attr = attrManager.getAttr(attrName);
      if(attr != null) {
        newAttrValues.put(attr, attrValues.get(attrName));
      }
    }
    try{
      attrManager.addAttrValues(this.getCatId(), newAttrValues);
    }catch(SQLException e){
      e.printStackTrace();
    }
  }

  /**
   * Uses the same name-to-Attr mapping as addAttrValues, including dropping unknown names. Only
   * the manager call differs.
   */
  public void setAttrValues(Hashtable attrValues) {
    if(attrValues == null || attrValues.isEmpty()) {
      return;
    }
    Enumeration attrNames = attrValues.keys();
    String attrName = null;
    Attr attr = null;
    Hashtable newAttrValues = new Hashtable();
    while(attrNames.hasMoreElements()) {
      attrName = (String)attrNames.nextElement();
      attr = attrManager.getAttr(attrName);
      if(attr != null) {
        newAttrValues.put(attr, attrValues.get(attrName));
      }
    }
    try{
      attrManager.setAttrValues(this.getCatId(), newAttrValues);
    }catch(SQLException e){
      e.printStackTrace();
    }
  }

  /**
   * Takes the Attr directly, so no name lookup happens and nothing is filtered.
   */
  public void deleteAttrValues(Attr attr) {
    try{
      attrManager.removeAttrValues(this.getCatId(), attr);
    }catch(SQLException e){
      e.printStackTrace();
    }
  }
}
