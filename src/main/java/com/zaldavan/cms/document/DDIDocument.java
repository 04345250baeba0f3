/*
 * Document built from DDI input; it adds two constants, and its id stays 0 until setId.
 */
package com.zaldavan.cms.document;

/**
 * 由DDI请求转变后的document
 */
public class DDIDocument extends AbstractDocument {

	/**
	 * 内容来源
	 */
	public static final String DDIDOC_CONTENT_SOURCE = "body";
	
	/**
	 * 内容类型
	 */
	public static final String DDIDOC_CONTENT_TYPE = "text/html";
	
	public DDIDocument(){
	}
}
