package com.zaldavan.attachment;

/**
 * Entry point of the attachment classes.
 */
public class AttachmentSystem {
	/**
	 * One manager per class loader, created when this class is loaded.
	 */
	private static final AttachmentManager manager = new AttachmentManager();

	private AttachmentSystem() {
	}

	public static AttachmentManager getAttachmentManager() {
		return manager;
	}
}
