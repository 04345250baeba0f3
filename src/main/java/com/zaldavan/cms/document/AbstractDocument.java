/*
 * Holds one document's id, attributes, category ids, attachments and body, and returns them
 * through getters that subclasses can override to load data on demand. Builders fill the fields
 * through the setters. getTitle, getUploadDate and getAttrValue resolve a name by a linear search
 * of the attribute array. getContent and getContentType go through getBody, so a lazy subclass
 * body is loaded first. Equality and hashing use only the id.
 */
package com.zaldavan.cms.document;

import com.zaldavan.attr.AttrManager;
import com.zaldavan.attr.impl.DefaultAttr;
import com.zaldavan.cms.CMSFactory;
import com.zaldavan.log.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

/**
 * 抽象类,负责Document层级的公共行为
 */
public abstract class AbstractDocument implements Document {
	//日志器
	protected static Logger log = Logger.getLogger( "cms" );
	//属性管理器
	protected static AttrManager am = CMSFactory.getAttrManager();
		
	/**
	 * 写入操作标记
	 * */
	protected String flag;
	
	/**
	 * 文档id
	 */
	protected long id = 0L;
	/**
	 * 文档属性
	 */
	protected DocAttribute[] docAttrs = null;
	/**
	 * 文档隶属栏目id
	 */
	protected long[] docCats = null;	
	
	/**
	 * 文档附件
	 */
	protected DocAttachment[] docAttachs = null;
	
	/**
	 * 文档正文
	 */
	protected DocBody docBody = null;
	
	
	/**
	 * 文档构造函数
	 */
	protected AbstractDocument(){
	}

	protected AbstractDocument(long id){
	    this.id = id;
	}
	
	/**
	 * 获取更新标识位
	 * 
	 * @return String flag
	 */
	public String getFlag() {
		return flag;
	}
	
	/**
	 * 获取文档id
	 * 
	 * @return long id
	 */
	public long getId() {
		return id;
	}	
	
	/**
	 * 获取文档标题
	 * 
	 * @return String title
	 */
	public String getTitle(){
		// A missing or null title attribute yields "-" instead of null, so this getter never
		// returns null and toString can concatenate it directly.
		Object obj = getAttrValue( "title" );
		if(obj == null) obj = "-";
		return String.valueOf(obj);
	}
	
	/**
	 * 获取文档入库时间戳
	 * 
	 * @return Date uploadDate
	 */
	public Date getUploadDate(){
		// upload_date is treated as required: a missing value throws, and a value that is not a
		// Date fails at the cast with ClassCastException.
		Object obj = getAttrValue( "upload_date" );
		if(obj == null){
		    throw new RuntimeException("非空属性upload_date无效,请检查");
		}
		return (Date)obj;
	}
	
	/**
	 * 获取文档正文内容
	 * 
	 * @return byte[] content
	 */
	public byte[] getContent(){
		// Calls getBody instead of reading the field, so an overriding getBody can load the body
		// first; the result is cached back into docBody. A missing body or null content both give
		// an empty array, never null.
		docBody = getBody();
		if( docBody == null ){
			log.error("document["+getId()+"]正文内容无效");
			return new byte[0];
		}
		byte[] content = docBody.getContent();
		if(content == null) content = new byte[0];
		return content;
	}
	
	/**
	 * 获取文档正文内容类型
	 * 
	 * @return String contentType
	 */
	public String getContentType(){
		// Same body lookup as getContent, but a missing body yields null here instead of an empty
		// value.
		docBody = getBody();
		if( docBody == null ){
			log.error("document["+getId()+"]正文内容无效");
			return null;
		}
		return docBody.getContentType();
	}
	
	
	/**
	 * 获取单个属性的值
	 * 
	 * @param String attrName
	 * @return Object attrValue
	 */
	public Object getAttrValue(String attrName){
		// Returns null both when the attribute is absent and when it is present with a null value;
		// callers cannot tell the two apart from this result.
		DocAttribute docAttr = getAttribute( attrName );
		Object obj = null;
		if( docAttr != null ){
			obj = docAttr.getValue();
		}
		return obj;
	}
	
	/**
	 * 获取文档的单个属性
	 * 
	 * @param String attrName
	 * @return DocAttribute attribute
	 */
	public DocAttribute getAttribute(String attrName){
		// Linear scan that returns the first attribute whose name equals attrName; a null name, a
		// null array and null slots all give no match instead of failing.
		if( attrName == null ) return null;
		int len = 0;
		if(docAttrs != null){
			len = docAttrs.length;
		}
		for( int i=0; i<len; i++){
			DocAttribute attr = docAttrs[i];			
			if( attr != null ){
				String name = attr.getName();
				if( attrName.equals(name) ) return attr;
			}
		}
		return null;	
	}
	
	/**
	 * 返回该document全部属性
	 * 
	 * @return DocAttribute[] attributes
	 */
	public DocAttribute[] getAttributes(){
		return docAttrs;
	}

	/**
	 * 获取文档正文
	 * 
	 * @return DocBody body
	 */
	public DocBody getBody() {
	    return docBody;
	}
	
	/**
	 * 返回该document隶属的栏目id
	 * 
	 * @return long[] Categories
	 */	
	public long[] getCategories() {
		return docCats;
	}	

