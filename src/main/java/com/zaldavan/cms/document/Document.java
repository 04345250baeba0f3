/*
 * Read and write contract for a CMS document: id, title, upload date, body and content, named
 * attributes, publishing categories and non-body attachments. The string constants give attribute
 * keys, the four sources a body's content can come from, and the insert, update and copy action
 * flags; DocBody's String constructor uses CONTENT_SOURCE_BODY.
 */
package com.zaldavan.cms.document;

import java.util.Date;

/**
 * 所有文档的抽象视图
 */
public interface Document
{

    // 文档唯一标识编号
    public static final String ATTR_ID = "doc_id";

    // 文档标题
    public static final String ATTR_TITLE = "title";

    // 文档上传日期
    public static final String ATTR_UPLOAD_DATE = "upload_date";
    
    // 文档栏目唯一标识
    public static final String ATTR_CATEGORY_ID = "cat_id";

    // 文档栏目名称
    public static final String ATTR_CATEGORY_NAME = "cat_name";

    // 文档正文来源
    public static final String CONTENT_SOURCE_BODY = "body";

    // 文档正文附件来源
    public static final String CONTENT_SOURCE_BODY_ATTACHMENT = "body_attachment";

    // 文档正文内容来源
    public static final String CONTENT_SOURCE_BODY_FILE = "body_file";

    // 文档附件来源
    public static final String CONTENT_SOURCE_DOCUMENT_ATTACHMENT = "document_attachment";

    // 文档插入标识
    public static final String ACTION_INSERT = "insert";

    // 文档更新标识
    public static final String ACTION_UPDATE = "update";

    // 文档复制标识
    public static final String ACTION_COPY = "copy";

    /**
     * 操作标识 存储助手使用
     */
    String getFlag();

    /**
     * 操作标识 存储助手使用
     */
    void setFlag(String flag);

    long getId();

    String getTitle();

    Date getUploadDate();

    byte[] getContent();

    String getContentType();

    /**
     * 返回文档某个属性,建议不直接使用
     */
    Object getAttrValue(String name);

    DocAttribute getAttribute(String name);

    /**
     * 请仅在需要的时候使用,返回文档所有属性
     */
    DocAttribute[] getAttributes();

    /**
     * The body object carries content type, source and parent id besides the bytes; see DocBody.
     */
    DocBody getBody();

    /**
     * 文档发布分类
     */
    long[] getCategories();

    /**
     * 文档非正文附件
     */
    DocAttachment[] getAttachments();

    void setId(long id);

    void setAttribute(String name, Object value);

    void setAttributes(DocAttribute[] attributes);

    void setBody(DocBody body);

    void setAttachments(DocAttachment[] attachments);

    void setCategories(long[] categories);

    /**
     * HttpDocBuilder puts this tag into each build-timing log line to name the document.
     */
    String getTag();
}
