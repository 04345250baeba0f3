/*
 * Holds one category's place in a tree: its node id, its parent and root node ids, and an integer
 * sort position. selectCategoryTree fills one per result row, defaulting null columns to 0, and
 * pairs it with a CategoryBasicInfo in a DefaultCategoryNode.
 */
package com.zaldavan.cms.category.impl.dao;

public class CategoryTreeMap {

    public int getOrderNum() {
        return orderNum;
    }
    public long getParentId() {
        return parentId;
    }

    public long getRootId() {
        return rootId;
    }

    public long getNodeId() {
    	return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public void setRootId(long rootId) {
        this.rootId = rootId;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    private long nodeId;
    
    private long parentId;
    
    private long rootId;    
    private int orderNum;

    public CategoryTreeMap() {
    }
    
    /**
     * Sets all four values at once; the no-argument constructor leaves each of them 0.
     */
    public CategoryTreeMap(long nodeId, long parentId, long rootId, int orderNum) {
        this.nodeId = nodeId;
        this.parentId = parentId;
        this.rootId = rootId;
        this.orderNum = orderNum;
    }
    
}
