/*
 * Stores document attachments as DocBody rows through the inherited IbatisDocBodyDAO methods and
 * sqlMap, linked to their document by parent id. appendChild inserts a document's attachments and
 * rewrites the document body so that embedded image references point at the stored attachments.
 * getByParentId reads the bodies under a parent and joins their title, subtitle, brief and upload
 * date from one extra query. Most write methods log failures and return a code instead of
 * throwing: -1 for null input and -2 when the delegate throws.
 */
package com.zaldavan.cms.document.dao;

import com.zaldavan.cms.document.DocAttachment;
import com.zaldavan.cms.document.DocBody;
import com.zaldavan.cms.document.Document;
import com.zaldavan.cms.document.util.CMSAttachFormFile;
import com.zaldavan.cms.document.util.DocumentUtil;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * <p>Description: Document document data access object</p>
 */

public class IbatisDocAttachmentDAO extends IbatisDocBodyDAO {

	private static final String EMPTY_STR = "";

	/**
	 * 追加Document的附件
	 * @param doc Document
	 * @return boolean
	 */
  public static boolean appendChild(Document doc) {
    DocAttachment[] docAttachs = doc.getAttachments();
    int len = 0;if(docAttachs!=null){len=docAttachs.length;}
    boolean isReplace = false, success = true;
    // The body text is rewritten in memory during the loop and written back once at the end.
    String content = DocumentUtil.ByteArray2String(doc.getContent());
    for(int i=0;i<len;i++){
		  if(docAttachs[i]!=null){
				DocAttachment docAttach = docAttachs[i];
				String attachSource = docAttach.getContentSource();
				// Attachments from "body_file" are skipped, and every other one is inserted under
				// this document. "document_attachment" ones are only stored, while any other
				// source also has its reference in the body text replaced. A failed insert sets
				// the result to false, but the loop continues.
				if("body_file".equals(attachSource)){
					continue;
				}else{
					docAttach.setParentId(doc.getId());
					long attachId = insert(docAttach);
					// insert returns -1 or -2 on failure, so only non-negative ids count as
					// stored.
					if(attachId>=0){
						docAttach.setId(attachId);
						if("document_attachment".equals(attachSource)){
							continue;
						}else{
							content = replaceContent(content,docAttach);
							isReplace = true;
						}
					}else{
						success = false;
					}
				}
		  }
    }
    // The in-memory body changes only after the database update succeeds; an update failure is
    // logged and makes the result false.
    if(isReplace){
      byte[] bodyContent = DocumentUtil.String2ByteArray(content);
      try{
				IbatisDocBodyDAO.updateContent(doc.getId(),bodyContent);
				doc.getBody().setContent(bodyContent);
      }catch(Throwable t){
        log.error(t);
        success = false;
      }
    }
    return success;
  }

  /**
   * Replaces only the first match of the attachment's image-resource regex; for example,
   * attachment id 42 becomes src="/ShowDocumentFile.jsp?id=42".
   */
  private static String replaceContent(String content, DocAttachment docAttach){
    String regex = CMSAttachFormFile.getImgResRegex(docAttach.getName());
    String replacement = new StringBuffer().append(" src=\"/ShowDocumentFile.jsp?id=")
                .append(docAttach.getId())
                .append("\"").toString();
    content = content.replaceFirst(regex,replacement);
    log.info(new StringBuffer().append("正文资源[").append(docAttach.getName())
                 .append("]以[").append(replacement)
                 .append("]替换").toString()
                 );
    return content;
  }

  /**
   * 插入文档附件
   * @param docId long
   * @param attach DocAttachment
   * @return long
   */
  public static long insert(long docId, DocAttachment attach) {
    if(attach==null){return -1;}
    // The parent id is written onto the caller's attachment object itself.
    attach.setParentId(docId);
    return insert(attach);
  }

  /**
   * 插入文档附件
   * @param attach DocAttachment
   * @return long
   */
  public static long insert(DocAttachment attach) {
    if(attach==null){return -1;}
    // Copies the content, source, type and parent into a new DocBody. The returned id is the new
    // body row's id, or -2 if the insert throws.
    DocBody body = new DocBody();

    body.setContent(attach.getContent());
    body.setContentSource(attach.getContentSource());
    body.setContentType(attach.getContentType());
    body.setParentId(attach.getParentId());
    long attachId = -2;
    try{
      attachId = IbatisDocBodyDAO.insert(body);
    }catch(Throwable t){
      log.error(t);
    }
    return attachId;
  }


  /**
   * 更新文档附件
   * @param attach DocAttachment
   * @return int update count
   */
  public static int update(DocAttachment attach) {
    if(attach==null){return -1;}
    DocBody body = new DocBody();
    // The attachment id selects the body row to update. Returns the update count, or -2 if the
    // update throws.
    body.setDocId(attach.getId());
    body.setContent(attach.getContent());
    body.setContentSource(attach.getContentSource());
    body.setContentType(attach.getContentType());
    body.setParentId(attach.getParentId());
		int result = -2;
    try{
      result = IbatisDocBodyDAO.update(body);
    }catch(Throwable t){
      log.error(t);
    }
    return result;
  }

