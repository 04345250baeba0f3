/*
 * Abstract facade for storing, loading, modifying and deleting documents, their attributes,
 * categories and attachments. Callers obtain the implementation through the static
 * getDocumentManager(), which returns the DefaultDocumentManager instance; documents can be
 * assembled from a servlet request, from attribute maps with a DocBody, or loaded by id.
 */
package com.zaldavan.cms.document;

import com.zaldavan.attachment.Attachment;
import com.zaldavan.cms.CMSConfiguration;
import com.zaldavan.cms.document.dql.ExtractKeyDQLParser;
import com.zaldavan.log.Logger;

import java.util.Map;

import javax.servlet.ServletRequest;

public abstract class DocumentManager
{

    // CMS栏目根节点站点名称
    private static final String DEFAULT_CMS_CAT_ROOT_NODE_SITE_NAME =
            CMSConfiguration.getProperty(
            "default.cms.cat.root.node.site.name", "CMS");

    /**
     * The root site name is read once when the class loads, from the
     * default.cms.cat.root.node.site.name setting, falling back to CMS.
     */
    public static String getCmsRootName()
    {
        return DEFAULT_CMS_CAT_ROOT_NODE_SITE_NAME;
    }

    /**
     * Shared with subclasses under the cms logger name.
     */
    protected static Logger log = Logger.getLogger("cms");

    /**
     * Protected so only subclasses construct managers.
     */
    protected DocumentManager()
    {
    }

    public static DocumentManager getDocumentManager()
    {
        return DefaultDocumentManager.getInstance();
    }

    public static void clearExtractKeyHistory()
    {
        // Delegates to ExtractKeyDQLParser to clear its ExtractKey history.
        ExtractKeyDQLParser.clearExtractKeyHistory();
    }

    public static DocumentManager getDocumentManager(
            String classPathDocumentManagerImpl)
    {
        DocumentManager dm = null;
        return dm;
    }

    public abstract Document getDocument(ServletRequest request);

    public abstract Document getDocument(ServletRequest request,
            Attachment[] atts);

    public abstract Document getDocument(
            Map attributes, DocBody body,
            long[] categories);

    public abstract Document getDocument(
            Map attributes, DocBody body,
            Attachment[] attachments,
            long[] categories);

    public abstract Document getDocument(long docId);

    public abstract DocBody getDocBody(long docId);

    public abstract DocAttachment[] getDocAttachment(long docId);

    public abstract Document getDocument(long docId, String[] attrs);

    public abstract Document[] getDocument(long[] docId);

    public abstract boolean addDocument(Document document);

    public abstract boolean removeDocument(long docId);

    public abstract boolean removeDocument(long[] docId);

    public abstract boolean deleteDocument(long docId);

    public abstract boolean deleteDocument(long[] docId);

    public abstract boolean modifyDocument(Document document);

    public abstract boolean modifyAttribute(long docId,
            Map attribute);

    public abstract boolean removeAttribute(long docId,
            String[] attributeKey);

    /**
     * 删除该内容所有分类,重新分类
     */
    public boolean removeCategory(long docId)
    {
        // A null category array is the signal for the full removal described above, so
        // implementations of the two-argument form must accept null.
        return removeCategory(docId, null);

    }

    /**
     * 删除该内容的指定分类
     */
    public abstract boolean removeCategory(long docId, long[] categoryId);

    public abstract boolean removeAttachment(long[] docId);

    public abstract boolean addAttachment(long docId, DocAttachment attach);

}
