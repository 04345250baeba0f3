/*
 * Attachment of a document. Unless content was already supplied, the content is loaded from
 * DocumentDAO by attachment id on the first getContent call. _flagContent records whether content
 * counts as loaded; the constructors set it only for non-empty content, and setContent always sets
 * it.
 */
package com.zaldavan.cms.document;

import com.zaldavan.attachment.Attachment;
import com.zaldavan.cms.document.dao.DocumentDAO;
import com.zaldavan.log.Logger;

import java.util.Date;

/**
 * Document附件类型
 */
public class DocAttachment {
	//日志器
	protected static Logger log = Logger.getLogger( "cms" );

	/**
	 * 附件id
	 */
	private long id = -1;
	
    /**
     * 名称,同附件的文件名
     */
	private String name = null;
	
	/**
	 * 附件标题,一个冗余字段
	 */
	private String title = null;
	
	/**
	 * 内容
	 */
	private byte[] content = null;
	
	/**
	 * 描述信息,一个冗余字段
	 */
	private String desc = null;
	
	/**
	 * 内容来源,维度字段
	 */
	private String contentSource = null;
	
	/**
	 * 内容类型,维度字段
	 */
	private String contentType = null;
	
	/**
	 * 上传时间戳
	 */
	private Date uploadDate = null;
	
	/**
	 * 父id,默认为-1
	 */
	private long parentId = -1;
	
	
	/**
	 * 内容是否已加载的标识
	 */
	private boolean _flagContent = false;
	
	/**
	 * 获取附件内容,按需加载
	 * @return
	 */
	public byte[] getContent(){
	    // Loads at most once: the flag is set before the query, so a null result is kept and not
	    // fetched again.
	    if(!_flagContent){
	        _flagContent = true;
	        content = DocumentDAO.selectContent( id );
	    }
	    return content;
	}
	
	/**
	 * 设置附件内容
	 * @param content
	 */
	public void setContent(byte[] content){
	    this.content = content;
	    // Marks content as loaded even when it is null or empty, so a later getContent does not
	    // query DocumentDAO.
	    this._flagContent = true;
	}
	
	public DocAttachment(){
	}
	
	public DocAttachment( long id, String name, String title, String desc, String contentType, 
						  String contentSource, Date uploadDate ){
		// Passes an empty array, which leaves content unloaded, so the first getContent fetches it
		// by id.
		this( id, name, title, desc, new byte[0], contentType, contentSource, uploadDate );
	}	
	
	public DocAttachment( long id, String name, String title, String desc, byte[] content, String contentType, 
						  String contentSource, Date uploadDate ){
		this.id = id;
		this.name = name;
		this.title = title;
		this.desc = desc;
		this.content = content;
		this.contentType = contentType;
		this.contentSource = contentSource;
		this.uploadDate = uploadDate;
		// Empty or null content counts as not loaded; e.g. new byte[0] leaves the flag false.
		this._flagContent = ( this.content != null && this.content.length > 0 );
	}
	
	/**
	 * Copies fields from an uploaded Attachment; the id stays -1 and the upload time is the moment
	 * of construction.
	 */
	public DocAttachment(Attachment attach){
		this.name = attach.getName();
		this.title = attach.getTitle();
		try{
			this.content = attach.getContent();
		}
		catch( Exception e ){
			// A content read failure is only logged, leaving content null and the flag false.
			log.error(e);
		}
		this.desc = attach.getRemark();
		this.contentSource = attach.getCatelog();
		this.contentType = attach.getContentType();
		this.uploadDate = new Date();
		this._flagContent = ( this.content != null && this.content.length > 0 );
	}

	
	public long getId() {
		return id;
	}
	
	public void setId( long id ) {
		this.id = id;
	}	
	
	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}


	public String getContentSource() {
		return contentSource;
	}


	public String getContentType() {
		return contentType;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}
	
	public Date getUploadDate() {
		return uploadDate;
	}
	
	
	public void setTitle(String title) {
		this.title = title;
	}

	public void setContentSource(String contentSource) {
		this.contentSource = contentSource;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setName(String name) {
		this.name = name;
	}	

	public void setUploadDate(Date uploadDate) {
		this.uploadDate = uploadDate;
	}		
	
	
}
