/*
 * Stores document attachments as body rows through DocBodyDAO and rebuilds attachment lists from
 * query results. appendChild inserts each attachment of a document, rewrites references to
 * embedded resources in the body text so they point at the display page with the new id, and
 * writes the body back once. insert and update copy attachment fields into a fresh DocBody and
 * delegate, turning failures into negative returns. getByParentId runs two queries, one for the
 * rows under a parent and one for titles and dates keyed by id, and merges them per row in
 * buildAttachment.
 */
package com.zaldavan.cms.document.dao;

import com.zaldavan.cms.document.DocAttachment;
import com.zaldavan.cms.document.DocBody;
import com.zaldavan.cms.document.Document;
import com.zaldavan.cms.document.util.CMSAttachFormFile;
import com.zaldavan.cms.document.util.DocumentUtil;
import com.zaldavan.sql.FuncSqlException;
import com.zaldavan.sql.SQLError;
import com.zaldavan.sql.SqlResult;

import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Extends DocBodyDAO, which is where the gdb and log used below come from.
 */
public class DocAttachmentDAO extends DocBodyDAO {
    /**
     * Serves as the start of the joined id list and as the default for title, subtitle and brief.
     */
    private final static String EMPTY_STR = "";
    
    /**
     * 写入文档的附件；嵌入正文中的资源（如图片）写入后，将正文中对其的引用替换为资源显示地址
     * @param doc 文档
     * @return 任一附件或正文写入失败时返回 false
     */
    public static boolean appendChild(Document doc) {
        DocAttachment[] docAttachs = doc.getAttachments();
        // With no attachments, len stays 0, the loop is skipped, nothing is rewritten and true is
        // returned.
        int len = 0;
        if (docAttachs != null) {
            len = docAttachs.length;
        }
        
        boolean isReplace = false, success = true;
        // The body is decoded once, and every replacement accumulates in this string so the body
        // is written back only once.
        String content = DocumentUtil.ByteArray2String(doc.getContent());
            
        for (int i = 0; i < len; i++) {
            // Null entries are skipped and do not affect the result.
            if (docAttachs[i] == null) {
                continue;
            }
            DocAttachment docAttach = docAttachs[i];
            String attachSource = docAttach.getContentSource();
            
            if ("body_file".equals(attachSource)) {// 正文附件是不需要在这里写入的，否则正文会被覆盖
                continue;
            }
                
            // The parent must be set before insert, because insert copies parentId into the new
            // DocBody.
            docAttach.setParentId(doc.getId());
            // A negative id means the insert failed (-2 when DocBodyDAO.insert threw); such an
            // attachment keeps its old id, its reference in the body is left unchanged and false
            // is returned.
            long attachId = DocAttachmentDAO.insert(docAttach);
            if (attachId >= 0) {
                docAttach.setId(attachId);
                // Attachments with source "document_attachment" are stored without touching the
                // body; any other source is treated as embedded in the body and has its reference
                // replaced.
                if (!"document_attachment".equals(attachSource)) {
                    content = DocAttachmentDAO.replaceContent(content, docAttach);
                    isReplace = true;
                }
            } else {
                success = false;
            }
        }
        
        // The body is written only if at least one reference was replaced. For example, with one
        // "document_attachment" and one other attachment, both inserted, there is one replacement
        // and one update.
        if (isReplace) {
            byte[] bodyContent = DocumentUtil.String2ByteArray(content);
            // A failed body update is logged and the method returns false; the in-memory body is
            // set only after the update succeeds.
            try {
                DocAttachmentDAO.updateContent(doc.getId(), bodyContent);                
                doc.getBody().setContent(bodyContent);
            } catch (Throwable e) {
                log.error(e);
                success = false;
            }
        }
        
        return success;
    }
    
    /**
     * Replaces only the first match of the regex built from the attachment name. The whole match
     * becomes the replacement; for id 57 that is ` src="/ShowDocumentFile.jsp?id=57"`, including
     * the leading space.
     */
    private static String replaceContent(String content, DocAttachment docAttach) {
        String regex = CMSAttachFormFile.getImgResRegex(docAttach.getName());
        
        String replacement = (new StringBuffer(" src=\"/ShowDocumentFile.jsp?id=")).append(docAttach.getId()).append("\"").toString();
        content = content.replaceFirst(regex, replacement);
        
        log.info((new StringBuffer("正文资源[")).append(docAttach.getName()).append("]以[").append(replacement).append("]替换").toString());
        
        return content;
    }
    
