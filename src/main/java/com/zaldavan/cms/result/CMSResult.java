/*
 * Adapts the shared Result type for the CMS module, with ready SUCCESS and ERROR constants built
 * from Result's own.
 */
package com.zaldavan.cms.result;

import com.zaldavan.result.Result;

public class CMSResult extends Result {
	/**	成功 */
	public final static CMSResult SUCCESS = new CMSResult(Result.SUCCESS);
	
	/**	错误 */
	public final static CMSResult ERROR = new CMSResult(Result.ERROR);
	
	public CMSResult(int code, String message) {
		super(code, message);
	}
	
	/**
	 * Reuses the source's extra message, while the next constructor takes a different one.
	 */
	public CMSResult(Result ret) {
		super(ret, ret.getExtraMessage());
	}
	
	public CMSResult(Result ret, String extraMessage) {
		super(ret, extraMessage);
	}
}
