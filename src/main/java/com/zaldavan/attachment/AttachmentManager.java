/*
 * Builds an Attachment from an upload's parts; outside the package it is reached through
 * AttachmentSystem's single instance.
 */
package com.zaldavan.attachment;

/**
 * Makes attachments from uploaded files.
 */
public class AttachmentManager {
	AttachmentManager() {
	}

	public Attachment getAttachment(String title, String name, String catelog, byte[] content,
			String contentType, String remark) {
		return new Attachment(title, name, catelog, content, contentType, remark);
	}
}