    /**
     * 插入一个上传文件绑定到一个正文
     * @param docId 正文ID
     * @param attach 上传文件
     * @return < 0 失败 >= 0 成功
     */
    public static long insert(long docId, DocAttachment attach) {
        // A null attachment gives -1 and leaves nothing changed.
        if (attach == null) {
            return -1;
        }
        attach.setParentId(docId);
        return insert(attach);
    }
    
    /**
     * 插入一个上传文件
     * @param attach 上传文件
     * @return < 0 失败 >= 0 成功
     */
    public static long insert(DocAttachment attach) {
        if (attach == null) {
            return -1;
        }
        // Only content, source, type and parent are copied, so the attachment's name and id are
        // not stored by this call; the new row id comes from DocBodyDAO.insert.
        DocBody body = new DocBody();
        body.setContent(attach.getContent());
        body.setContentSource(attach.getContentSource());
        body.setContentType(attach.getContentType());
        body.setParentId(attach.getParentId());
        // -2 marks an exception from DocBodyDAO.insert, as distinct from -1 for null input.
        long attachId = -2;
        try {
            attachId = DocBodyDAO.insert(body);
        } catch (Throwable e) {
            log.error(e);
        }
        return attachId;
    }
    
    /**
     * 更新一个上传文件内容
     * @param attach 上传文件
     * @return  < 0 失败
     */
    public static int update(DocAttachment attach) {
        if (attach == null) {
            return -1;
        }
        DocBody body = new DocBody();
        // The attachment id becomes the body's docId, which selects the row to update.
        body.setDocId(attach.getId());
        body.setContent(attach.getContent());
        body.setContentSource(attach.getContentSource());
        body.setContentType(attach.getContentType());
        body.setParentId(attach.getParentId());
        // -2 marks an exception, -1 a null attachment, matching insert.
        int result = -2;
        try {
            result = DocBodyDAO.update(body);
        } catch (Throwable e) {
            log.error(e);
        }
        return result;
    }
    
    /**
     * 删除一个上传文件
     * @param attachId 附件Id
     * @return 受影响数据行数
     */
    public static int delete(long attachId) {
        // Unlike the other methods, delete rethrows failures: a FuncSqlException as it is, and any
        // other throwable wrapped in SQLError. The caller therefore gets an exception rather than
        // a negative count.
        Hashtable params = new Hashtable();
        params.put("DOC_ID", String.valueOf(attachId));
        SqlResult result = null;

        try {
            result = gdb.accessDatabase("com.zaldavan.cms.document.dao.DocBodyDAO_deleteAttachment", params);
        } catch (Throwable t) {
            log.error((new StringBuffer()).append(
                    "Error when access Database (cmsdb) in method delete() with paramaters[")
                    .append(params.toString())
                    .append("] of class com.zaldavan.cms.document.dao.DocAttachmentDAO.").toString());
            log.error(t);
            if (t instanceof FuncSqlException) {
                throw (FuncSqlException)t;
            } else {
                throw new SQLError("Access Database Error.", t);
            }
        }
        return result.getEffectedRowCount();
    }
    
    /**
     * 根据正文Id删除所有上传文件
     * @param parentId 正文id
     * @return 受影响数据行数
     */
    public static int deleteByParentId(long parentId) {
        // An exception from DocBodyDAO.deleteByParentId is logged and turned into -2 instead of
        // being thrown.
        int result = -2;
        try {
            result = DocBodyDAO.deleteByParentId(parentId);
        } catch (Throwable e) {
            log.error(e);
        }
        return result;
    }
    
    /**
     * 根据正文Id获取所有的上传文件属性，不获取具体内容
     * @param parentId 正文Id
     * @return 查询上传文件列表
     */
    public static DocAttachment[] getByParentId(long parentId) {
        Hashtable params = new Hashtable();
        params.put("PARENT_ID", String.valueOf(parentId));
        SqlResult result = null;

        try {
            result = gdb.accessDatabase("com.zaldavan.cms.document.dao.DocBodyDAO_getDocBodyByParent", params);
        } catch (Throwable t) {
            log.error((new StringBuffer()).append(
                            "Error when access Database (cmsdb) in method getDocBodyByParent() with paramaters[")
                    .append(params.toString())
                    .append("] of class com.zaldavan.cms.document.dao.DocAttachmentDAO.").toString());
            log.error(t);
        }
        // A failed query is logged and treated like no rows, giving an empty array, never null.
        if (result == null || result.getRowCount() <= 0) {
            return new DocAttachment[0];
        }
        int count = result.getRowCount();
        DocAttachment[] attachs = new DocAttachment[count];

        // Row ids are joined with commas, for example DOC_ID 5, 9 and 12 give "5,9,12", and passed
        // as a single DOC_ID parameter.
        String attachIds = EMPTY_STR;
        for (int i = 0; i < count; i++) {
            attachIds += result.getField(i, "DOC_ID");
            if (i < count - 1) {
                attachIds += ",";
            }
        }

        HashMap attachAttr = buildAttachAttr(attachIds);
        // Every row is built even when attachAttr is null; buildAttachment then falls back to its
        // defaults.
        for (int i = 0; i < count; i++) {
            attachs[i] = buildAttachment(result, i, attachAttr);
        }
        return attachs;
    }
    
