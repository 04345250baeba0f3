package com.zaldavan.cms.document.dql;

/**
 * 描述: 查询语言解析器
 */
public interface DQLParser
{

    /**
     * Returns the statements for obj. Callers of the paged forms below use only element 0.
     */
    public String[] parse(Object obj);

    /**
     * 根据属性获取一个分页查询语句,默认分页属性字段
     *
     * @param obj
     * @param count 页量
     * @param mixfield
     * @return 只取数组的第一个值
     */
    public String[] parse(Object obj, int count, String mixfield);

    /**
     * 根据页码获取一个分页查询语句,分页属性字段取默认值
     *
     * @param obj
     * @param count  页量
     * @param pageNo
     * @return 只取数组的第一个值
     */
    public String[] parse(Object obj, int count, int pageNo);
}
