/*
 * Tests the document manager end to end against the shared document and category stores. A
 * class-level setup creates one site with two categories. The store helper builds a document from
 * an attribute map, a body that holds an image, and two attachments, then saves it. The tests read
 * documents back in full or in part, change attributes, categories and attachments, remove or flag
 * documents, and search them with raw SQL and with DQL keys, including paging. The last test
 * checks that bad queries and documents are refused.
 */
package com.zaldavan.cms.document;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaldavan.attachment.Attachment;
import com.zaldavan.attachment.AttachmentManager;
import com.zaldavan.attachment.AttachmentSystem;
import com.zaldavan.cms.category.CategoryFactory;
import com.zaldavan.cms.category.CategoryNode;
import com.zaldavan.cms.category.CategoryTree;
import com.zaldavan.cms.category.impl.dao.CategoryBasicInfo;
import com.zaldavan.cms.document.dao.IbatisDocAttributeDAO;
import com.zaldavan.cms.document.ddi.DocumentDDI;
import com.zaldavan.cms.document.dql.DQL;
import com.zaldavan.cms.document.dql.ExtractKey;
import com.zaldavan.cms.document.util.AttrHelper;
import com.zaldavan.cms.document.util.CompartKeyWord;
import com.zaldavan.cms.document.util.DQLHelper;
import com.zaldavan.cms.document.util.DocumentHelper;
import com.zaldavan.cms.document.util.DocumentUtil;
import com.zaldavan.framework.model.ListData;
import com.zaldavan.sql.GeneralDB;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class DocumentManagerTest {
	/**
	 * One manager instance is shared by every test.
	 */
	private static final DocumentManager dm = DocumentManager.getDocumentManager();

	private static final AttachmentManager files = AttachmentSystem.getAttachmentManager();

	/**
	 * These ids are filled once by the class setup and are shared by every test.
	 */
	private static long site, catA, catB;

	/** Site DOCS with the categories DOCS-A and DOCS-B. */
	@BeforeClass
	public static void createCategories() {
		CategoryTree tree = CategoryFactory.getCategoryTree();
		CategoryBasicInfo info = new CategoryBasicInfo(0, "DOCS", "DOCS");
		info.setSiteName("DOCS");
		CategoryNode root = tree.createCategoryNode(tree.getRootCategory(), info);
		site = root.getCatId();
		catA = tree.createCategoryNode(root, new CategoryBasicInfo(0, "DOCS-A", "DOCS-A")).getCatId();
		catB = tree.createCategoryNode(root, new CategoryBasicInfo(0, "DOCS-B", "DOCS-B")).getCatId();
	}

	/**
	 * The list is copied into an ArrayList, so it can be compared by equality with the list values
	 * that are read back.
	 */
	private static List list(String[] values) {
		return new ArrayList(Arrays.asList(values));
	}

	/**
	 * Builds the four attributes every stored document gets. keyword is a list, which makes it a
	 * multi-valued attribute.
	 */
	private static Map attrs(String title, Date uploadDate, String[] keywords) {
		Map attrs = new HashMap();
		attrs.put("title", title);
		attrs.put("upload_date", uploadDate);
		attrs.put("is_delete", Long.valueOf(0));
		attrs.put("keyword", list(keywords));
		return attrs;
	}

	/** Stores a document with an image in its body, the image and a file. */
	private static Document store(String title, Date uploadDate, String[] keywords, long[] cats) {
		// The image's file name x.gif matches the src in the body. That match is what lets
		// addDocument point the src at the stored attachment. The second upload is a plain
		// document attachment.
		Attachment image = files.getAttachment("img", "x.gif", "body_attachment", new byte[] {1, 2}, "image/gif", "an image");
		Attachment file = files.getAttachment("file", "y.doc", "document_attachment", new byte[] {3}, "application/msword", "a file");
		Document doc = dm.getDocument(attrs(title, uploadDate, keywords), new DocBody("<p>" + title + "<img src=\"images/x.gif\"></p>"),
				new Attachment[] {image, file}, cats);
		assertTrue(dm.addDocument(doc));
		return doc;
	}

	/**
	 * Joins the titles with single spaces. trim drops the trailing space, and an empty result
	 * gives "".
	 */
	private static String titles(ListData docs) {
		StringBuffer titles = new StringBuffer();
		for (int i = 0; i < docs.getSize(); i++) {
			titles.append(((Document) docs.getData(i)).getTitle()).append(" ");
		}
		return titles.toString().trim();
	}

	@Test
	public void aMapBecomesADocument() throws Exception {
		Map map = attrs("ddi", new Date(), new String[] {"k1", "k2"});
		// The map has six keys, but neither "unknown" nor "body" is a document attribute, so only
		// four attributes remain.
		map.put("unknown", "dropped");
		map.put("body", "<p>\u6b63\u6587</p>");
		Document doc = dm.getDocument(map, DocumentDDI.getDocBody(map), new long[] {catA});
		assertEquals("ddi", doc.getTitle());
		assertEquals(list(new String[] {"k1", "k2"}), doc.getAttrValue("keyword"));
		assertTrue(doc.getAttribute("keyword").isMulti());
		assertEquals(4, doc.getAttributes().length);
		// A String body is stored as GBK bytes, so the Chinese text only round-trips when it is
		// decoded with that charset.
		assertEquals("<p>\u6b63\u6587</p>", new String(doc.getContent(), "GBK"));
		assertArrayEquals(new long[] {catA}, doc.getCategories());

		// A byte array body is passed through as it is, and a map without a body gives a body with
		// null content.
		map.put("body", new byte[] {7});
		assertArrayEquals(new byte[] {7}, DocumentDDI.getDocBody(map).getContent());
		assertNull(DocumentDDI.getDocBody(new HashMap()).getContent());
		// Category names come back in the order the ids are given and are joined here with commas.
		assertEquals("DOCS-A,DOCS-B", CompartKeyWord.mergeArray(DocumentDDI.getDocCategories(new long[] {catA, catB}), ","));
	}

	@Test
	public void aNewDocumentIsStoredWithItsAttachments() {
		Document doc = store("stored", new Date(), new String[] {"s"}, new long[] {catA, catB});
		DocAttachment[] attachs = doc.getAttachments();
		assertTrue(doc.getId() > 0);
		// The first attachment, the image, is expected to get an id larger than the document's
		// own.
		assertTrue(attachs[0].getId() > doc.getId());
		// On save, the image src "images/x.gif" is replaced by the show-file URL carrying the
		// image attachment's id. The match is made on the file name alone.
		assertEquals("<p>stored<img src=\"/ShowDocumentFile.jsp?id=" + attachs[0].getId() + "\"></p>",
				DocumentUtil.ByteArray2String(doc.getContent()));
	}

	@Test
	public void eachBodyImageOnOneLinePointsAtItsOwnAttachment() {
		Attachment moon = files.getAttachment("moon", "moon.gif", "body_attachment", new byte[] {1}, "image/gif", "moon");
		// "sun (1).gif" has a space and parentheses in its name. The upload order is moon, then
		// sun, so the first img in the body must get attachs[1], showing that matching goes by
		// name and not by position.
		Attachment sun = files.getAttachment("sun", "sun (1).gif", "body_attachment", new byte[] {2}, "image/gif", "sun");
		Document doc = dm.getDocument(attrs("images", new Date(), new String[0]),
				new DocBody("<p>Sun <img src=\"/upload/sun (1).gif\"> and moon <img src=\"/upload/moon.gif\"></p>"), new Attachment[] {moon, sun}, new long[] {catA});
		assertTrue(dm.addDocument(doc));
		DocAttachment[] attachs = doc.getAttachments();
		assertEquals("<p>Sun <img src=\"/ShowDocumentFile.jsp?id=" + attachs[1].getId() + "\"> and moon <img src=\"/ShowDocumentFile.jsp?id="
				+ attachs[0].getId() + "\"></p>", DocumentUtil.ByteArray2String(doc.getContent()));
	}

	@Test
	public void aStoredDocumentIsReadBack() throws Exception {
		// An upload date with seconds must compare equal after the round trip.
		Date uploadDate = DocumentUtil.getDate("2025-02-03 04:05:06");
		long id = store("read", uploadDate, new String[] {"r1", "r2"}, new long[] {catA, catB}).getId();

		Document doc = dm.getDocument(id);
		assertEquals("read", doc.getTitle());
		assertEquals(uploadDate, doc.getUploadDate());
		assertEquals(list(new String[] {"r1", "r2"}), doc.getAttrValue("keyword"));
		assertArrayEquals(new long[] {catA, catB}, doc.getCategories());
		DocAttachment[] attachs = doc.getAttachments();
		assertEquals(2, attachs.length);
		assertEquals("<p>read<img src=\"/ShowDocumentFile.jsp?id=" + attachs[0].getId() + "\"></p>",
				new String(doc.getContent(), "GBK"));
		assertEquals("text/html", doc.getContentType());

		// Asking for named attributes loads only those two, so the unrequested title comes back
		// null.
		Document some = dm.getDocument(id, new String[] {"keyword", "upload_date"});
		assertEquals(2, some.getAttributes().length);
		assertNull(some.getAttrValue("title"));
		assertEquals(uploadDate, some.getAttrValue("upload_date"));

		assertEquals(DocumentUtil.ByteArray2String(doc.getContent()), DocumentUtil.ByteArray2String(dm.getDocBody(id).getContent()));
		// Attachments come back in the order they were stored, each with its content bytes, and
		// the name, title and source are as given at upload.
		attachs = dm.getDocAttachment(id);
		assertEquals("x.gif", attachs[0].getName());
		assertEquals("img", attachs[0].getTitle());
		assertEquals("body_attachment", attachs[0].getContentSource());
		assertArrayEquals(new byte[] {1, 2}, attachs[0].getContent());
		assertEquals("y.doc", attachs[1].getName());
		assertArrayEquals(new byte[] {3}, attachs[1].getContent());
	}

	@Test
	public void aStoredDocumentIsChanged() {
		long id = store("before", new Date(), new String[] {"c1"}, new long[] {catA, catB}).getId();
		long other = store("other", new Date(), new String[] {"c2"}, new long[] {catA}).getId();

		// The modified document has no attachments. The save replaces the title, the keyword list,
		// the categories and the body of the stored document.
		Document doc = dm.getDocument(attrs("after", new Date(), new String[] {"c3", "c4"}), new DocBody("changed"), new long[] {catB});
		doc.setId(id);
		assertTrue(dm.modifyDocument(doc));
		Document read = dm.getDocument(id);
		assertEquals("after", read.getTitle());
		assertEquals(list(new String[] {"c3", "c4"}), read.getAttrValue("keyword"));
		assertArrayEquals(new long[] {catB}, read.getCategories());
		assertEquals("changed", DocumentUtil.ByteArray2String(read.getContent()));

		Map state = new HashMap();
		state.put("state", Long.valueOf(5));
		// The form that takes several ids is called through the implementation class and sets the
		// state on both documents.
		assertTrue(((DefaultDocumentManager) dm).modifyAttribute(new long[] {id, other}, state));
		assertEquals(Long.valueOf(5), dm.getDocument(other).getAttrValue("state"));
		assertTrue(dm.removeAttribute(id, new String[] {"keyword"}));
		assertNull(dm.getDocument(id).getAttrValue("keyword"));

		// Removing by ids drops only those categories. The overload without ids drops them all and
		// leaves an empty array, not null.
		assertTrue(dm.removeCategory(other, new long[] {catB}));
		assertArrayEquals(new long[] {catA}, dm.getDocument(other).getCategories());
		assertTrue(dm.removeCategory(other));
		assertArrayEquals(new long[0], dm.getDocument(other).getCategories());

		DocAttachment added = new DocAttachment(0, "z.txt", "z", "added", new byte[] {9}, "text/plain", "document_attachment", new Date());
		assertTrue(dm.addAttachment(id, added));
		DocAttachment[] attachs = dm.getDocAttachment(id);
		assertEquals(3, attachs.length);
		assertEquals("z.txt", attachs[2].getName());
		assertArrayEquals(new byte[] {9}, attachs[2].getContent());
		// Removing the image and the added file leaves only the original y.doc.
		assertTrue(dm.removeAttachment(new long[] {attachs[0].getId(), added.getId()}));
		assertEquals("y.doc", dm.getDocAttachment(id)[0].getName());
		assertEquals(1, dm.getDocAttachment(id).length);
	}

	@Test
	public void documentsAreRemovedOrMarkedDeleted() {
		long removed = store("removed", new Date(), new String[] {"d"}, new long[] {catA}).getId();
		long marked = store("marked", new Date(), new String[] {"d"}, new long[] {catA}).getId();
		// removeDocument deletes everything, so each later read gives an empty array or a null
		// body.
		assertTrue(dm.removeDocument(new long[] {removed}));
		assertEquals(0, dm.getDocument(removed).getAttributes().length);
		assertNull(dm.getDocBody(removed));
		assertEquals(0, dm.getDocAttachment(removed).length);
		assertEquals(0, dm.getDocument(removed).getCategories().length);
		// deleteDocument only sets is_delete to 1, and the rest of the document can still be read.
		assertTrue(dm.deleteDocument(marked));
		assertEquals(Long.valueOf(1), dm.getDocument(marked).getAttrValue("is_delete"));
		assertEquals("marked", dm.getDocument(marked).getTitle());
	}

	@Test
	public void documentsAreFoundBySqlAndDql() throws Exception {
		// The upload dates rise from q1 to q3. All three documents share keyword qb, only q1 has
		// qa, and q1 is in DOCS-A while the others are in DOCS-B.
		long first = store("q1", DocumentUtil.getDate("2025-01-01"), new String[] {"qa", "qb"}, new long[] {catA}).getId();
		long second = store("q2", DocumentUtil.getDate("2025-01-02"), new String[] {"qb"}, new long[] {catB}).getId();
		long third = store("q3", DocumentUtil.getDate("2025-01-03"), new String[] {"qb"}, new long[] {catB}).getId();
		String sql = "select doc_id," + AttrHelper.sqlSimpleAttr()
				+ " from cms_doc_single_attr where doc_id in (" + first + "," + second + ") order by doc_id";
		// A count of -1 returns every row. The default style leaves the categories null.
		ListData base = DocumentExtractor.extract(sql, 0, -1);
		assertEquals("q1 q2", titles(base));
		assertNull(((Document) base.getData(0)).getCategories());
		// The "simple" style also loads the categories. Start 1 and count 1 skip q1 and return
		// only q2.
		ListData simple = DocumentExtractor.extract(sql, "simple", 1, 1);
		assertEquals("q2", titles(simple));
		assertArrayEquals(new long[] {catB}, ((Document) simple.getData(0)).getCategories());

		assertEquals("q1", titles(DocumentExtractor.extract(
				new ExtractKey("category.name = 'DOCS-A' and attr.name.keyword = 'qa'", (String[]) null, null, "simple"), 0, 10)));
		// Filtering on the site's id also matches documents in its child categories. The false
		// flag sorts upload_date descending, which gives q3 q2 q1.
		assertEquals("q3 q2 q1", titles(DocumentExtractor.extract(new ExtractKey("category.id = " + site
				+ " and attr.name.keyword = 'qb'", new String[] {"upload_date"}, new boolean[] {false}, "base"), 0, -1)));
		assertEquals("q2 q3", titles(DocumentExtractor.extract(new ExtractKey("category.name in ('DOCS-B') and attr.name.title like 'q%'",
				new String[] {"upload_date"}, new boolean[] {true}, "base"), 0, -1)));

		// Paging by key starts from a cleared key history. The first page of two, with an empty
		// anchor, gives q3 q2. Passing the mixfield value of q2, the last row on that page,
		// continues after it with q1.
		DocumentManager.clearExtractKeyHistory();
		String qb = "category.id = " + site + " and attr.name.keyword = 'qb'";
		assertEquals(3, DocumentExtractor.extract(new ExtractKey(qb, (String[]) null, null, "base"), 0, 10).getSize());
		ExtractKey key = new ExtractKey(qb, (String[]) null, null, "base");
		assertEquals("q3 q2", titles(DocumentExtractor.extract(key, 0, 2, "")));
		String mixfield = (String) GeneralDB.getGDB("cmsdb").accessDatabase("select mixfield from cms_doc_single_attr where doc_id = " + second).getField(0, 0);
		assertEquals("q1", titles(DocumentExtractor.extract(key, 0, 2, mixfield)));
		// With an int as the last argument, the call also reaches q1 as the next page.
		assertEquals("q1", titles(DocumentExtractor.extract(new ExtractKey(qb, (String[]) null, null, "base"), 0, 2, 2)));

		assertArrayEquals(new long[] {first, second}, DocumentExtractor.extractID(
				"select doc_id from cms_doc_single_attr where doc_id in (" + first + "," + second + ") order by doc_id"));
		// Documents fetched by several ids come back in the order the ids are given, with their
		// categories loaded.
		Document[] docs = dm.getDocument(new long[] {third, first});
		assertEquals(2, docs.length);
		assertEquals("q3", docs[0].getTitle());
		assertArrayEquals(new long[] {catB}, docs[0].getCategories());
		Map related = attrs("related", new Date(), new String[0]);
		// The relation attribute holds the ids of the related documents, separated by ';'.
		related.put("relation", first + ";" + second);
		Document relating = dm.getDocument(related, new DocBody(""), new long[] {catA, catB});
		assertEquals("q2", DocumentHelper.getRelationDocs(relating)[0].getTitle());
		assertEquals("DOCS-A,DOCS-B", DocumentHelper.getCategoriesName(CategoryFactory.getCategoryTree("DOCS"), relating));
	}

	@Test
	public void documentsAreCountedByColumnAndCategory() throws Exception {
		long id = store("counted", new Date(), new String[] {"n"}, new long[] {catA, catB}).getId();
		Map state = new HashMap();
		state.put("state", Long.valueOf(77));
		dm.modifyAttribute(id, state);
		// countDocByColname maps each value of the column to its number of documents. Since 77 is
		// used by this document alone, the count is 1.
		assertEquals(Integer.valueOf(1), IbatisDocAttributeDAO.countDocByColname("state").get(Long.valueOf(77)));
		Map perCategory = IbatisDocAttributeDAO.countDocByCatId();
		// The per-category count for DOCS-A must equal the number of documents mapped to it.
		assertEquals(((Integer) perCategory.get(Long.valueOf(catA))).intValue(),
				DocumentExtractor.extractID("select doc_id from cms_doc_single_attr t where doc_id in (select doc_id from cms_doc_category_map where cat_id = " + catA + ")").length);
	}

	@Test
	public void badQueriesAndDocumentsAreRefused() throws Exception {
		try {
			// "id" is not a known extract style, so the call throws instead of returning.
			DocumentExtractor.extract("select doc_id from cms_doc_single_attr", "id", 0, 1);
			fail("an unknown style is refused");
		} catch (RuntimeException expected) {
		}
		// A DQL key that is only blank gives null rather than an empty list.
		assertNull(DocumentExtractor.extract(new ExtractKey(" ", (String[]) null, null, "base"), 0, 1));
		// Key equality includes the sort fields, so a misspelled field makes a different key.
		assertFalse("a misspelled sort is not the cached key", new ExtractKey("attr.name.title = 'x'", new String[] {"upload_dat"}, new boolean[] {true}, "base")
				.equals(new ExtractKey("attr.name.title = 'x'", new String[] {"upload_date"}, new boolean[] {true}, "base")));
		try {
			// A document whose flag was never set cannot be turned into insert SQL.
			DQL.toInsertSQL(new DDIDocument());
			fail("a document without its flag is refused");
		} catch (RuntimeException expected) {
		}
		// The id -9 has no stored document, so changing its attributes reports false.
		assertFalse(dm.modifyAttribute(-9, new HashMap(Map.of("state", Long.valueOf(1)))));
		Document tooLong = dm.getDocument(attrs("too long", new Date(), new String[] {"k".repeat(201)}), new DocBody(""), new long[] {catA});
		assertFalse("a keyword longer than its column is not stored", dm.addDocument(tooLong));
		assertFalse(dm.modifyDocument(tooLong));
		// An optimizer hint comment and a select * both pass their checks, while selecting a
		// column other than the id fails the id check.
		DQLHelper.checkIdSql("select /*+INDEX(t IDX)*/ doc_id from cms_doc_single_attr t");
		DQLHelper.checkAttrSql("select * from cms_doc_single_attr");
		try {
			DQLHelper.checkIdSql("select title from cms_doc_single_attr");
			fail("only ids are asked for");
		} catch (RuntimeException expected) {
		}
	}
}
