/*
 * Wraps each uploaded Attachment in a DocAttachment stamped with the current upload date, then
 * removes body resources according to how the document body was supplied. It reads the DocBody
 * already set on the Document, so the body must be built and set before this runs; otherwise it
 * logs and throws. An entry whose content source is "body_attachment" is kept under body source
 * "body" only if the body text matches a pattern built from the entry's name. Under body source
 * "body_file" every such entry is dropped, and any other body source keeps them all.
 */
package com.zaldavan.cms.document.http;

import com.zaldavan.attachment.Attachment;
import com.zaldavan.cms.document.DocAttachment;
import com.zaldavan.cms.document.DocBody;
import com.zaldavan.cms.document.Document;
import com.zaldavan.cms.document.util.CMSAttachFormFile;
import com.zaldavan.cms.document.util.DocumentUtil;
import com.zaldavan.log.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 正文/附件 转换器 <br/><br>
 * <!--
 * 描述:<br>
 * 		<ul>
 * 			<li>封装正文/附件</li>
 * 		</ul>
 * --!>
 */
public class DocAttachmentHttp{

    private static Logger log = Logger.getLogger("cms");

    //*************************************** 获取封装信息**********************/
    /**
     * 将上传附件封装为DocAttachment，并根据正文来源移除无效的正文资源！<br>
     * 正文来源为编辑文本时，正文内容未引用的正文资源被移除；<br>
     * 正文来源为上传文件时，所有正文资源被移除。
     * @param attachs Attachment[]
     * @param doc Document
     * @return ArrayList
     */
    public static ArrayList convert(Attachment[] attachs,Document doc) {
        // 创建文档列表
        ArrayList list = new ArrayList();
        // 获取总数
        int len = 0;
        // A null array is treated as empty, but an empty input still reaches the body check below
        // and can still throw.
        if (attachs != null) {
            len = attachs.length;
        }

        // 遍历生成DocAttachment
        for (int i = 0; i < len; i++) {
            // 添加上传时间
            attachs[i].setUploadDate(new Date());
            // The upload date is set on the caller's own Attachment object before wrapping, so the
            // input array's elements are changed as well.
            list.add(new DocAttachment(attachs[i]));
        }

        // 获取正文目前状态
        DocBody docBody = doc.getBody();

        // 出错
        if (docBody == null) {
            // The message is logged and then thrown as an unchecked exception, so callers need no
            // throws clause to see the failure.
            String err = "document\u6b63\u6587\u65e0\u6548,\u8bf7\u68c0\u67e5\u6784\u9020\u903b\u8f91:buildAttachment()\u540e\u4e8ebuildBody()\u8c03\u7528";
            log.error(err);
            throw new RuntimeException(err);
        }

        // The body's content source picks the rule below: "body" means edited text, and
        // "body_file" means an uploaded body file.
        String contentSource = docBody.getContentSource();

        // 遍历检测正文资源
        len = list.size();
        // len is read again from the list and reduced on each removal, so the loop never runs past
        // the end.
        for (int i = 0; i < len; i++) {
            // Of the two source tests, only entries whose content source is exactly
            // "body_attachment" pass, so ordinary attachments are always kept.
            DocAttachment docAttach = (DocAttachment) list.get(i);
            // 只检测正文资源
            if (!"body_file".equals(docAttach
                    .getContentSource())
                    && "body_attachment"
                            .equals(docAttach.getContentSource())) {
                // 根据正文状况检测
                if ("body".equals(contentSource)) {
                    // 检测正文内容是否包含此正文资源
                    String regex = CMSAttachFormFile
                            .getImgResRegex(docAttach.getName());
                    // A new pattern is compiled for each entry and run against the whole body,
                    // converted from bytes back to a string. find() succeeds on a match anywhere
                    // in that text.
                    Pattern p = Pattern.compile(regex);
                    boolean bool = p.matcher(
                            DocumentUtil.ByteArray2String(doc.getContent()))
                            .find();
                    // A match means the body text still refers to this resource, so the entry is
                    // kept.
                    if (bool) {
                        continue;
                    } else {
                        log
                                .warn(new StringBuffer().append("\u6b63\u6587\u5185\u5bb9\u4e0d\u5305\u542b\u6b63\u6587\u8d44\u6e90[").append(
                                        docAttach.getName()).append("],\u53ef\u80fd\u63d2\u5165\u540e\u88ab\u53d6\u6d88,\u79fb\u9664!")
                                        .toString());
                    }
                } else if ("body_file"
                        .equals(contentSource)) {
                    // An uploaded body file takes the place of edited text, so every body resource
                    // is logged and dropped whatever its name.
                    log
                            .warn(new StringBuffer().append("\u6b63\u6587\u5185\u5bb9\u4ee5\u4e0a\u4f20\u6587\u4ef6\u6709\u6548,\u4e0a\u4f20\u6b63\u6587\u8d44\u6e90[").append(
                                    docAttach.getName()).append("]\u65e0\u6548,\u79fb\u9664!")
                                    .toString());
                } else {
                    // Any other body source leaves the entry in place without a check.
                    continue;
                }

                // 移除无效正文资源
                list.remove(i);

                // 长度 + 索引 - 1
                len--;
                // After remove(i) the next element shifts into slot i, so i is stepped back to
                // check it. With three entries and a removal at i=1, the old third entry moves to
                // index 1, i becomes 0, and the loop increment brings it back to 1.
                i--;
            }
        }

        // The returned list keeps the input order, less the removed entries.
        return list;
    }
}
