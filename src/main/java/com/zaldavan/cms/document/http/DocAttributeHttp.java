/*
 * Collects configured document attributes from a servlet request into a map from name to
 * DocAttribute. find reads request parameters first and request attributes second, so a request
 * attribute overwrites a parameter of the same name. It then hands the whole map to
 * AttrHelper.checkDocAttribute. Names unknown to the shared AttrManager are skipped. Each entry is
 * built as single- or multi-valued from the configured attribute's isMulti flag, with column,
 * type, table and not-null settings copied from that configuration.
 */
package com.zaldavan.cms.document.http;

import com.zaldavan.attr.AttrManager;
import com.zaldavan.attr.impl.DefaultAttr;
import com.zaldavan.cms.CMSFactory;
import com.zaldavan.cms.document.DocAttribute;
import com.zaldavan.cms.document.util.AttrHelper;
import com.zaldavan.cms.document.util.Filter;
import com.zaldavan.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletRequest;

/**
 * 动态属性拦截器 <br><br>
 * <!--
 *     基于Request截获文档属性并且封装为DocAttribute<br>
 *  -->
 */
public class DocAttributeHttp{
    /** 日志记录*/
	private static Logger log = Logger.getLogger("cms");

    /** AttrManager实例*/
    private static AttrManager am = CMSFactory.getAttrManager();

	/**
     * 基于Request截获参数与属性<br>
     * [处理流程]：<br>
     * [1]扫描请求参数中所有配置属性，依据配置文件属性类型封装数据。<br>
     * [2]扫描请求属性中所有配置属性，依据配置文件属性类型封装数据。<br>
     * [3]以属性名key合并到Map中，请求属性取代同名请求参数。<br>
     * @param request ServletRequest
     * @return Map<String, DocAttribute>
     */
	public static Map find(ServletRequest request) {
        // 创建属性Map
		Map map = new HashMap();

        //*****************************扫描请求参数Parameter****************************

        // 根据参数名获取所有参数名，然后根据参数名获取同名多值参数
		findParameter(request, map);

        //*****************************扫描请求属性Attribute****************************

        // 根据参数名获取所有属性名，然后根据参数名获取同名多值属性
		findAttribute(request, map);

        // 基于配置属性重新验证所有属性
        AttrHelper.checkDocAttribute(map);
        // 返回拦截捕获封装的属性
		return map;
	}

