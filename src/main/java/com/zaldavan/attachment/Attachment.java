/*
 * Holds one uploaded file in memory: title, file name, form field, bytes, content type and remark,
 * all fixed when it is built. Only the upload date can change later.
 */
package com.zaldavan.attachment;

import java.util.Date;

/**
 * An uploaded file held in memory; catelog names the form field it came from.
 */
public class Attachment {
	private final String title;
	private final String name;
	private final String catelog;
	private final byte[] content;
	private final String contentType;
	private final String remark;
	private Date uploadDate;

	/**
	 * The constructor is package-private, so code outside the package builds attachments through
	 * AttachmentManager.getAttachment.
	 */
	Attachment(String title, String name, String catelog, byte[] content, String contentType, String remark) {
		this.title = title;
		this.name = name;
		this.catelog = catelog;
		this.content = content;
		this.contentType = contentType;
		this.remark = remark;
	}

	public String getTitle() {
		return title;
	}

	public String getName() {
		return name;
	}

	public String getCatelog() {
		return catelog;
	}

	/**
	 * The caller's array is kept and returned as it is, so changes to it show in the attachment.
	 */
	public byte[] getContent() {
		return content;
	}

	public String getContentType() {
		return contentType;
	}

	public String getRemark() {
		return remark;
	}

	public void setUploadDate(Date uploadDate) {
		this.uploadDate = uploadDate;
	}
}
