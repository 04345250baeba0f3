/*
 * CMSException subtype for failed document construction; HttpDocBuilder.build throws it when no
 * document exists and wraps any exception raised by its build steps.
 */
package com.zaldavan.cms.document;

import com.zaldavan.cms.CMSException;

public class DocumentBuilderException
        extends CMSException
{

    private static final long serialVersionUID = 1L;

    public DocumentBuilderException()
    {
    }

    public DocumentBuilderException(String message)
    {
        super(message);
    }

    public DocumentBuilderException(Throwable cause)
    {
        super(cause);
    }

    public DocumentBuilderException(String message,
            Throwable cause)
    {
        super(message, cause);
    }
}
