/*
 * Holds one category's column values as a mutable bean: id, name, display name, description, an
 * int picture value, source, delete flag and site name. CategoryBasicInfoController reads these
 * getters to build insert and update parameters, and fills a new instance through the setters from
 * each result row.
 */
package com.zaldavan.cms.category.impl.dao;

public class CategoryBasicInfo {

    public long getCatId() {
        return catId;
    }

    public String getCatName() {
        return catName;
    }

    public String getDisplayName() {
        return displayName;
    }
    
    public String getCatDesc() {
        return catDesc;
    }

    public int getCatPicture() {
        return catPicture;
    }

    public String getCatSource() {
        return catSource;
    }

    public int getDeleteFlag() {
        return deleteFlag;
    }
    
    public String getSiteName() {
    	return siteName;
    }

    public void setCatId(long catId) {
        this.catId = catId;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    
    public void setCatDesc(String catDesc) {
        this.catDesc = catDesc;
    }

    public void setCatPicture(int catPicture) {
        this.catPicture = catPicture;
    }

    public void setCatSource(String catSource) {
        this.catSource = catSource;
    }

    public void setDeleteFlag(int deleteFlag) {
        this.deleteFlag = deleteFlag;
    }
    
    public void setSiteName(String siteName) {
    	this.siteName = siteName;
    }
    
    /**
     * Values kept in deleteFlag; the controller uses NORMAL_FLAG (0) when a row's DELETE_FLAG
     * column is null.
     */
    public final static int NORMAL_FLAG = 0;
    public final static int DELETE_FLAG = 1;
    
    private long catId;
    private String catName;
    private String displayName;
    private String catDesc;
    private int catPicture;
    private String catSource;
    private int deleteFlag;    
    private String siteName;

    public CategoryBasicInfo() {
    }
    
    /**
     * The description starts as a copy of displayName; catPicture and deleteFlag stay 0, and
     * catSource and siteName stay null.
     */
    public CategoryBasicInfo(long catId, String catName, String displayName) {
        this.catId = catId;
        this.catName = catName;
        this.catDesc = displayName;
        this.displayName = displayName;
    }
    
}
