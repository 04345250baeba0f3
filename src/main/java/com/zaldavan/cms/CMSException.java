package com.zaldavan.cms;

/**
 * Base of the checked exceptions of the CMS.
 */
public class CMSException extends Exception {
	/**
	 * A fixed id keeps serialized exceptions readable when the class changes.
	 */
	private static final long serialVersionUID = 1L;

	public CMSException() {
	}

	public CMSException(String message) {
		super(message);
	}

	public CMSException(Throwable cause) {
		super(cause);
	}

	public CMSException(String message, Throwable cause) {
		super(message, cause);
	}
}
