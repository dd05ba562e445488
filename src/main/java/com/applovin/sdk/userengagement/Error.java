package com.applovin.sdk.userengagement;

/**
 * Represents an error. This object can be queried for error code and message.
 */
@SuppressWarnings("unused")
public interface Error
{
    /**
     * Gets error code.
     *
     * @return Error code.
     */
    int getCode();

    /**
     * Gets error message.
     *
     * @return Error message.
     */
    String getMessage();
}
