/*
 * Fills a Document in four steps (attributes, categories, body and attachments), each taken from a
 * hook that a subclass implements and written into the document through its setter. A per-step
 * flag makes each step run at most once per builder. build runs the steps in that order, logs each
 * step's time and wraps any exception into DocumentBuilderException.
 */
package com.zaldavan.cms.document;

import com.zaldavan.attachment.Attachment;
import com.zaldavan.attr.AttrManager;
import com.zaldavan.cms.CMSFactory;
import com.zaldavan.log.Logger;

/**
 * 文档构建器基类,负责构建Document
 * 子类：
 * 1.HttpDocBuilder:html构建器
 * 实现类
 * 注意：
 * 文档正文,附件,属性,栏目均可以开辟线程进行构建.
 */
public abstract class AbstractDocumentBuilder implements DocumentBuilder{
	//日志器
	protected static Logger log = Logger.getLogger( "cms" );
	//属性管理器
	protected static AttrManager am = CMSFactory.getAttrManager();	
	
	/**
	 * Document实例
	 */
	protected Document doc = null;
	
	/**
	 * 附件数组
	 */
	protected Attachment[] attachs = null;
	
	/**
	 * 文档正文是否完成构建标识
	 */
	protected boolean isBuildBody = false;
	/**
	 * 附件是否完成构建标识
	 */
	protected boolean isBuildAttachment = false;
	/**
	 * 栏目是否完成构建标识
	 */
	protected boolean isBuildCategory = false;
	/**
	 * 文档属性是否完成构建标识
	 */
	protected boolean isBuildAttribute = false;	
	
	public AbstractDocumentBuilder(Document doc){
		this.doc = doc;
	}
	
	/**
	 * 构建Document实例
	 * @return boolean isDone
	 * @exception DocumentBuilderException
	 */
	public boolean build() throws DocumentBuilderException{	
		
		// A subclass constructor that passed null is reported here instead of as a
		// NullPointerException inside a step.
		if( doc == null ){
			String err = "变量#doc:Document,子类的构造函数没有实例化!";
			log.error(err);
			throw new DocumentBuilderException(err);
		}		
		
		try{
			// Any exception from a hook, runtime ones included, is caught below and rethrown
			// wrapped; steps already finished stay applied to doc.
			long t1 = System.currentTimeMillis();			
				buildAttribute();//属性
				long t2 = System.currentTimeMillis();
					log.debug("-->[构建"+doc.getTag()+"][属性]耗时(ms): "+(t2-t1));			
				buildCategory();//栏目
				long t3 = System.currentTimeMillis();
					log.debug("-->[构建"+doc.getTag()+"][栏目]耗时(ms): "+(t3-t2));				
				buildBody();//正文
				long t4 = System.currentTimeMillis();
					log.debug("-->[构建"+doc.getTag()+"][正文]耗时(ms): "+(t4-t3));
				buildAttachment();//附件
				long t5 = System.currentTimeMillis();
					log.debug("-->[构建"+doc.getTag()+"][附件]耗时(ms): "+(t5-t4));	
			
			log.debug("[构建"+doc.getTag()+"][全部!]耗时(ms): "+(t5-t1));
		}
		catch(Exception e){
			log.error(e);
			throw new DocumentBuilderException(e);			
		}		
		return true;
	}
	
	/**
	 * 文档属性构建
	 */
	public void buildAttribute()
	{
		if( isBuildAttribute || doc == null ) return;		
		DocAttribute[] docAttrs = getDocAttributes();		
		doc.setAttributes( docAttrs );
		isBuildAttribute = true;
	}
	
	/**
	 * 文档属性分段构建
	 * @param attrNames
	 */
	public void buildSegmentAttribute(String[] attrNames){
		// Sets the same flag as buildAttribute, so a later build skips the full attribute load and
		// the document keeps only these attributes.
		if( isBuildAttribute || doc == null ) return;
		DocAttribute[] docAttrs = getDocAttributes( attrNames );		
		doc.setAttributes( docAttrs );
		isBuildAttribute = true;
	}
	
	/**
	 * 文档栏目构建
	 */
	public void buildCategory()
	{
		if( isBuildCategory || doc == null ) return;
		long[] docCats = getDocCategories();
		doc.setCategories( docCats );
		isBuildCategory = true;
	}	

	/**
	 * 文档附件构建
	 */
	public void buildAttachment()
	{
		if( isBuildAttachment || doc == null ) return;
		DocAttachment[] docAttachs = getDocAttachments();
		doc.setAttachments( docAttachs );
		isBuildAttachment = true;
	}
	
	/**
	 * 文档正文构建
	 */
	public void buildBody()
	{
		if( isBuildBody || doc == null ) return;
		DocBody docBody = getDocBody();
		doc.setBody( docBody );
		isBuildBody = true;
	}
	
	/**
	 * 返回Document实例
	 * 
	 * @return
	 */
	public Document getDocument()
	{
		return doc;
	}
	
	/**
	 * 构建器标签,返回子类的类名
	 * @return
	 */
	public String getTag()
	{
		// For example, a DBDocBuilder instance gives "DBDocBuilder".
		String tag = getClass().getName();
		tag = tag.substring( tag.lastIndexOf(".")+1 );
		return tag;
	}	
	
	/**
	 * 子类具体获取属性的行为
	 * 
	 * @return DocAttribute[] attrs
	 */
	protected abstract DocAttribute[] getDocAttributes();
	
	/**
	 * 子类具体获取分段属性的行为
	 * 
	 * @return DocAttribute[] attrs
	 */
	protected DocAttribute[] getDocAttributes(String[] attrNames){
		// A subclass that does not override this makes buildSegmentAttribute set the document's
		// attributes to null.
		log.debug("默认返回null,需要子类具体实现...");
		return null;
	}
	
	/**
	 * 子类具体获取栏目的行为
	 * 
	 * @return long[] cats
	 */
	protected abstract long[] getDocCategories();
	
	/**
	 * 子类具体获取附件的行为
	 * 
	 * @return DocAttachment[] attachs
	 */
	protected abstract DocAttachment[] getDocAttachments();
	
	/**
	 * 子类具体获取正文的行为
	 * 
	 * @return DocBody body
	 */
	protected abstract DocBody getDocBody();	

}