	/**
	 * 返回该document对应的全部附件
	 * 
	 * @return DocAttachment[] Attachments
	 */	
	public DocAttachment[] getAttachments() {
		return docAttachs;
	}
	
	/**
	 * 注入更新标识位
	 * 
	 * @param String flag
	 */
	public void setFlag(String flag) {
		this.flag = flag;
	}
	
	/**
	 * 注入文档id
	 * 
	 * @param long id
	 */
	public void setId(long id){	
		this.id = id;
		// Keeps an already attached body's document id in step with the new id; a body set later
		// through setBody is not updated here.
		if(docBody != null) docBody.setDocId( id );
	}
	
	
	/**
	 * 设置文档单个属性
	 * @param attrName
	 * @param attrValue
	 */
	public void setAttribute(String attrName,Object attrValue) {
		// Column name, type, table and the multi-value and not-null flags come from the shared
		// attribute manager's definition looked up by attrName.
		DefaultAttr attr = (DefaultAttr)am.getAttr(attrName);
		DocAttribute docAttr = new DocAttribute(attrName,attrValue,
											  attr.getColName(),
											  attr.getType(),
											  attr.getTableName(),
											  attr.isMulti(),
											  attr.isNotNull());
		
		
		// Rebuilds the array: null slots are dropped, and an existing entry whose name equals
		// attrName is replaced by the new attribute in its position, so [title, null, author] with
		// attrName "author" becomes [title, newAuthor].
		if( docAttrs != null ){
			int len = docAttrs.length;
			ArrayList list = new ArrayList();
			for( int i=0; i<len; i++){
				if(docAttrs[i] != null){
					if( docAttrs[i].getName().equals(attrName) ){
						list.add(docAttr);
					}
					else{
						list.add(docAttrs[i]);
					}
				}
			}
			docAttrs = new DocAttribute[list.size()];
			new Vector(list).copyInto( docAttrs );
		}
		else{
			docAttrs = new DocAttribute[]{ docAttr };
		}
	}
		
	/**
	 * 注入文档的属性
	 * 
	 * @param DocAttribute[] attrs
	 */
	public void setAttributes(DocAttribute[] docAttrs) {
		this.docAttrs = docAttrs;
	}
		
	/**
	 * 注入文档隶属栏目id
	 * 
	 * @param long[] cats
	 */
	public void setCategories(long[] docCats){
		this.docCats = docCats;
	}		

	/**
	 * 设置文档对应的全部附件
	 * 
	 * @param DocAttachment[] attachs
	 */
	public void setAttachments(DocAttachment[] docAttachs){
		this.docAttachs = docAttachs;
	}
	
	/**
	 * 注入文档正文
	 * 
	 * @param DocBody body
	 */
	public void setBody(DocBody docBody){
		this.docBody = docBody;
	}
	
	/**
	 * 返回 文档类别标签
	 * 
	 * @return String 类名
	 */
	public String getTag(){
		// Simple class name, e.g. "com.zaldavan.cms.document.DBDocument" gives "DBDocument".
		String tag = getClass().getName();
		tag = tag.substring( tag.lastIndexOf(".")+1 );
		return tag;
	}
	
	/**
	 *比较两个文档的id是否相等
	 * 
	 * @param Object obj 
	 *
	 * @return boolean
	 */
	public boolean equals(Object obj){		
		if( !(obj instanceof Document) ) return false;		
		// Only ids are compared, so any two Document instances with the same id are equal whatever
		// their content or concrete class; two documents both still at id 0 also compare equal.
		if( id == ((Document)obj).getId() ) return true;
		return false;
	}	
	
	/**
	 * 计算id的哈希值,等同id的哈希值
	 * 
	 * @return int code
	 */
	public int hashCode(){		
		return new Long(id).hashCode();
	}
	
	/**
	 * 打印document摘要
	 * 
	 * @return String info
	 */
	public String toString(){
		// Only names registered in the attribute manager are printed, and only those with a
		// non-null value on this document.
		String[] attrNames = am.getAttrNames();//属性名
	    StringBuffer info = new StringBuffer("\r\n回巡document["+getTitle()+"]\r\n");
	    
	    info.append("-------------------------------------------------------------\r\n");		
		
		int len = 0;
		if(attrNames != null){
			len = attrNames.length;
		}		
		for(int i=0; i<len; i++){
			Object attrValue = getAttrValue( attrNames[i] );
			if(attrValue != null){
			    info.append("|    检查到属性("+attrNames[i]+","+attrValue+")\r\n");
			}
		}
		
		info.append("|\r\n");		
		
		long[] docCats = getCategories();
		len = 0;
		if(docCats != null){
			len = docCats.length;	
		}				
		for(int i=0; i<len; i++){
			info.append("|    检查到栏目(id="+docCats[i]+")\r\n");
		}		
		
		info.append("|\r\n");	
		
		// Goes through getAttachments, so a subclass that loads attachments on each call does so
		// here as well.
		DocAttachment[] docAttachs = getAttachments();
		len = 0;
		if(docAttachs != null){
			len = docAttachs.length;
		}
		for(int i=0; i<len; i++){		
			info.append("|    检查到附件("+docAttachs[i].getContentSource()+" ,"+docAttachs[i].getName()+")\r\n");
		}
		
		info.append("-------------------------------------------------------------\r\n");
		info.append("\r\n");	   
		return info.toString();
	}
	
}