    /**
     * 扫描请求参数中所有配置属性，依据配置文件属性类型封装数据。
     * @param request ServletRequest
     * @param map Map<String, DocAttribute>
     */
	private static void findParameter(ServletRequest request, Map map)
    {
		// These locals are reused across iterations and reset or reassigned at the top of each
		// one, so a value from an earlier name never carries into the next.
		String attrName = null;
		String[] attrValues = null;
		DocAttribute docAttr = null;
		int len = 0;

		// Every parameter name is visited, but only names with a configured attribute produce a
		// map entry.
		for (Enumeration _attrNames = request.getParameterNames(); _attrNames
                .hasMoreElements();) {
			attrName = (String) _attrNames.nextElement();
            // 获取同名属性值
			attrValues = request.getParameterValues(attrName);

            // 属性值判空
			len = 0;
			// A missing or zero-length value array means the name carries nothing, so it is
			// skipped.
			if (attrValues != null)
				len = attrValues.length;
			if (len == 0)
				continue;

			docAttr = null;

            // 属性验证，不是配置属性
            DefaultAttr attr = (DefaultAttr) am.getAttr(attrName);
            // A parameter without configuration is treated as an ordinary form field: it is logged
            // at debug level, not as an error.
            if (attr==null) {
                log.debug(new StringBuffer().append("---->[request.parameter][").append(attrName).append("]\u4e0d\u662f\u914d\u7f6e\u5c5e\u6027,\u7565\u8fc7...").toString());
                continue;
            }

            // 处理多值属性
			if (attr.isMulti()) {
                // 属性值拆分
                ArrayList _attrValues = null;
                Object obj = null;
                // 初始化集合
                ArrayList list = new ArrayList();

                // Each submitted value is split by Filter.delimitFilter, and each piece is
                // converted to the configured type by AttrHelper.value2Clazz. Pieces that convert
                // to null are dropped, so the list holds only converted values from all same-named
                // fields, in order. If none survive, the name is skipped.
                for (int i = 0; i < len; i++) {
                    // 避免空值抓获
                    if (attrValues[i] == null)
                        continue;

                    // 值拆分
                    _attrValues = Filter.delimitFilter(attrValues[i]);

                    // 表单属性循环处理
                    int _len = 0;
                    // 判空，赋值长度
                    if (_attrValues != null)
                        _len = _attrValues.size();

                    // 根据属性配置类型转换属性值
                    for (int j = 0; j < _len; j++) {
                        // 属性格式转换
                        obj = AttrHelper.value2Clazz(attr, (String)_attrValues.get(j));
                        // 添加属性
                        if (obj != null)
                            list.add(obj);
                    }

                    // Logged once per raw submitted value, whether or not any of its pieces
                    // converted.
                    log.debug(new StringBuffer().append(
                            "---->[request.parameter]\u622a\u83b7\u591a\u503c\u5c5e\u6027(").append(attrName).append(
                            " ,").append(attrValues[i]).append(")").toString());
                }

                // 无多值属性拦截
                if (list.size() == 0)
                    continue;

                // 重组多值属性
                docAttr = new DocAttribute(attrName, list, attr.getColName(), attr
                        .getType(), attr.getTableName(), true, attr.isNotNull());
            } else {
                // 处理单值属性,忽略值为空的情况 - 存在单值，在form中有多个同名值，如：ddlist和textarea
                Object _attrValue = null;

                // 存在多个同名值
                if (len != 1) {
                    // 值为String类型的属性生成String
                    if (attr.getType() == 4) {
                        // 初始化
                        String __attrValue = "";
                        // 拼装属性值
                        for (int i = 0; i < len; i++)
                        {
                            // 拼装
                            __attrValue = (new StringBuffer().append(
                                    __attrValue).append(attrValues[i])).toString();

                            // 添加分隔符
                            if (i != len - 1)
                                __attrValue = (new StringBuffer().append(__attrValue).append("+")).toString();

                        }
                        // 赋值
                        _attrValue = __attrValue;
                    } else {
                        // 多单值属性配置错误警告安全日志
                        String err = new StringBuffer().append("[request.parameter][")
                                .append(attrName).append("]\u662f\u5355\u503c\u5c5e\u6027,\u4f46\u622a\u83b7\u4e86\u591a\u4e2a\u503c,\u8bf7\u68c0\u67e5\u914d\u7f6e\u6587\u4ef6type=string?").toString();
                        // Reached when a single-valued attribute receives several values and its
                        // configured type is not 4. Only type 4 values are joined with "+": "a",
                        // "b", "c" become "a+b+c", a null value is appended as the text "null",
                        // and the joined text is stored without passing through value2Clazz.
                        log.error(err);
                        // The name is skipped, so this parameter produces no entry in the map.
                        continue;
                    }
                } else {
                    // 仅有一个值，避免空值
                    if (attrValues[0] == null) continue;

                    // 单值直接赋值，类型校验
                    _attrValue = AttrHelper.value2Clazz(attr, attrValues[0]);
                }

                // 检测属性有效，属性值是否为空
                if (_attrValue == null) continue;

                // 重组单值属性
                docAttr = new DocAttribute(attrName, _attrValue, attr.getColName(), attr
                        .getType(), attr.getTableName(), false, attr.isNotNull());

                // Only a single value that converted to non-null reaches here; a lone value that
                // fails conversion is skipped without a log line.
                log.debug(new StringBuffer().append(
                        "---->[request.parameter]\u622a\u83b7\u5355\u503c\u5c5e\u6027(").append(attrName).append(
                        " ,").append(_attrValue).append(")").toString());
            }

            // 放入属性Map
            map.put(attrName, docAttr);
		}
	}

