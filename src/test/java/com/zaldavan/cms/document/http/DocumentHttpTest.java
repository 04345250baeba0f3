/*
 * Tests building documents from an HTTP form through the manager, using a mock request and a fixed
 * set of uploads. The form carries comma-separated keywords and category ids, a date string and an
 * HTML body with one image. The tests check how parameters, request attributes and upload kinds
 * become attributes, categories, body and attachments, both before and after storing.
 */
package com.zaldavan.cms.document.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zaldavan.attachment.Attachment;
import com.zaldavan.attachment.AttachmentManager;
import com.zaldavan.attachment.AttachmentSystem;
import com.zaldavan.cms.document.DocAttachment;
import com.zaldavan.cms.document.Document;
import com.zaldavan.cms.document.DocumentManager;
import com.zaldavan.cms.document.util.DocumentUtil;

import java.util.Arrays;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class DocumentHttpTest {
	private static final DocumentManager dm = DocumentManager.getDocumentManager();

	private static final AttachmentManager files = AttachmentSystem.getAttachmentManager();

	/**
	 * keyword and catId are single comma-separated parameters that the manager splits into lists.
	 * upload_date is parsed from the string.
	 */
	private static MockHttpServletRequest form() {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/document.do");
		request.addParameter("title", "from the form");
		request.addParameter("upload_date", "2025-03-04 05:06:07");
		request.addParameter("keyword", "a,b");
		request.addParameter("catId", "3,4");
		request.addParameter("body", "<p><img src=\"/up/x.gif\"></p>");
		return request;
	}

	/**
	 * x.gif matches the body's image and z.gif is a body image the body never names. b.html is a
	 * body file, and y.doc is an ordinary attachment.
	 */
	private static Attachment[] uploads() {
		return new Attachment[] {
				files.getAttachment("x", "x.gif", "body_attachment", new byte[] {1}, "image/gif", "x"),
				files.getAttachment("y", "y.doc", "document_attachment", new byte[] {2}, "application/msword", "y"),
				files.getAttachment("z", "z.gif", "body_attachment", new byte[] {3}, "image/gif", "z"),
				files.getAttachment("b", "b.html", "body_file", "<p>file</p>".getBytes(), "text/html", "b")};
	}

	@Test
	public void aFormBecomesADocumentThatIsStoredAndReadBack() throws Exception {
		Document doc = dm.getDocument(form(), uploads());
		assertEquals("from the form", doc.getTitle());
		assertEquals(DocumentUtil.getDate("2025-03-04 05:06:07"), doc.getUploadDate());
		assertEquals(Arrays.asList(new String[] {"a", "b"}), doc.getAttrValue("keyword"));
		// is_delete is not sent by the form, yet the document gets 0.
		assertEquals(Long.valueOf(0), doc.getAttrValue("is_delete"));
		assertArrayEquals(new long[] {3, 4}, doc.getCategories());
		assertEquals("<p><img src=\"/up/x.gif\"></p>", DocumentUtil.ByteArray2String(doc.getContent()));
		DocAttachment[] attachs = doc.getAttachments();
		// z.gif is not among the three attachments, and the body file is kept last as an
		// attachment with source body_file.
		assertEquals(3, attachs.length);
		assertEquals("x.gif", attachs[0].getName());
		assertEquals("y.doc", attachs[1].getName());
		assertEquals("body_file", attachs[2].getContentSource());

		dm.addDocument(doc);
		Document read = dm.getDocument(doc.getId());
		assertEquals("from the form", read.getTitle());
		assertEquals(Arrays.asList(new String[] {"a", "b"}), read.getAttrValue("keyword"));
		assertArrayEquals(new long[] {3, 4}, read.getCategories());
		attachs = read.getAttachments();
		// Only two attachments are read back, and the body img now points at the first one's
		// show-file URL.
		assertEquals(2, attachs.length);
		assertEquals("<p><img src=\"/ShowDocumentFile.jsp?id=" + attachs[0].getId() + "\"></p>",
				DocumentUtil.ByteArray2String(read.getContent()));
		assertArrayEquals(new byte[] {2}, attachs[1].getContent());
	}

	@Test
	public void requestAttributesOverrideParametersAndUploadsCanBeTheBody() {
		MockHttpServletRequest request = form();
		// A request attribute replaces the parameter of the same name for the title. The catId
		// attribute is added after the parameter's ids, not in place of them.
		request.setAttribute("title", "from an attribute");
		request.setAttribute("catId", Long.valueOf(5));
		// With editType "upload", the body_file upload becomes the body, and the body parameter is
		// not used.
		request.addParameter("editType", "upload");
		Document doc = dm.getDocument(request, uploads());
		assertEquals("from an attribute", doc.getTitle());
		assertArrayEquals(new long[] {3, 4, 5}, doc.getCategories());
		assertEquals("<p>file</p>", DocumentUtil.ByteArray2String(doc.getContent()));
		assertEquals("body_file", doc.getBody().getContentSource());
		assertEquals(2, doc.getAttachments().length);
	}

	@Test
	public void aFormWithoutCategoryGivesNoDocument() {
		MockHttpServletRequest request = form();
		// Without any category id, no document is built and null is returned.
		request.removeParameter("catId");
		assertNull(dm.getDocument(request));
	}
}
