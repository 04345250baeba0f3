package com.zaldavan.cms.document;

import com.zaldavan.attr.Attr;

/**
 * 文档(Document)属性
 */
public class DocAttribute {
	//属性名称
	private String name;
	//属性值
	private Object value;
	//存储表名
	private String tableName;
	//是否多值属性
	private boolean multiValues;
	//是否不能为空
	private boolean notNull;
	//存储字段名
	private String colName;
	//存储字段类型
	private int colType;
	
	/**
	 * @param attrName 属性名
	 * @param attrValue 属性值
	 * @param type 存储字段类型
	 * @param isMulti 是否多值属性
	 */
	public DocAttribute(String attrName,Object attrValue,int type,boolean isMulti){
		this.name = attrName;
		this.value = attrValue;
		this.colType = type;
		this.multiValues = isMulti;
	}
	
	/**
	 * 含存储信息的构造
	 * @param attrName 属性名
	 * @param attrValue 属性值
	 * @param colName 存储字段名
	 * @param colType 存储字段类型
	 * @param tableName 存储表名
	 * @param isMulti 是否多值属性
	 * @param isNotNull 是否非空属性
	 */
	public DocAttribute(String attrName,Object attrValue,String colName,int colType,String tableName,boolean isMulti,boolean isNotNull){
		this.name = attrName;
		this.value = attrValue;
		this.colName = colName;
		this.colType = colType;
		this.tableName = tableName;
		this.multiValues = isMulti;
		this.notNull = isNotNull;
	}
	
	/**
	 * 元数据构造,当前不初始化任何字段
	 * @param attr
	 */
	public DocAttribute(Attr attr){
	}
	
	/**
	 * 获取属性值
	 * @return
	 */
	public Object getValue(){
		return value;
	}
	
	/**
	 * 获取属性名称
	 * @return
	 */
	public String getName(){
		return name;
	}
	

	
	/**
	 * 获取字段名
	 * @return
	 */
	public String getColName(){
		return colName;
	}	
	
	/**
	 * 获取字段类型
	 * @return
	 */
	public int getColType(){
		// Throws unless the type is 1 to 4; the constructors accept any value, so an invalid type
		// surfaces only here.
		match(colType);//抛出非法异常
		return colType;
	}
	
	/**
	 * 获取表名
	 * @return
	 */
	public String getTableName(){
		return tableName;
	}
	
	/**
	 * 获取是否多值属性
	 * @return
	 */
	public boolean isMulti(){
		return multiValues;
	}
	
	/**
	 * 获取是否非空属性
	 * @return
	 */
	public boolean isNotNull(){
		return notNull;
	}	
	
	/**
	 * 校验字段类型是否受支持
	 * @param colType
	 */
	private void match(int colType){
		if( colType == 4 
		 || colType == 3 
		 || colType == 2 
		 || colType == 1 ){
		    return ;
		}
		else{
		    throw new RuntimeException("数据类型目前仅支持java.util.Date/double/long/java.lang.String");
	    }
	}
	
	/**
	 * 以字符串的形式返回属性值
	 */
	public String toString(){
		// A null value becomes the string "null".
		return new StringBuffer().append(value).toString();
	}
	
}
