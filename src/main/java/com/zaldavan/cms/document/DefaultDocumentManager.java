/*
 * Single shared manager that creates, reads, changes and deletes documents. Single reads go
 * through a builder chosen by source: HttpDocBuilder for a servlet request, DDIDocBuilder for a
 * map and body, and DBDocBuilder for a stored id. Batch reads by id go through DocumentExtractor.
 * Writes, soft deletes and attribute changes pass straight to DocumentDAO.
 */
package com.zaldavan.cms.document;

import com.zaldavan.attachment.Attachment;
import com.zaldavan.cms.document.dao.DocumentDAO;
import com.zaldavan.cms.document.dql.ExtractKey;
import com.zaldavan.framework.model.ListData;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletRequest;

/**
 * Document管理器实现类,负责对于cms 模型 Document的增,删,改,查行为
 * 
 */
public class DefaultDocumentManager extends DocumentManager{
	/**
	 * Created when the class loads; the private constructor keeps this the only instance.
	 */
	private final static DocumentManager docMgr = new DefaultDocumentManager();
	
	
	private DefaultDocumentManager(){
	}
	    
	protected static DocumentManager getInstance(){		
		return docMgr;
	}	
	
	/**
	 * 获取http请求对应的Document
	 */
	public Document getDocument( ServletRequest request ){
		return getDocument(request,null);
	}	
	
	/**
	 * 获取http请求对应的Document,同时需要传进附件列表
	 */
	public Document getDocument( ServletRequest request,Attachment[] attachs){
		// A build failure returns null here, whereas the DDI and id variants log it and still
		// return the partly built document.
		DocumentBuilder builder = new HttpDocBuilder( request,attachs );
		try{
			builder.build();
		}
		catch( DocumentBuilderException dbe ){
			log.error( dbe );
			return null;
		}		
		return builder.getDocument();
	}
	
	/**
	 * 获取DDI请求,Map参数对应的对应的Docuement(没有通过DDI传送附件)
	 * @param attrs Map<String,Object>
	 * @return Document document
	 */
	public Document getDocument(Map attrs,DocBody body,long[] cats){
		DocumentBuilder builder = new DDIDocBuilder(attrs,body,cats);
		try{
			builder.build();
		}
		catch( DocumentBuilderException dbe ){
			// The error is only logged; the returned document lacks the steps from the failing one
			// onward.
			log.error( dbe );
		}
		return builder.getDocument();
	}

	/**
	 * 获取DDI请求,Map参数对应的对应的Docuemnt(通过DDI传送附件)
	 * @param attrs Map<String,Object>,附件info
	 * 
	 */

	public Document getDocument(Map attrs,DocBody body,Attachment[] attach,long[] cats){
		DocumentBuilder builder = new DDIDocBuilder(attrs,body,attach,cats);
		try{
			builder.build();
		}
		catch( DocumentBuilderException dbe ){
			log.error( dbe );
		}
		return builder.getDocument();
	}
	
	/**
	 * 获取数据库指定id对应的Document
	 */
	public Document getDocument(long id){
		DocumentBuilder builder = new DBDocBuilder(id);		
		try{
			builder.build();
		}
		catch( DocumentBuilderException dbe ){
			log.error( dbe );
		}
		return builder.getDocument();
	}	
		

	/**
	 * 根据文档ID,获取正文部分的内容.
	 * @param long 文档ID
	 * @return DocBody body
	 */
	public DocBody getDocBody(long id){
		DocBody body = DocumentDAO.getDocBody( id );
		if( body == null ) return null;	
		body.setContent(body.getContent());
		return body;
	}
	
	/**
	 * 根据文档ID,获取文档的全部附件.
	 * @param long 文档ID
	 * @return DocAttachment[] attachs
	 */	
	public DocAttachment[] getDocAttachment( long id ){
		DocAttachment[] attachs = DocumentDAO.getDocAttachment( id );
		return attachs;
	}	

