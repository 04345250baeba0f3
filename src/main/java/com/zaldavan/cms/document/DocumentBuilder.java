/*
 * Staged construction of a Document: build runs the attribute, category, body and attachment
 * steps, then getDocument returns the result.
 */
package com.zaldavan.cms.document;

public interface DocumentBuilder
{

    public void buildAttribute();

    void buildSegmentAttribute(String[] paths);

    public void buildCategory();

    public void buildAttachment();

    public void buildBody();

    boolean build() throws DocumentBuilderException ;

    Document getDocument();

    String getTag();
}