  /**
   * 删除文档附件
   * @param attachId long
   * @return int
   */
  public static int delete(long attachId) {
    // Ids of 0 or less return 0 without touching the database; a SQLException returns -1.
    if(attachId <= 0) return 0;
    int result = 0;
    try{
      result = sqlMap.delete("DocBody.deleteAttachment",new Long(attachId));
    }catch(SQLException t){
      log.error(t);
      result = -1;
    }
    return result;
  }


  /**
   * 根据父id删除文档附件
   * @param parentId long
   * @return int
   */
   public static int deleteByParentId(long parentId){
    // Returns -2 when the body delete throws, otherwise the delegate's count.
    int result = -2;
    try{
      result = IbatisDocBodyDAO.deleteByParentId(parentId);
    }catch(Throwable t){
      log.error(t);
    }
    return result;
  }

  /**
   * 根据父id查找文档附件
   * @param parentId long
   * @return DocAttachment[]
   */
  public static DocAttachment[] getByParentId(long parentId){
    DocBody[] bodys = IbatisDocBodyDAO.getDocBodyByParent(parentId);
    if(bodys != null && bodys.length > 0){
		int count = bodys.length;
      	DocAttachment[] attachs = new DocAttachment[count];
	  	String attachIds = EMPTY_STR;
		  for(int i = 0; i < count ; i++){
        // Builds a comma-joined id list, so that bodies 7 and 8 give "7,8" and all attribute rows
        // come from one query.
        attachIds = new StringBuffer().append(attachIds).append(bodys[i].getDocId()).toString();
			  if(i < count -1 ){
          attachIds = new StringBuffer().append(attachIds).append(",").toString();
			  }
		  }
		  HashMap attachAttr = buildAttachAttr(attachIds);
		  for(int i = 0 ; i < count ; i ++){
			  attachs[i] = buildAttachment(bodys , i , attachAttr);
		  }
		  return attachs;
    }
    // No bodies under the parent gives an empty array rather than null.
    return new DocAttachment[0];
	}

	/**
	 * Maps each DOC_ID, as a Long, to {TITLE, SUBTITLE, BASE_BRIEF, UPLOAD_DATE}. Rows without a
	 * DOC_ID are skipped, and a failed or empty query returns null instead of an empty map.
	 */
	static public HashMap buildAttachAttr(String attachIds){
		List list = null;
    try{
      list = sqlMap.queryForList("DocBody.getDocAttachAttr",attachIds);
    }catch(SQLException t){
      log.error(t);
    }
    int count = 0;if(list!=null){count = list.size();}
    if(count<=0){return null;}
    HashMap container = new HashMap ();
    Object[] obj = (Object[])null;
    HashMap tmpMap = null;
    for(int i=0;i<count;i++){
			tmpMap = (HashMap)list.get(i);
			obj = new Object[4];
			Object tmpObj = tmpMap.get("DOC_ID");
			if(tmpObj!=null){
				long id = ((Number)tmpObj).longValue();
				obj[0] = tmpMap.get("TITLE");
				obj[1] = tmpMap.get("SUBTITLE");
        obj[2] = tmpMap.get("BASE_BRIEF");
        obj[3] = tmpMap.get("UPLOAD_DATE");
				container.put(new Long(id),obj);
			}
    }
		return container;
	}

  /**
   * Build attachment from the body array and the attribute map;
   * Object[] obj = {tmpMap.get("TITLE"),tmpMap.get("SUBTITLE"),tmpMap.get("BASE_BRIEF"),tmpMap.get("UPLOAD_DATE")};<br>
   * DocAttachment(long id,String title,String subTitle,String brief,String contentType,...);
   * @param result DocBody[]
   * @param index int
   * @param attachAttr HashMap
   * @return DocAttachment
   */
  private static DocAttachment buildAttachment(DocBody[] result,int index,HashMap attachAttr){
    // A null array or an out-of-range index gives null. A null body keeps id -2, and an attachment
    // with no attribute row gets empty strings and the current time as its upload date.
    if(result==null){return null;}
		if(index >= result.length){return null;}
		long id = -2;
		String contentType = EMPTY_STR;
    String contentSource = EMPTY_STR;
		if(result[index]!=null){
			id = result[index].getDocId();
			contentType = result[index].getContentType();
      contentSource = result[index].getContentSource();
		}
		String title= EMPTY_STR ,subTitle= EMPTY_STR,brief= EMPTY_STR;
    Date uploadDate = new Date();
		if(attachAttr!=null){
			Object[] attr = (Object[])attachAttr.get(new Long(id));
			if(attr!=null&&attr.length>3){
				if(attr[0]!=null){title = String.valueOf(attr[0]);}
				if(attr[1]!=null){subTitle = String.valueOf(attr[1]);}
				if(attr[2]!=null){brief = String.valueOf(attr[2]);}
				if(attr[3]!=null){uploadDate = (Date)attr[3];}
			}
		}

    DocAttachment attach = new DocAttachment(id,title,subTitle,brief,contentType,contentSource,uploadDate);
    return attach;
  }

}