	/**
	 * 获取数据库指定id对应的Document,仅含有指定属性
	 * @param id
	 * @param attrNames
	 * @return
	 */
	public Document getDocument(long id,String[] attrNames){
	    DocumentBuilder builder = new DBDocBuilder(id);
	    // Only the named attributes are loaded. Categories stay unset, and the body is read from
	    // DocumentDAO when getBody is first called on the returned DBDocument.
	    builder.buildSegmentAttribute( attrNames );	    
	    return builder.getDocument();
	}
	
	
	/**
	 * 获取满足id参数的组
	 */
	public Document[] getDocument(long[] id){
		// Null or empty input returns an empty array without querying.
		if( id == null || id.length <= 0 ) return new Document[0];
		StringBuffer dql = new StringBuffer();
		if( id != null && id.length > 0 ){
			// Lists every id in one condition, e.g. ids {5, 9} give " doc_id in (5,9) ".
			dql.append(" doc_id in (");
			for( int i=0; i<id.length; i++ ){
				dql.append( id[i] ).append( (i<id.length-1 ? "," : "") );
			}
			dql.append(") ");			
		}
		ExtractKey key = new ExtractKey(dql.toString(),new String[]{"upload_date"},new boolean[1],"simple");
		ListData docs = null;
		// An extraction failure is logged and ends in an empty array, the same as no matches.
		try{
			docs = DocumentExtractor.extract(key,0,-1);
		}
		catch(DocumentExtractorException e){
			log.error(e);
		}
		Document[] docArray = null;
		if( docs != null ){
			int size = docs.getSize();
			docArray = new Document[size];
			for(int i=0; i<size; i++){
				// Each extracted entry is cast to Document, in the order the extractor returns
				// them.
				docArray[i] = (Document)docs.getData(i);
			}			
			return docArray;
		}
		else{
			docArray = new Document[0];
			return docArray;
		}		
	}	

	/**
	 * 向数据库中添加一个document
	 */
	public boolean addDocument( Document doc ){
		long t1 = System.currentTimeMillis();
		// The flag is set on the document before DocumentDAO.insert receives it; the logged time
		// covers only the insert, and the id is read after it.
		doc.setFlag("insert");
        boolean isOn = DocumentDAO.insert(doc);
        long t2 = System.currentTimeMillis();
		log.info("document["+doc.getId()+"]入库完成,耗时(ms): "+(t2-t1));
		return isOn;
	}

	/**
	 * 修改一个document
	 */
	public boolean modifyDocument( Document doc ){
		// Marks the document for update before DocumentDAO.update receives it, the counterpart of
		// the insert flag in addDocument.
		doc.setFlag("update");
		return DocumentDAO.update(doc);
	}

	/**
	 * 修改一个document的属性
	 */
	public boolean modifyAttribute( long id, Map attrs ){
		return DocumentDAO.updateAttributes( id, attrs );
	}


	/**
	 * 批量修改document的属性
	 */
	public boolean modifyAttribute( long ids[], Map attrs ){
		return DocumentDAO.updateAttributes( ids, attrs );
	}
	
	/**
	 * 删除一个document
	 */
	public boolean removeDocument(long id){
		return DocumentDAO.delete(id);
	}	

	/**
	 * 批量删除document
	 */
	public boolean removeDocument( long[] ids ){
		return DocumentDAO.delete( ids );
	}
	
	
	/**
	 * 将指定的Document标记为已删除(is_delete=1)
	 * @param long[] ids
	 * @return boolean
	 */
	public boolean deleteDocument(long[] ids){
		// Soft delete: sets the is_delete attribute to 1 through modifyAttribute, whereas
		// removeDocument deletes through DocumentDAO.delete.
		Map attr = new HashMap();
		attr.put("is_delete",new Long(1));
		return modifyAttribute(ids,attr);
	}
	
	/**
	 * 将当前的Document标记为已删除(is_delete=1)
	 * @param long id,
	 * @return boolean
	 */
	public boolean deleteDocument(long id){
		Map attr = new HashMap();
		attr.put("is_delete",new Long(1));
		return modifyAttribute(id,attr);
	}	
	
	/**
	 * 删除document的属性
	 */
	public boolean removeAttribute( long id, String[] attrNames ){
		return DocumentDAO.deleteAttribute( id, attrNames );
	}	
	
	/**
	 * 删除document隶属的栏目
	 */
	public boolean removeCategory( long id, long[] catids ){
		return DocumentDAO.deleteCategory( id, catids );
	}
	

	/**
	 * 删除document的附件
	 */
	public boolean removeAttachment( long[] ids ){
		return DocumentDAO.deleteAttachment( ids );
	}	

	/**
	 * 增加document的附件
	 */
	public boolean addAttachment( long id, DocAttachment attach ){
		return DocumentDAO.insertAttachment( id, attach );
	}

	public static void main(String[] args){
		System.currentTimeMillis();
	}
}
