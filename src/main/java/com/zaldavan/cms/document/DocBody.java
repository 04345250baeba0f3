/*
 * Carries a document's body bytes together with their content type, source, parent id and encoding
 * name. _flagContent is the single switch between lazy and supplied content: every path that
 * stores bytes sets it, and once it is set getContent never queries DocumentDAO again.
 */
package com.zaldavan.cms.document;

import com.zaldavan.cms.document.dao.DocumentDAO;

import java.io.UnsupportedEncodingException;

/**
 * Holds a document body; when docId is positive the bytes are loaded on the first getContent call
 * unless setContent, or a constructor that takes the content, ran first.
 */
public class DocBody
{
    /**
     * -2 keeps getContent from querying until setDocId stores a positive id; zero and negative ids
     * never trigger a load.
     */
    private long docId=-2;

    private boolean _flagContent = false;
    private byte[] content;

    private String contentType;
    private String contentSource;
    private long parentId;

    private String encoding;

    public DocBody()
    {
    }

    public DocBody(String content)
    {
        // A null string becomes empty text, so this constructor always leaves content as an array,
        // never null.
        if (content == null)
        {
            content = "";
        }

        try
        {
            // The text is always encoded as GBK here, whatever the encoding field holds; if that
            // charset were unavailable the body becomes an empty array.
            this.content = new String(content).getBytes("GBK");
        }
        catch (UnsupportedEncodingException uee)
        {
            this.content = new byte[0];
        }
        this._flagContent = true;

        this.contentType = "text/html";
        this.contentSource = Document.CONTENT_SOURCE_BODY;
    }

    public DocBody(byte[] content, String contentType, String contentSource)
    {
        // Going through setContent marks the content as settled, so this body never loads lazily
        // even if a docId is set later.
        setContent(content);
        this.contentType = contentType;
        this.contentSource = contentSource;
    }

    public DocBody(byte[] content, String contentType, String contentSource,
            long parentId)
    {
        this(content,contentType,contentSource);
        this.parentId = parentId;
    }

    public byte[] getContent()
    {
        // 首次访问时按文档编号延迟加载正文
        if (!_flagContent&&docId > 0)
        {
            // The flag is set before the query, so a null result or a thrown exception is not
            // retried on later calls; e.g. with docId 5 the first call queries once and later
            // calls return the cached bytes.
            _flagContent = true;
            content = DocumentDAO.selectContent(this.docId);
        }
        return content;
    }

    public void setContent(byte[] content)
    {
        this.content = content;
        this._flagContent = true;
    }

    public long getDocId()
    {
        return docId;
    }

    public String getContentType()
    {
        return contentType;
    }

    public String getContentSource()
    {
        return contentSource;
    }

    public long getParentId()
    {
        return parentId;
    }

    public void setDocId(long docId)
    {
        this.docId = docId;
    }

    public void setContentType(String contentType)
    {
        this.contentType = contentType;
    }

    public void setContentSource(String contentSource)
    {
        this.contentSource = contentSource;
    }

    public void setParentId(long parentId)
    {
        this.parentId = parentId;
    }

    public String getEncoding()
    {
        return encoding;
    }

    public void setEncoding(String encoding)
    {
        this.encoding = encoding;
    }

}
