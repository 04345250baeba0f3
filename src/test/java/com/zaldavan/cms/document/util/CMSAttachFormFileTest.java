/*
 * Feeds a hand-built multipart body through the Struts Commons upload handler, attaches the
 * handler to an empty ActionForm and checks which parts CMSAttachFormFile turns into attachments.
 * Of four parts only the two with a file name and an upload field survive, and the numbered field
 * document_attachment1 maps to the catalog without its digit.
 */
package com.zaldavan.cms.document.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zaldavan.attachment.Attachment;

import java.util.Arrays;
import java.util.Comparator;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionForm;
import org.apache.struts.config.impl.ModuleConfigImpl;
import org.apache.struts.upload.CommonsMultipartRequestHandler;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class CMSAttachFormFileTest {
	/**
	 * Builds one multipart part delimited by the boundary XyZ, which the overridden content type
	 * below announces.
	 */
	private static String part(String field, String file, String type, String content) {
		return "--XyZ\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + file
				+ "\"\r\nContent-Type: " + type + "\r\n\r\n" + content + "\r\n";
	}

	@Test
	public void theFilesOfAMultipartFormBecomeAttachments() throws Exception {
		// the content type is given here, as MockHttpServletRequest parses a set one with spring-web
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/document.do") {
			public String getContentType() {
				return "multipart/form-data; boundary=XyZ";
			}
		};
		// ISO-8859-1 gives one byte per character, so the body bytes match the text exactly.
		request.setContent((part("body_file", "b.html", "text/html", "<p>b</p>")
				+ part("document_attachment1", "y.doc", "application/msword", "DOC")
				+ part("body_attachment", "", "application/octet-stream", "")
				+ part("other", "o.txt", "text/plain", "not an upload field")
				+ "--XyZ--\r\n").getBytes("ISO-8859-1"));
		// The Struts handler looks up the module config under Globals.MODULE_KEY for its upload
		// settings, so one is set before handleRequest.
		request.setAttribute(Globals.MODULE_KEY, new ModuleConfigImpl(""));
		CommonsMultipartRequestHandler handler = new CommonsMultipartRequestHandler();
		handler.handleRequest(request);
		ActionForm form = new ActionForm() {
		};
		form.setMultipartRequestHandler(handler);

		Attachment[] attachs = new CMSAttachFormFile(form).getAttachment();
		assertEquals(2, attachs.length);
		// Sorting by name makes the checks independent of the order the attachments come back in.
		Arrays.sort(attachs, Comparator.comparing(Attachment::getName));
		assertEquals("b.html", attachs[0].getName());
		assertEquals("body_file", attachs[0].getCatelog());
		assertEquals("text/html", attachs[0].getContentType());
		assertArrayEquals("<p>b</p>".getBytes(), attachs[0].getContent());
		assertEquals("y.doc", attachs[1].getTitle());
		assertEquals("document_attachment", attachs[1].getCatelog());
		assertArrayEquals("DOC".getBytes(), attachs[1].getContent());
	}
}