    /**
     * 构造列表附件（没有内容）
     * @param attachIds 附件Ids 逗号分隔 
     * @return 以DOC_ID为寻址ID的Map对象，value是一个Object数组（0 TITLE, 1 SUBTITLE, 2 BASE_BRIEF, 3 UPLOAD_DATE）
     */
    public static HashMap buildAttachAttr(String attachIds) {
        // Returns null for blank ids, a failed query or no rows, so callers must accept a null
        // map.
        if (attachIds == null || attachIds.trim().length() <= 0) {
            return null;
        }
        Hashtable params = new Hashtable();
        params.put("DOC_ID", attachIds);
        SqlResult result = null;

        try {
            result = gdb.accessDatabase("com.zaldavan.cms.document.dao.DocBodyDAO_getDocAttachAttr", params);
        } catch (Throwable t) {
            log.error((new StringBuffer()).append(
                            "Error when access Database (cmsdb) in method getDocAttachAttr() with paramaters[")
                    .append(params.toString())
                    .append("] of class com.zaldavan.cms.document.dao.DocAttachmentDAO.").toString());
            log.error(t);
        }

        if (result == null || result.getRowCount() <= 0) {
            return null;
        }
        HashMap container = new HashMap();
        Object[] obj = (Object[])null;
        for (int i = 0; i < result.getRowCount(); i++) {
            // A new array is made for each row so that map entries never share one array.
            obj = new Object[4];
            Object tmpObj = result.getField(i, "DOC_ID");
            // Rows without a DOC_ID are left out of the map; a DOC_ID that is not a Number throws
            // ClassCastException.
            if (tmpObj != null) {
                long id = ((Number)tmpObj).longValue();
                obj[0] = result.getField(i, "TITLE");
                obj[1] = result.getField(i, "SUBTITLE");
                obj[2] = result.getField(i, "BASE_BRIEF");
                obj[3] = result.getField(i, "UPLOAD_DATE");
                // If two rows share a DOC_ID, the later row overwrites the earlier one.
                container.put(new Long(id), obj);
            }
        }
        return container;
    }
    
    /**
     * Builds an attachment from one row plus its attribute entry; content is never loaded here.
     */
    private static DocAttachment buildAttachment(SqlResult result, int index, HashMap attachAttr) {
        if (result == null) {
            return null;
        }

        Object tmpObj = result.getField(index, "DOC_ID");
        if (tmpObj == null) {
            // A missing DOC_ID still yields an attachment, with id -2.
            tmpObj = new Long(-2);
        }
        long id = ((Number)tmpObj).longValue();
        tmpObj = result.getField(index, "CONTENT_TYPE");
        // String.valueOf turns a null field into the text "null", not a null reference.
        String contentType = (String.valueOf(tmpObj));
        tmpObj = result.getField(index, "CONTENT_SOURCE");
        String contentSource = (String.valueOf(tmpObj));

        String title = EMPTY_STR;
        String subTitle = EMPTY_STR;
        String brief = EMPTY_STR;
        // The upload date defaults to the current time when there is no attribute entry or its
        // date is null.
        Date uploadDate = new Date();
        if (attachAttr != null) {
            Object[] attr = (Object[])attachAttr.get(new Long(id));
            // The length check guards index 3; arrays from buildAttachAttr always have four slots.
            if ((attr != null) && attr.length > 3) {
                if (attr[0] != null) {
                    title = String.valueOf(attr[0]);
                }
                if (attr[1] != null) {
                    subTitle = String.valueOf(attr[1]);
                }
                if (attr[2] != null) {
                    brief = String.valueOf(attr[2]);
                }
                if (attr[3] != null) {
                    // The cast requires UPLOAD_DATE to come back as a java.util.Date.
                    uploadDate = (Date)attr[3];
                }
            }
        }

        DocAttachment attach = new DocAttachment(id, title, subTitle, brief, contentType, contentSource, uploadDate);
        return attach;
    }

}
