// The README's example: stores the INDUSTRY site with two categories and a document in each, then
// finds the first document again with a DQL query. Each run adds them to the database again.

import com.zaldavan.cms.category.CategoryFactory;
import com.zaldavan.cms.category.CategoryNode;
import com.zaldavan.cms.category.CategoryTree;
import com.zaldavan.cms.category.impl.dao.CategoryBasicInfo;
import com.zaldavan.cms.document.DocBody;
import com.zaldavan.cms.document.Document;
import com.zaldavan.cms.document.DocumentExtractor;
import com.zaldavan.cms.document.DocumentManager;
import com.zaldavan.cms.document.dql.ExtractKey;
import com.zaldavan.cms.document.util.DocumentHelper;
import com.zaldavan.framework.model.ListData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Nothing here is stored under a fixed id: every run creates the site, its two categories and both
 * documents anew, so each step depends only on ids returned by the step before it.
 */
public class IndustryExample {
	public static void main(String[] args) throws Exception {
		// Raises the root java.util.logging level to WARNING, so the library's INFO and FINE
		// messages are held back and only the printed lines below show.
		Logger.getLogger("").setLevel(Level.WARNING);

		CategoryTree tree = CategoryFactory.getCategoryTree();
		CategoryBasicInfo site = new CategoryBasicInfo(0, "INDUSTRY", "INDUSTRY");
		// The same site name is passed to CategoryFactory.getCategoryTree further down, when the
		// categories' names are read back.
		site.setSiteName("INDUSTRY");
		CategoryNode root = tree.createCategoryNode(tree.getRootCategory(), site);
		// Only the new categories' ids are kept, because documents are bound to categories through
		// a long[] of ids.
		long energy = tree.createCategoryNode(root, new CategoryBasicInfo(0, "Energy", "Energy")).getCatId();
		long mining = tree.createCategoryNode(root, new CategoryBasicInfo(0, "Mining", "Mining")).getCatId();

		DocumentManager dm = DocumentManager.getDocumentManager();
		Map<String, Object> solar = new HashMap<>();
		solar.put("title", "Solar farms grow");
		solar.put("upload_date", new Date());
		// keyword holds two values in one list; the query below matches one of them, 'solar'.
		solar.put("keyword", new ArrayList<>(Arrays.asList("solar", "power")));
		// The document is only built here; it reaches the database in addDocument, so the ids read
		// in the loop below are taken after both adds.
		Document first = dm.getDocument(solar, new DocBody("<p>Three new solar farms opened.</p>"), new long[] {energy});
		Map<String, Object> copper = new HashMap<>();
		copper.put("title", "Copper prices rise");
		copper.put("upload_date", new Date());
		Document second = dm.getDocument(copper, new DocBody(""), new long[] {mining});
		dm.addDocument(first);
		dm.addDocument(second);

		CategoryTree industry = CategoryFactory.getCategoryTree("INDUSTRY");
		for (long id : new long[] {first.getId(), second.getId()}) {
			Document doc = dm.getDocument(id);
			System.out.println("stored " + id + ": " + doc.getTitle() + " in " + DocumentHelper.getCategoriesName(industry, doc)
					+ ", keywords [" + DocumentHelper.getAttrMultiValue(doc, "keyword", ", ") + "]");
		}

		// One sort column, upload_date, goes with a boolean array of one entry, which Java fills
		// with false.
		ExtractKey key = new ExtractKey("category.name = 'Energy' and attr.name.keyword = 'solar'", new String[] {"upload_date"},
				new boolean[1], "simple");
		ListData found = DocumentExtractor.extract(key, 0, 10);
		// Documents stored by earlier runs match the same query, so one line is printed per run so
		// far.
		for (int i = 0; i < found.getSize(); i++) {
			Document doc = (Document) found.getData(i);
			System.out.println("found " + doc.getId() + ": " + doc.getTitle() + " - " + DocumentHelper.getContent(doc, 80));
		}
	}
}
