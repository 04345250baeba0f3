package com.zaldavan.cms.document;

import com.zaldavan.cms.CMSException;

/**
 * Declared by the DocumentExtractor queries.
 */
public class DocumentExtractorException extends CMSException {
	/**
	 * Adds no constructor, so it carries neither a message nor a cause.
	 */
	private static final long serialVersionUID = 1L;
}
