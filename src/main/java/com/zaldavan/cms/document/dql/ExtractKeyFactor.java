/*
 * Contract for one translation step that turns an ExtractKey into a SQL fragment.
 */
package com.zaldavan.cms.document.dql;

public interface ExtractKeyFactor
{

    public abstract String transfer(ExtractKey expression);
}
