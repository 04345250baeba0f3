/*
 * Checks how DocumentHelper renders a Document built from an attribute map, an HTML body and
 * attachments: titles, plain-text excerpts, dates, relation ids, joined multi-values and
 * attachment links, plus the string helpers in Filter and CompartKeyWord. Every document comes
 * from the shared DocumentManager with the id array {1}.
 */
package com.zaldavan.cms.document.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zaldavan.attachment.Attachment;
import com.zaldavan.attachment.AttachmentManager;
import com.zaldavan.attachment.AttachmentSystem;
import com.zaldavan.cms.document.DocAttachment;
import com.zaldavan.cms.document.DocBody;
import com.zaldavan.cms.document.Document;
import com.zaldavan.cms.document.DocumentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class DocumentHelperTest {
	private static Document document(Map attrs, String body, Attachment[] attachs) {
		return DocumentManager.getDocumentManager().getDocument(attrs, new DocBody(body), attachs, new long[] {1});
	}

	@Test
	public void titleIsCutToBytesAndKeptInATooltipWithColourAndBold() {
		Map attrs = new HashMap();
		attrs.put("title", "\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b");
		attrs.put("title_color", "red");
		attrs.put("title_striking", Long.valueOf(1));
		Document doc = document(attrs, "", null);
		// Each of the eight CJK characters counts two toward the limit, so 10 keeps five of them
		// plus "..."; the full title goes into the span's title, the colour into a font tag, and
		// bold because title_striking is 1.
		assertEquals("<span title=\"\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b\"><b><font color='red'>"
				+ "\u4e00\u4e8c\u4e09\u56db\u4e94...</font></b></span>", DocumentHelper.getTitle(doc, 10));
		// With a limit of 20 all eight characters (16) fit, so there is no ellipsis, and the link
		// opens in a new window.
		assertEquals("<a href=\"a.jsp\" target=\"_blank\"><b><font color='red'>\u4e00\u4e8c\u4e09\u56db"
				+ "\u4e94\u516d\u4e03\u516b</font></b></a>", DocumentHelper.getTitle(doc, 20, "a.jsp"));
	}

	@Test
	public void uploadDatesShownAtOnceKeepTheirOwnFormat() throws Exception {
		Map attrs = new HashMap();
		attrs.put("upload_date", DocumentUtil.getDate("2024-05-06 07:08:09"));
		Document doc = document(attrs, "", null);
		// A second thread formats the same date with another pattern at the same time; every
		// main-thread call must still use its own pattern, so no formatter state may carry over
		// between calls.
		Thread other = new Thread(() -> {
			for (int i = 0; i < 20000; i++) DocumentHelper.getUploadDate(doc, "HH:mm");
		});
		other.start();
		for (int i = 0; i < 20000; i++) {
			assertEquals("2024-05-06", DocumentHelper.getUploadDate(doc, "yyyy-MM-dd"));
		}
		other.join();
	}

	@Test
	public void bodyDateRelationsKeywordsAndAttachmentsAreShown() throws Exception {
		Map attrs = new HashMap();
		attrs.put("title", "t");
		attrs.put("upload_date", DocumentUtil.getDate("2024-05-06 07:08:09"));
		attrs.put("relation", "4;x;6");
		attrs.put("keyword", new ArrayList(Arrays.asList(new String[] {"a", "b"})));
		AttachmentManager am = AttachmentSystem.getAttachmentManager();
		Attachment file = am.getAttachment("f", "f.doc", "document_attachment", new byte[] {1}, "application/msword", "r");
		Attachment image = am.getAttachment("i", "i.gif", "body_attachment", new byte[] {2}, "image/gif", "r");
		Document doc = document(attrs, "<p>hello <b>world</b></p>", new Attachment[] {file, image});

		assertEquals("hello world", DocumentHelper.getContent(doc, 20));
		assertEquals("hello...", DocumentHelper.getContent(doc, 5));
		assertEquals("2024-05-06", DocumentHelper.getUploadDate(doc, "yyyy-MM-dd"));
		// Relation ids are split on semicolons and a part that is not a number becomes -2.
		assertArrayEquals(new long[] {4, -2, 6}, DocumentHelper.getRelationDocIds(doc));
		assertEquals("a|b", DocumentHelper.getAttrMultiValue(doc, "keyword", "|"));
		DocAttachment[] files = DocumentHelper.getDocAttachments(doc);
		// Only the attachment in the document_attachment catalog is listed; the body_attachment
		// image is left out.
		assertEquals(1, files.length);
		assertEquals("<a href=\"/ShowDocumentFile.jsp?id=-1\" target=\"_blank\">f</a>", DocumentHelper.getAttachment(files[0]));
		// A document without an upload date shows "-" whatever the pattern.
		assertEquals("-", DocumentHelper.getUploadDate(document(new HashMap(), "", null), "yyyy"));
	}

	@Test
	public void filtersAndKeywordsSplitAndJoin() {
		// Splitting accepts a comma with a space, doubled semicolons, a pipe and the full-width
		// plus sign, and yields no empty pieces.
		assertEquals(Arrays.asList(new String[] {"a", "b", "c", "d", "e"}), Filter.delimitFilter("a, b;;c|d\uff0be"));
		assertEquals("xy<z", Filter.htmlFilter("<p>x</p>y<z"));
		// Negative values are skipped, so the smallest of 5 and 3 wins.
		assertEquals(3, Filter.minInt(new int[] {-1, 5, 3}));
		assertArrayEquals(new String[] {"a", "b"}, CompartKeyWord.compart_KeyWord("a,,b", ","));
		// A null element is skipped and a null separator joins with "+".
		assertEquals("a+b", CompartKeyWord.mergeArray(new Object[] {"a", null, "b"}, null));
		assertEquals("a&nbsp;&quot;b&quot; <br/>", CompartKeyWord.parseContent("a \"b\"\n"));
		assertNull(CompartKeyWord.compartKeyWordsV(null, ","));
	}
}
