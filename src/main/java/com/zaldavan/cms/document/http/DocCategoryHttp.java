/*
 * Collects the category ids a document is bound to from the "catId" request parameter and request
 * attribute, and turns them into a list of Long. Parameter values come first, and attribute values
 * are appended when not already present. The merged strings are then trimmed and parsed, and any
 * that fail are dropped. An empty result is an error: find logs it with the request's "title"
 * parameter and throws, so callers never receive an empty list.
 */
package com.zaldavan.cms.document.http;

import com.zaldavan.cms.category.CategoryItem;
import com.zaldavan.cms.document.util.Filter;
import com.zaldavan.log.Logger;

import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.ServletRequest;

/**
 * 分类过滤器 -
 * 从请求参数与请求属性中获取栏目id catId<br/>
 *
 */
public class DocCategoryHttp {

    /** 日志记录*/
    private static Logger log = Logger.getLogger("cms");

    /**
     * 查找文档分类<br>
     * 合并请求参数与请求属性中的栏目id，转换为长整型列表；无有效值时抛出异常。<br>
     * @param request ServletRequest
     * @return ArrayList
     */
    public static ArrayList find(ServletRequest request) {
        ArrayList tmp = new ArrayList();
        // Only the name "catId" is read; getCatX merges the two scopes.
        ArrayList nodeId = getCatX(request, "catId");
        // 转换正常值，忽略异常值
        tmp.addAll(getCatIdL(nodeId));

        // Emptiness is judged after parsing, so values that are all blank or non-numeric also lead
        // to the exception.
        int len = tmp.size();
        if (len == 0) {
            // 没有有效的栏目id，文档无法绑定栏目
            String err = new StringBuffer().append("document[").append(request
                    .getParameter("title")).append(
                    "]\u680f\u76eecatId/catName\u65e0\u6709\u6548\u503c,\u65e0\u6cd5\u7ed1\u5b9a!").toString();
            log.error(err);
            // The exception is unchecked and passes straight up to the caller of find.
            throw new RuntimeException(err);
        }

        return tmp;
    }



    /**
     * 在parameter,attribute两套命名空间获取分类值并取并集
     * @param request ServletRequest
     * @param x String
     * @return ArrayList
     */
    private static ArrayList getCatX(ServletRequest request, String x)
    {
        // 初始化结果集
        ArrayList list = new ArrayList();
        // 验证请求中栏目
        ArrayList tmp = getParameterCat(request, x);
        // 添加有效值
        list.addAll(tmp);

        // Attribute 范围
        tmp = getAttributeCat(request, x);

        // 并集过滤添加||避免重复
        for (int i = 0, len = 0; tmp != null && i < (len = tmp.size()); i++) {
            // contains compares strings with equals. An attribute "12" is skipped when the
            // parameter gave "12", but " 12" or "012" are kept and later parse to a second 12.
            Object obj = tmp.get(i);
            if (!list.contains(obj))
                list.add(obj);
        }
        return list;
    }
    /**
     * 在parameter范围获取分类值
     * @param request ServletRequest
     * @param paramName String
     * @return ArrayList
     */
    private static ArrayList getParameterCat(ServletRequest request, String paramName)
    {
        ArrayList list = new ArrayList();

        // 读取parameter
        String[] catX = request.getParameterValues(paramName);

        // 存在分类
        if (catX != null) {
            // With several same-named values, each non-blank value is kept as submitted, without
            // trimming or splitting; only a lone value goes through Filter.delimitFilter.
            int len = catX.length;

            // 多个值逐个添加，单个值按分隔符拆分
            if (len != 1)
            {
                for (int i = 0; i < len; i++) {
                    if (catX[i] == null || catX[i].trim().length() == 0)
                        continue;
                    else {
                        list.add(catX[i]);
                    }
                }
            }else
            {
                // A single value holding several ids is split by Filter.delimitFilter. Its pieces
                // are not checked for blanks here; getCatIdL trims them and skips blank ones.
                list.addAll(Filter.delimitFilter(catX[0]));
            }

            // 安全日志
            String debug = new StringBuffer().append("---->document[").append(
                    request.getParameter("title"))
                    .append("]\u5728").append("request.parameter")
                    .append("\u8303\u56f4\u627e\u5230").append(paramName).append("[").append(list).append(
                            "]").toString();
            // The debug line carries the document title, so category lookups can be traced per
            // request.
            log.debug(debug);
        }

        return list;
    }


