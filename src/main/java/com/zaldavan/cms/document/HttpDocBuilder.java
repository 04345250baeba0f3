/*
 * Builds an HttpDocument from a servlet request and optional uploaded attachments. build runs the
 * attribute, category, body and attachment steps in that order, logs each step's duration, and
 * wraps any failure in a DocumentBuilderException; the protected get methods read the request, or
 * the attachments, through DocumentHttp.
 */
package com.zaldavan.cms.document;

import com.zaldavan.attachment.Attachment;
import com.zaldavan.cms.document.http.DocumentHttp;

import javax.servlet.ServletRequest;

public class HttpDocBuilder
        extends AbstractDocumentBuilder
{

    // 构建Document 所需的输入源
    protected ServletRequest request;

    public HttpDocBuilder(ServletRequest request)
    {
        super(new HttpDocument());
        this.request = request;

    }

    /**
     * Stores the attachments in the inherited attachs field, which getDocBody and
     * getDocAttachments read; the one-argument constructor leaves it unset.
     */
    public HttpDocBuilder(ServletRequest request, Attachment[] attachs)
    {
        super(new HttpDocument());
        this.request = request;
        this.attachs = attachs;
    }

    @Override
    public boolean build() throws DocumentBuilderException
    {
        // 验证doc是否被子类初始化
        if (doc == null)
        {
            String err = "变量#doc:Document,子类的构造函数没有实例化!";
            log.error(err);
            throw new DocumentBuilderException(err);
        }

        // Steps run in a fixed sequence; each timestamp measures its step since the previous one,
        // and t5 - t1 gives the total.
        try
        {
            // 构建属性
            long t1 = System.currentTimeMillis();
            buildAttribute();
            long t2 = System.currentTimeMillis();
            log.info(new StringBuffer("-->[构建").append(doc.getTag()).append("][属性]耗时(ms): ").append((t2 - t1)).toString());

            // 构建分类
            buildCategory();
            long t3 = System.currentTimeMillis();
            log.info(new StringBuffer("-->[构建").append(doc.getTag()).append("][栏目]耗时(ms): ").append((t3 - t2)).toString());

            // 构建正文
            buildBody();
            long t4 = System.currentTimeMillis();
            log.info(new StringBuffer("-->[构建").append(doc.getTag()).append("][正文]耗时(ms): ").append((t4 - t3)).toString());

            // 构建附件
            buildAttachment();
            long t5 = System.currentTimeMillis();
            log.info(new StringBuffer("-->[构建").append(doc.getTag()).append("][附件]耗时(ms): ").append((t5 - t4)).toString());
            log.info(new StringBuffer("[构建").append(doc.getTag()).append("][全部!]耗时(ms): ").append((t5 - t1)).toString());
            log.debug(doc.toString());
            return true;
        }
        catch (Exception e)
        {
            // Any exception from the steps is logged and rethrown wrapped, so callers see only
            // DocumentBuilderException; the null-document check above throws outside this handler.
            log.error(e);
            throw new DocumentBuilderException(e);
        }

    }

    protected DocAttribute[] getDocAttributes()
    {
        DocAttribute[] docAttrs = DocumentHttp.getDocAttributes(request);
        return docAttrs;
    }

    protected long[] getDocCategories()
    {
        long[] docCats = DocumentHttp.getDocCategories(request);
        return docCats;
    }

    protected DocAttachment[] getDocAttachments()
    {
        // Attachments are resolved against the document under construction, not only the request.
        DocAttachment[] docAttachs = DocumentHttp.getDocAttachments(attachs, doc);
        return docAttachs;
    }

    protected DocBody getDocBody()
    {
        DocBody docBody = DocumentHttp.getDocBody(request, attachs);
        return docBody;
    }
}
