/*
 * HttpDocument adds no behaviour to AbstractDocument, only constants naming the request scopes and
 * the default category id and name parameters.
 */
package com.zaldavan.cms.document;

public class HttpDocument
        extends AbstractDocument
{

    // 存储空间:请求参数
    public static final String ATTR_SCOPE_PARAMETER = "request.parameter";

    // 存储空间:请求属性
    public static final String ATTR_SCOPE_ATTRIBUTE = "request.attribute";

    // 缺省栏目ID
    public static final String PARAM_CATEGORY_ID = "catId";

    //缺省栏目名称
    public static final String PARAM_CATEGORY_NAME = "catName";

}