    /**
     * 在attribute范围获取分类值，并转换为非空字符串列表
     * @param request ServletRequest
     * @param paramName String
     * @return ArrayList
     */
    private static ArrayList getAttributeCat(ServletRequest request,
                                             String paramName) {
        // 初始化
        ArrayList list = new ArrayList();

        // 查找request Attribute
        Object catX = request.getAttribute(paramName);

        // Null means the attribute is not set, and the empty list is returned.
        if (catX != null) {
            // 添加到已有集合
            if (catX instanceof Collection)
                list.addAll((Collection) catX);
            else if (catX instanceof Object[]) {

                // 构造数组并且处理
                Object[] objs = (Object[]) catX;
                int len = 0;
                if (objs != null)
                    len = objs.length;

                // 循环添加
                for (int i = 0; i < len; i++)
                    list.add(objs[i]);
            }
            // Object
            else
            {
                // Any other object, such as a single Long or String, becomes one element.
                list.add(catX);
            }

            // 遍历并且转换为字符串类型
            int len = list.size();
            // Each element is replaced in place by its String.valueOf form, and nulls are removed
            // by stepping i and len back, so [5L, null, "7"] becomes ["5", "7"]. Strings keep the
            // contains check in getCatX comparing like with like.
            for (int i = 0; i < len; i++) {
                // 转换为not null的List
                Object tmp = list.get(i);
                if (tmp != null) {
                    // Inserting at i pushes the original element to i+1, and the next line removes
                    // it, so the list length stays the same.
                    list.add(i, String.valueOf(tmp));
                    list.remove(i + 1);
                } else {
                    list.remove(i);
                    len--;
                    i--;
                }
            }

            // 安全日志
            String debug = new StringBuffer().append("---->document[").append(
                    request.getParameter("title"))
                    .append("]\u5728").append("request.attribute")
                    .append("\u8303\u56f4\u627e\u5230").append(paramName).append("[").append(list).append(
                            "]").toString();
            log.debug(debug);

            // 返回list
            return list;
        }

        return list;
    }



    /**
     * 转换栏目id字符串列表为长整形列表
     * @param catId ArrayList
     * @return ArrayList
     */
    private static ArrayList getCatIdL(ArrayList catId)
    {
        // 空集初始化计数
        ArrayList list = new ArrayList();
        if (catId==null)return list;

        int len = catId.size();

        // 遍历id
        for (int i = 0; i < len; i++) {
            // String.valueOf never returns null. A null element becomes the text "null", which
            // fails to parse and is logged and skipped.
            String tmp = String.valueOf(catId.get(i));
            if (tmp != null && tmp.trim().length() != 0)
            {
                try {
                    // Values are trimmed before parsing, so " 42 " gives 42, while "4a" throws
                    // NumberFormatException and is only logged.
                    list.add(new Long(tmp.trim()));
                } catch (NumberFormatException nfe) {
                    // 非数值id，忽略
                    log.error(nfe);
                }
            }
        }

        return list;
    }

    /**
     * 拷贝分类ID
     * @param items CategoryItem[]
     * @return ArrayList
     */
    private static ArrayList getCatIdL(CategoryItem[] items)
    {
        // 空集初始化计数
        ArrayList list = new ArrayList();
        if (items==null)return list;

        int len = items.length;

        // 遍历id
        for (int i = 0; i < len; i++)
        {
            // Null items are skipped, and each remaining item adds its catId as a Long, in array
            // order.
            if (items[i]==null) continue;
            list.add(new Long(items[i].getCatId()));
        }

        return list;
    }

}
