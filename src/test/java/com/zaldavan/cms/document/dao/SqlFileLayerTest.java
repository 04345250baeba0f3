/*
 * Tests the lower document layer on its own: DocumentCRUD writes, while the attribute, category,
 * body, attachment and segment DAOs read pieces back. A document must be given its insert or
 * update flag before it reaches DocumentCRUD. The main test writes, reads, updates and deletes one
 * document. The other tests cover a statement that fails and a long text column.
 */
package com.zaldavan.cms.document.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaldavan.attachment.Attachment;
import com.zaldavan.attachment.AttachmentManager;
import com.zaldavan.attachment.AttachmentSystem;
import com.zaldavan.cms.document.DocAttachment;
import com.zaldavan.cms.document.DocAttribute;
import com.zaldavan.cms.document.DocBody;
import com.zaldavan.cms.document.Document;
import com.zaldavan.cms.document.DocumentManager;
import com.zaldavan.cms.document.util.DocumentUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SqlFileLayerTest {
	/**
	 * keyword is a two-element list, so each document here has a multi-valued attribute.
	 */
	private static Map attrs(String title) {
		Map attrs = new HashMap();
		attrs.put("title", title);
		attrs.put("upload_date", new Date());
		attrs.put("keyword", new ArrayList(Arrays.asList(new String[] {"f1", "f2"})));
		return attrs;
	}

	@Test
	public void aStatementThatFailsIsReported() {
		Map attrs = attrs("too long");
		// A keyword of 201 characters cannot be stored, so both insert and update report false
		// instead of throwing.
		attrs.put("keyword", new ArrayList(Arrays.asList(new String[] {"k".repeat(201)})));
		// Categories 801 to 803 are used only as ids, and no category rows are created for them.
		Document doc = DocumentManager.getDocumentManager().getDocument(attrs, new DocBody(""), new long[] {801});
		// DocumentCRUD needs the flag to choose the statement, so it is set before each call.
		doc.setFlag("insert");
		assertFalse(DocumentCRUD.insert(doc));
		doc.setFlag("update");
		assertFalse(DocumentCRUD.update(doc));
	}

	@Test
	public void aDocumentIsWrittenAndReadThroughTheSqlFiles() {
		AttachmentManager files = AttachmentSystem.getAttachmentManager();
		Attachment image = files.getAttachment("p", "p.gif", "body_attachment", new byte[] {4}, "image/gif", "p");
		Attachment file = files.getAttachment("f", "f.doc", "document_attachment", new byte[] {5}, "application/msword", "f");
		Document doc = DocumentManager.getDocumentManager().getDocument(attrs("layer"),
				new DocBody("<img src=\"a/p.gif\">"), new Attachment[] {image, file}, new long[] {801, 802});
		doc.setFlag("insert");
		assertTrue(DocumentCRUD.insert(doc));
		// The insert fills in the document id, and every read below uses it.
		long id = doc.getId();

		// The attributes are collected into a map by name, so each one can be checked without
		// depending on the order it is returned in.
		DocAttribute[] read = DocAttributeDAO.getDocAttributes(id);
		Map values = new HashMap();
		for (int i = 0; i < read.length; i++) {
			values.put(read[i].getName(), read[i].getValue());
		}
		assertEquals("layer", values.get("title"));
		assertEquals(Arrays.asList(new String[] {"f1", "f2"}), values.get("keyword"));
		assertEquals("layer", DocAttributeDAO.getDocAttributes(id, new String[] {"title"})[0].getValue());
		assertArrayEquals(new long[] {801, 802}, DocCategoryDAO.getDocCategories(id));
		assertEquals("text/html", DocBodyDAO.getDocBody(id).getContentType());
		DocAttachment[] attachs = DocAttachmentDAO.getByParentId(id);
		assertEquals(2, attachs.length);
		assertEquals("f.doc", attachs[1].getName());
		assertArrayEquals(new byte[] {5}, attachs[1].getContent());
		// The image is attachs[0], and on insert the body's "a/p.gif" src was rewritten to point
		// at its id.
		assertEquals("<img src=\"/ShowDocumentFile.jsp?id=" + attachs[0].getId() + "\">",
				DocumentUtil.ByteArray2String(DocBodyDAO.selectContent(id)));

		Map state = new HashMap();
		state.put("state", Long.valueOf(8));
		assertTrue(DocAttributeDAO.updateAttributes(id, state));
		// Only this document has state 8, so the count for that value is 1. Other tests may share
		// category 801, so its count is only bounded from below.
		assertEquals(Integer.valueOf(1), DocAttributeDAO.countDocByColname("state").get(Long.valueOf(8)));
		assertTrue(((Integer) DocAttributeDAO.countDocByCatId().get(Long.valueOf(801))).intValue() >= 1);

		String sql = "select doc_id, title, state from cms_doc_single_attr where doc_id = " + id;
		// extractAttribute turns the selected columns into documents, and extractCategoryIN then
		// fills in their categories.
		Document[] docs = DocumentSegmentDAO.extractCategoryIN(DocumentSegmentDAO.extractAttribute(sql, 0, 1));
		assertEquals("layer", docs[0].getTitle());
		assertEquals(Long.valueOf(8), docs[0].getAttrValue("state"));
		assertArrayEquals(new long[] {801, 802}, docs[0].getCategories());
		assertArrayEquals(new long[] {id}, DocumentSegmentDAO.extractDocId(sql, 0, -1));
		// The query yields a single row, so starting at index 1 returns no ids.
		assertEquals(0, DocumentSegmentDAO.extractDocId(sql, 1, -1).length);

		Document changed = DocumentManager.getDocumentManager().getDocument(attrs("changed"), new DocBody("new"), new long[] {803});
		changed.setId(id);
		changed.setFlag("update");
		// The update replaces the body and the categories. deleteCategory with null then removes
		// every category of the document.
		assertTrue(DocumentCRUD.update(changed));
		assertEquals("new", DocumentUtil.ByteArray2String(DocBodyDAO.selectContent(id)));
		assertArrayEquals(new long[] {803}, DocCategoryDAO.getDocCategories(id));
		assertTrue(DocumentCRUD.deleteCategory(id, null));
		assertEquals(0, DocCategoryDAO.getDocCategories(id).length);

		// delete removes the body, the attachments and the attributes together.
		assertTrue(DocumentCRUD.delete(id));
		assertNull(DocBodyDAO.getDocBody(id));
		assertEquals(0, DocAttachmentDAO.getByParentId(id).length);
		assertEquals(0, DocAttributeDAO.getDocAttributes(id).length);
	}

	@Test
	public void aLongTextIsStoredAndReadWhenAskedFor() {
		// The text is built past 10000 characters and includes Chinese, so it can only come back
		// equal if it is stored and read as a whole long text.
		StringBuffer text = new StringBuffer();
		while (text.length() < 10000) {
			text.append("long text \u957f\u6587\u672c ");
		}
		TestClob clob = TestClobController.insert("t", text.toString());
		TestClob read = TestClobController.select(clob.getId());
		assertEquals("t", read.getTitle());
		assertEquals(text.toString(), read.getNr());
		// updateNr reports the number of rows changed, and selectNr reads only the text column.
		assertEquals(1, TestClobController.updateNr(clob.getId(), "short"));
		assertEquals("short", TestClobController.selectNr(clob.getId()));
	}
}