    /**
     * Applies the same configuration lookup to request attributes, which may be any objects rather
     * than strings. Values are gathered into a list but, unlike parameters, are neither split nor
     * converted by value2Clazz.
     */
    private static void findAttribute(ServletRequest request, Map map) {

        Enumeration _attrNames = request.getAttributeNames();
        for (; _attrNames.hasMoreElements();) {
            // 获取请求属性名
            String attrName = (String) _attrNames.nextElement();
            // 获取同名属性值
            Object attrValues = request.getAttribute(attrName);
            // 属性值判空
            if (attrValues == null)
                continue;

            DocAttribute docAttr = null;

            // 属性验证，不是配置属性
            DefaultAttr attr = (DefaultAttr) am.getAttr(attrName);
            // Request attributes with no configuration are skipped at debug level, as unknown
            // parameters are.
            if (attr == null) {
                log.debug(new StringBuffer().append("---->[request.attribute][").append(attrName).append("]\u4e0d\u662f\u914d\u7f6e\u5c5e\u6027,\u7565\u8fc7...").toString());
                continue;
            }

            // 封装不同数据类型为Collection类
            ArrayList list = new ArrayList();

            // 集合对象直接添加
            if (attrValues instanceof Collection)
                list.addAll((Collection) attrValues);
            // 数组逐个添加
            else if (attrValues instanceof Object[]) {
                // 声明并默认长度初始化
                Object[] objs = (Object[]) attrValues;
                // Array elements are copied as they are, including null elements.
                int len = 0;
                if (objs != null)
                    len = objs.length;

                // 遍历并且添加
                for (int i = 0; i < len; i++)
                    list.add(objs[i]);
            }
            // 单值
            else
                list.add(attrValues);

            // 属性参数长度
            int len = list.size();

            // 处理单值属性
            if (!attr.isMulti()) {
                // 如果传值为多个，仅拼装String类型的属性，其余类型属性舍弃
                Object _attrValue = null;
                // 存在多个值
                if (len != 1) {
                    // 初始化
                    String __attrValue = "";
                    // 拼装属性值
                    if (attr.getType() == 4) {
                        // For type 4 the list entries are joined with "+" using their string form,
                        // so [1, 2] becomes "1+2". An empty Collection gives len 0 and also lands
                        // here, yielding an empty string for type 4.
                        for (int i = 0; i < len; i++) {
                            // 拼装
                            __attrValue = (new StringBuffer().append(
                                    __attrValue).append(list.get(i))).toString();
                            // 添加分隔符
                            if (i != len - 1)
                                __attrValue = (new StringBuffer().append(
                                        __attrValue).append("+")).toString();
                        }
                        // 赋值
                        _attrValue = __attrValue;
                    } else {
                        // 多单值属性配置错误警告安全日志
                        String err = new StringBuffer().append("[request.attribute][").append(
                                attrName).append("]\u662f\u5355\u503c\u5c5e\u6027,\u4f46\u622a\u83b7\u4e86\u591a\u4e2a\u503c,\u800c\u6570\u636e\u7c7b\u578b\u4e0d\u662fString!").toString();
                        // Any other type with several values, or with an empty collection, is
                        // logged as an error and the name is skipped. This leaves any same-named
                        // parameter entry in the map untouched.
                        log.error(err);
                        continue;
                    }
                } else
                    _attrValue = list.get(0);

                // 重组属性
                docAttr = new DocAttribute(attrName, _attrValue, attr.getColName(), attr
                        .getType(), attr.getTableName(), false, attr.isNotNull());

                // A single value is stored as the raw object taken from the request, with no type
                // conversion.
                log.debug(new StringBuffer().append(
                        "---->[request.attribute]\u622a\u83b7\u5355\u503c\u5c5e\u6027(").append(attrName).append(
                        " ,").append(_attrValue).append(")").toString());

            } else {
                // Multi-valued attributes keep the whole gathered list as it is, so null elements
                // and unconverted types reach AttrHelper.checkDocAttribute.
                log.debug(new StringBuffer().append(
                        "---->[request.attribute]\u622a\u83b7\u591a\u503c\u5c5e\u6027(").append(attrName).append(
                        " ,").append(list).append(")").toString());

                // 重组多值属性
                docAttr = new DocAttribute(attrName, list, attr.getColName(), attr
                        .getType(), attr.getTableName(), true, attr.isNotNull());
            }

            // 请求属性取代同名请求参数
            if (map.containsKey(attrName))
                log.warn(new StringBuffer().append("request.attribute\u8303\u56f4\u53d1\u73b0\u5c5e\u6027[").append(
                        attrName).append("],\u53d6\u4ee3request.parameter\u8303\u56f4\u503c").toString());

            // This put replaces any parameter entry of the same name; the warning above only
            // records that the replacement happened.
            map.put(attrName, docAttr);
        }
    }
}
