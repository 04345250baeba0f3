/*
 * Builds a DDIDocument from data the caller hands over: an attribute map converted by DocumentDDI,
 * a body, category ids and optional attachments, each returned by the hook for its build step.
 */
package com.zaldavan.cms.document;

import com.zaldavan.attachment.Attachment;
import com.zaldavan.cms.document.ddi.DocumentDDI;

import java.util.Map;

/**
 * DDI转发过来的document对象构建器
 * 执行本构建器的途径是：DDI
 */
public class DDIDocBuilder extends AbstractDocumentBuilder {
	private Map attrs = null;
	private DocBody body = null;
	/**
	 * Separate from the inherited attachs field; getDocAttachments reads only this one.
	 */
	private Attachment[] attachs = null;
	private long[] cats = null;	
	
	public DDIDocBuilder(Map attrs,DocBody body,long[] cats){
		super( new DDIDocument() );
		this.attrs = attrs;
		this.body = body;
		this.cats = cats;
	}
	
	public DDIDocBuilder(Map attrs,DocBody body,Attachment[] attachs,long[] cats){
		super( new DDIDocument() );
		this.attrs = attrs;
		this.body = body;
		this.attachs = attachs;
		this.cats = cats;
	}
	
	/**
	 * 获取通过DDI转发的属性
	 */
	protected DocAttribute[] getDocAttributes()
	{		
		DocAttribute[] docAttrs = DocumentDDI.getDocAttributes( attrs );
		return docAttrs;
	}
	
	/**
	 * 获取通过DDI转发的对应栏目ID
	 */
	protected long[] getDocCategories()
	{
		return cats;
	}
	/**
	 * 获取通过DDI转发的全部附件
	 */
	protected DocAttachment[] getDocAttachments()
	{
		// No attachments yields an empty array. Each non-null entry is wrapped at the same index
		// and null entries stay null, so [a, null, b] becomes [wrapped a, null, wrapped b].
		if(attachs == null) return new DocAttachment[0];
		int len = attachs.length;		
		DocAttachment[] docAttachs = new DocAttachment[len];
		
		for(int i=0; i<len; i++){
			if(attachs[i] != null){
				docAttachs[i] = new DocAttachment( attachs[i] ); //客户通过本地的附件,构建DDI标准附件
			}
		}
		
		return docAttachs;
	}	
	
	/**
	 * 获取通过DDI转发的全文
	 */
	protected DocBody getDocBody()
	{
		return body;
	}

}
