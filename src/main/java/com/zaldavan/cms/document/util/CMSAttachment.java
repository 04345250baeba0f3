package com.zaldavan.cms.document.util;

import com.zaldavan.attachment.Attachment;

/**
 * HttpRequest内容转换成附件Attachment(s)<p>
 */
public interface CMSAttachment {
	
	/**
	 * 数据抽取方法
	 * @return 附件数组
	 */
	public Attachment[] getAttachment();
}
