/*
 * Checks that CMSResult's SUCCESS and ERROR carry the codes of the base Result constants and
 * differ, and that building a result from another keeps its code and extra message.
 */
package com.zaldavan.cms.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.zaldavan.result.Result;

import org.junit.Test;

public class CMSResultTest {
	@Test
	public void resultsCarryTheirCodeAndExtraMessage() {
		assertEquals(Result.SUCCESS.getCode(), CMSResult.SUCCESS.getCode());
		assertEquals(Result.ERROR.getCode(), CMSResult.ERROR.getCode());
		assertNotEquals(CMSResult.SUCCESS.getCode(), CMSResult.ERROR.getCode());
		CMSResult failed = new CMSResult(CMSResult.ERROR, "no such document");
		assertEquals(Result.ERROR.getCode(), failed.getCode());
		assertEquals("no such document", new CMSResult(failed).getExtraMessage());
	}
}
