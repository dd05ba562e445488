/*
 * Immutable error value that pairs a numeric code with a message; each message passes through
 * StringUtils.emptyIfNull before it is stored.
 */
package com.applovin.sdk.userengagement.impl.api;

import com.applovin.impl.sdk.utils.StringUtils;

public class ErrorImpl
        implements com.applovin.sdk.userengagement.Error
{

    private final int    code;
    private final String message;

    public ErrorImpl(int code)
    {
        this(code, "");
    }

    public ErrorImpl(int code, String message)
    {
        this.code = code;
        this.message = StringUtils.emptyIfNull(message);
    }

    public ErrorImpl(String message)
    {
        // Message-only errors use the code -1.
        this(-1, message);
    }

    @Override
    public int getCode()
    {
        return code;
    }

    @Override
    public String getMessage()
    {
        return message;
    }

    @Override
    public String toString()
    {
        return "Error{code=" + getCode() + ", message='" + getMessage() + "'}";
    }
}
