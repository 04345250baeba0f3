/*
 * Builds the document body from a servlet request, either from the edited text in the "body"
 * parameter or from an uploaded attachment whose catalog is "body_file". The editType parameter
 * picks the source: "handedit" uses the text and any other value uses the upload. Without
 * editType, the text is tried first and the upload only when there is no "body" parameter. When
 * nothing is found, an empty "text/html" body with source "body" is returned, so the public find
 * never returns null.
 */
package com.zaldavan.cms.document.http;

import com.zaldavan.attachment.Attachment;
import com.zaldavan.cms.document.DocBody;
import com.zaldavan.cms.document.util.DocumentUtil;
import com.zaldavan.log.Logger;

import javax.servlet.ServletRequest;

/**
 * 文档正文 <br><br>
 *  <!-- 封装文档正文 --! >
 *  判断请求中的正文类型，[1]统一生成document支持的字节数组类型数组；[2]封装为DocBody对象；
 *
 */
public class DocBodyHttp {

    /** 日志记录*/
    private static Logger log = Logger.getLogger("cms");


    /**
     * 根据编辑模式与请求封装正文
     * @param request ServletRequest
     * @param attachs Attachment[]
     * @return DocBody
     */
    public static DocBody find(ServletRequest request, Attachment[] attachs) {
        // 初始化
        DocBody docBody = null;

        // 编辑模式
        String editType = request.getParameter("editType");
        // 存在编辑模式时，优先通过editType处理
        if (editType != null) {
            // 手写编辑模式
            if (editType.equals("handedit"))
                // 获取编辑文本为正文内容
                docBody = find(request, attachs, false);
            else
                // 获取上传文件为正文内容
                docBody = find(request, attachs, true);

            // 空正文处理
            if (docBody == null)
                docBody = createEmptyDocBody();

        } else {
            // 优先根据编辑文本构造正文
            docBody = find(request, attachs, false);

            // The text path returns a body whenever the "body" parameter exists, even an empty
            // one, so the upload path is reached only when that parameter is absent.
            if (docBody != null) return docBody;

            // 尝试通过上传文件构造正文
            docBody = find(request, attachs, true);

            // 空正文处理
            if (docBody == null)
                docBody = createEmptyDocBody();
        }

        return docBody;
    }

    /**
     * 根据编辑文本或上传文件封装正文
     * @param request ServletRequest
     * @param attachs Attachment[]
     * @param userAttach boolean
     * @return DocBody
     */
    private static DocBody find(ServletRequest request, Attachment[] attachs,
                                boolean userAttach) {
        // 初始化正文
        DocBody docBody = null;

        // 根据参数封装正文
        if (!userAttach)
            docBody = createDocBody(request);
        else
            docBody = createDocBody(attachs);

        return docBody;
    }

    /**
     * Returns null only when the request has no "body" parameter; an empty string still yields a
     * body with zero-length content.
     */
    private static DocBody createDocBody(ServletRequest request) {
        log.debug("--->\u4f7f\u7528\u7f16\u8f91\u6587\u672c\u4e3a\u6b63\u6587\u5185\u5bb9");
        DocBody docBody = null;
        // 获取正文域,可以取空值，但不能没有控件
        String _body = request.getParameter("body");
        if (_body != null) {
            docBody = new DocBody();
            // 将文本信息转换为字节数组
            byte[] body = DocumentUtil.String2ByteArray(_body);
            // Edited text is always marked "text/html", the same type the empty body uses.
            docBody.setContentType("text/html");
            // 设置正文
            docBody.setContent(body);
            // 设置来源
            docBody.setContentSource("body");
        }

        return docBody;
    }

    /**
     * Scans every attachment. Each "body_file" entry with non-empty content replaces any body
     * found earlier, so the last such entry wins.
     */
    private static DocBody createDocBody(Attachment[] attachs) {
        log.debug("--->\u4f7f\u7528\u4e0a\u4f20\u6587\u4ef6\u4e3a\u6b63\u6587\u5185\u5bb9");
        DocBody docBody = null;
        // 查找正文域
        if (attachs != null && attachs.length > 0) {
            Attachment attach = null;
            for (int i = 0; i < attachs.length; i++) {
                attach = attachs[i];
                // Null entries and attachments of other catalogs are passed over here; they stay
                // ordinary attachments.
                if (attach != null)
                    if ("body_file".equals(attach
                            .getCatelog())) {
                        try {
                            // 获取内容
                            byte[] body = attach.getContent();
                            // An empty upload does not reset a body found from an earlier entry.
                            if (body != null && body.length > 0) {
                                docBody = new DocBody();
                                // 填充正文内容类型
                                docBody
                                        .setContentType(attach.getContentType());
                                // 设置正文
                                docBody.setContent(body);

                                // 设置来源
                                docBody
                                        .setContentSource("body_file");
                            }
                        } catch (Exception e) {
                            log.error(e);
                            // A failure while reading this entry clears the body found so far,
                            // though a later "body_file" entry can still set it again.
                            docBody = null;
                        }
                    }
            }
        }

        return docBody;
    }


    /**
     * 构造空正文
     * @return DocBody
     */
    private static DocBody createEmptyDocBody() {
        log.debug("--->\u6784\u9020\u7a7a\u6b63\u6587\u5185\u5bb9");
        // Source "body" means DocAttachmentHttp.convert checks body resources against this empty
        // content rather than dropping them all.
        DocBody docBody = new DocBody();
        // 填充正文内容类型
        docBody.setContentType("text/html");
        // 设置正文
        docBody.setContent(new byte[0]);
        // 设置来源
        docBody.setContentSource("body");

        return docBody;
    }


}
