package com.zaldavan.cms.document.ddi;

import com.zaldavan.cms.document.DocBody;

import java.util.Map;

/**
 * 类名: DocBodyDDI
 * 描述: 成文基本表单装配类(Data Definition Interpret)
 */
public class DocBodyDDI
{

    /**
     * 解析body字段
     * body值可能的类型: String, byte[]
     *
     * @param attrs
     * @return DocBody object
     */
    public static DocBody parse(Map attrs) {
        // 不存在body字段 返回空的对象
        Object obj = attrs.get("body");
        // Unlike the attribute parser, attrs itself must not be null here. A missing body gives an
        // empty DocBody.
        if (obj == null)
            return new DocBody();

        // Values of any type other than String or byte[] also give an empty DocBody.
        if (obj instanceof String)
            return new DocBody(String.valueOf(obj));

        else if (obj instanceof byte[])
            // 这里暂时不知道mime、encode属性
            return new DocBody((byte[]) obj, "text/html", "body");
        else
            return new DocBody();
    }
}
