/*
 * Central DQLParser for documents. A single shared instance picks the statement builder from the
 * document's flag: "update" goes to the update builder, and "insert" or "copy" goes to the insert
 * builder. Each call is timed and logged. Attachment insert SQL is also exposed through a held
 * DocAttachDQLParser. The builders are created once as static fields and have no instance fields,
 * so all callers share them.
 */
package com.zaldavan.cms.document.dql;

import com.zaldavan.cms.document.DocAttachment;
import com.zaldavan.cms.document.Document;
import com.zaldavan.log.Logger;

/**
 * 类名: DocumentDQLParser 描述: Document查询, 解析
 */
public class DocumentDQLParser implements DQLParser
{
    /**
     * Static logger that the subclasses inherit and log through.
     */
    protected static Logger log = Logger.getLogger("cms");
    /**
     * Builder instances shared by every call; their constructors are protected, so this class is
     * where they are made.
     */
    private final static DocCreateDQLParser iparser = new DocCreateDQLParser();
    private final static DocUpdateDQLParser uparser = new DocUpdateDQLParser();
    private final static DocAttachDQLParser aparser = new DocAttachDQLParser();
    private final static DocumentDQLParser parser = new DocumentDQLParser();

    protected DocumentDQLParser() {
    }

    public static DocumentDQLParser getInstance() {
        return parser;
    }

    /**
     * 获取document的相关的insert update delete动态SQL
     *
     * @param obj
     * @return
     */
    public String[] parse(Object obj) {
        Document doc = null;
        try {
            // A non-Document argument makes the cast throw; the error is logged and an empty array
            // is returned instead of the exception propagating.
            doc = (Document) obj;
        } catch (Exception e) {
            log.error("解析对象不是Document实例:!instanceof Document");
            // 对于应用级别的错误忽略
            return new String[0];
        }
        long t1 = System.currentTimeMillis();
        String s[] = new String[0];

        String flag = doc.getFlag();

        // The comparisons are case-sensitive and tolerate null; a null or unknown flag reaches the
        // exception below.
        if ("update".equals(flag)) {
            s = uparser.parse(doc);
        } else if ("insert".equals(flag) || "copy".equals(flag)) {
            s = iparser.parse(doc);
        } else {
            // Missing or unrecognized flags are rejected outright rather than producing empty SQL.
            throw new RuntimeException("请显示声明document操作类型,详情看配置属性flag ...");
        }
        long t2 = System.currentTimeMillis();

        // Elapsed time in milliseconds, logged at debug here but at info in the two paging
        // overloads.
        log.debug("--->解析document[" + doc.getId() + "],获取相应sql,耗时: " + (t2 - t1));

        return s;
    }

    /**
     * 获取document的相关的insert update delete动态SQL
     *
     * @param obj
     * @param count    页量
     * @param mixfield
     * @return
     */
    public String[] parse(Object obj, int count, String mixfield) {
        Document doc = null;
        try {
            doc = (Document) obj;
        } catch (Exception e) {
            log.error("解析对象不是Document实例:!instanceof Document");
            // 对于应用级别的错误忽略
            return new String[0];
        }
        long t1 = System.currentTimeMillis();
        String s[] = new String[0];

        String flag = doc.getFlag();
        // Uses the same flag dispatch and error handling as parse(Object).
        if ("update".equals(flag)) {
            s = uparser.parse(doc);
        } else if ("insert".equals(flag) || "copy".equals(flag)) {
            s = iparser.parse(doc);
        } else {
            throw new RuntimeException("请显示声明document操作类型,详情看配置属性flag ...");
        }
        long t2 = System.currentTimeMillis();

        log.info("--->解析document[" + doc.getId() + "],获取相应sql,耗时: " + (t2 - t1));
        return s;
    }

    /**
     * 获取document的相关的insert update delete动态SQL
     *
     * @param obj
     * @param count  页量
     * @param pageNo 页数
     * @return
     */
    public String[] parse(Object obj, int count, int pageNo) {
        Document doc = null;
        try {
            doc = (Document) obj;
        } catch (Exception e) {
            log.error("解析对象不是Document实例:!instanceof Document");
            // 对于应用级别的错误忽略
            return new String[0];
        }
        long t1 = System.currentTimeMillis();
        String s[] = new String[0];

        String flag = doc.getFlag();
        if ("update".equals(flag)) {
            s = uparser.parse(doc);
        } else if ("insert".equals(flag) || "copy".equals(flag)) {
            s = iparser.parse(doc);
        } else {
            throw new RuntimeException("请显示声明document操作类型,详情看配置属性flag ...");
        }
        long t2 = System.currentTimeMillis();

        log.info("--->解析document[" + doc.getId() + "],获取相应sql,耗时: " + (t2 - t1));

        return s;
    }

    /**
     * 获取doc的附件属性动态SQL insert
     *
     * @param doc
     */
    public String[] getAttachSQL(Document doc) {
        // Produces attachment rows for the attachments of doc; DocAttachDQLParser.parserDoc
        // decides which ones qualify.
        String s[] = aparser.parserDoc(doc);
        return s;
    }

    /**
     * 获取附件的属性动态SQL
     *
     * @param attach
     * @return
     */
    public String[] getAttachSQL(DocAttachment attach) {
        // Single-attachment variant; a null attachment or a non-positive id gives an empty array.
        String s[] = aparser.parserAttach(attach);
        return s;
    }


}
