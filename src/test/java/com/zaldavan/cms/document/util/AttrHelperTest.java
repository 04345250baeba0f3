/*
 * Checks how AttrHelper groups the document attributes known to CMSFactory's manager by table,
 * converts string values to each attribute's type and to SQL literals, and fills required
 * attributes that a map lacks. Each group list keeps a fixed order, and the SQL column lists
 * repeat that order.
 */
package com.zaldavan.cms.document.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaldavan.attr.Attr;
import com.zaldavan.attr.AttrManager;
import com.zaldavan.cms.CMSFactory;
import com.zaldavan.cms.document.DocAttribute;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class AttrHelperTest {
	private static final AttrManager am = CMSFactory.getAttrManager();

	/**
	 * Joins attribute names with single spaces; trim drops the trailing space, so a list holding
	 * only keyword yields exactly "keyword".
	 */
	private static String names(ArrayList attrs) {
		StringBuffer names = new StringBuffer();
		for (int i = 0; i < attrs.size(); i++) {
			names.append(((Attr) attrs.get(i)).getName()).append(" ");
		}
		return names.toString().trim();
	}

	@Test
	public void documentAttributesAreGroupedByTableAndLevel() {
		Map group = AttrHelper.getAttrGroup();
		assertEquals(2, group.size());
		assertEquals("keyword", names((ArrayList) group.get("cms_doc_keyword")));
		assertEquals("title upload_date state is_delete doc_type subtitle base_brief title_color title_striking relation",
				names((ArrayList) group.get("cms_doc_single_attr")));
		// The base column list is the first five single attributes, and the simple list is all ten
		// in the group's order, joined by commas without spaces.
		assertEquals("title,upload_date,state,is_delete,doc_type", AttrHelper.sqlBaseAttr());
		assertEquals("title,upload_date,state,is_delete,doc_type,subtitle,base_brief,title_color,title_striking,relation",
				AttrHelper.sqlSimpleAttr());
		assertEquals("keyword", AttrHelper.getAllMultiAttrName()[0]);
	}

	@Test
	public void valuesConvertByType() throws Exception {
		Date date = DocumentUtil.getDate("2024-01-02 03:04:05");
		assertEquals(date, AttrHelper.value2Clazz(am.getAttr("upload_date"), "2024-01-02 03:04:05"));
		assertEquals(DocumentUtil.getDate("2024-01-02"), AttrHelper.value2Clazz(am.getAttr("upload_date"), "2024-01-02"));
		assertEquals(Long.valueOf(7), AttrHelper.value2Clazz(am.getAttr("state"), "7"));
		// A number that does not parse gives null here, while value2SQL below turns the unparsable
		// state "x" into 0.
		assertNull(AttrHelper.value2Clazz(am.getAttr("state"), "seven"));
		assertEquals("x", AttrHelper.value2Clazz(am.getAttr("title"), "x"));

		assertEquals("to_date('2024-01-02 03:04:05' ,'YYYY-MM-DD HH24:MI:SS')",
				AttrHelper.value2SQL(new DocAttribute("upload_date", date, 1, false)));
		assertEquals(Double.valueOf(1.5), AttrHelper.value2SQL(new DocAttribute("d", "1.5", 2, false)));
		assertEquals(Long.valueOf(0), AttrHelper.value2SQL(new DocAttribute("state", "x", 3, false)));
		// A single quote inside a string value comes back as a double quote, with the whole value
		// wrapped in single quotes.
		assertEquals("'it\"s'", AttrHelper.value2SQL(new DocAttribute("title", "it's", 4, false)));
	}

	@Test
	public void missingNotNullAttributesGetDefaults() {
		Map map = new HashMap();
		map.put("title", new DocAttribute("title", "t", 4, false));
		// Only required attributes are added: is_delete gets 0 and upload_date a Date, subtitle
		// stays absent and the given title is left as it was.
		AttrHelper.checkDocAttribute(map);
		assertEquals("t", ((DocAttribute) map.get("title")).getValue());
		assertEquals(Long.valueOf(0), ((DocAttribute) map.get("is_delete")).getValue());
		assertTrue(((DocAttribute) map.get("upload_date")).getValue() instanceof Date);
		assertNull(map.get("subtitle"));
	}
}
