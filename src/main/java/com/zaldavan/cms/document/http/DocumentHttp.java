/*
 * A facade that turns a servlet request into the parts of a Document by passing work to the
 * attribute, body, attachment and category helpers in this package. getDocAttachments reads the
 * body already set on the Document, so the result of getDocBody must be set on it first. Each list
 * result is copied into a typed array.
 */
package com.zaldavan.cms.document.http;

import com.zaldavan.attachment.Attachment;
import com.zaldavan.cms.document.DocAttachment;
import com.zaldavan.cms.document.DocAttribute;
import com.zaldavan.cms.document.DocBody;
import com.zaldavan.cms.document.Document;
import com.zaldavan.cms.document.util.DocumentUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletRequest;

/**
 * http工具类 - 用于转换http请求为文档所需信息结构，包括：分类，文档属性，文档附件，文档正文
 * Document实体获取主要工具类
 *
 */
public class DocumentHttp {

	/**
	 * 转换属性
	 * 
	 * @param request
	 * @return
	 */
	public static DocAttribute[] getDocAttributes(ServletRequest request) {
		// 属性Map
		Map map = DocAttributeHttp.find(request);

		// 创建数组
		DocAttribute[] docAttrs = new DocAttribute[map.size()];

		// 拷贝
		new Vector(map.values()).copyInto(docAttrs);

		// Array order follows the HashMap's iteration order, not the order of the fields in the
		// request.
		return docAttrs;
	}

	/**
	 * 正文转换
	 * 
	 * @param request
	 * @param attachs
	 * @return
	 */
	public static DocBody getDocBody(ServletRequest request, Attachment[] attachs) {
		// Never null, since DocBodyHttp returns an empty body when the request supplies none.
		DocBody docBody = DocBodyHttp.find(request, attachs);
		return docBody;
	}

	/**
	 * 转换附件/正文
	 * 
	 * @param attachs
	 * @return
	 */
	public static DocAttachment[] getDocAttachments(Attachment[] attachs,
			Document doc) {
		// 封装附件返回，过滤无效附件
		ArrayList list = DocAttachmentHttp.convert(attachs, doc);

		// 创建数组
		DocAttachment[] docAttachs = new DocAttachment[list.size()];

		// 拷贝
		new Vector(list).copyInto(docAttachs);

		return docAttachs;
	}

	/**
	 * 文档分类
	 * 
	 * @param request
	 * @return
	 */
	public static long[] getDocCategories(ServletRequest request) {
		// 封装过滤后的分类列表
		ArrayList list = DocCategoryHttp.find(request);

		// 转为数组
		return DocumentUtil.List2LongArray(list);
	}
}
