package com.applovin.sdk.userengagement;

/**
 * Defined error codes used by AppLovin User Engagement SDK.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public interface ErrorCode
{
    int NETWORK_ERROR = -1000;
    int NETWORK_TIMEOUT = -1001;
    int NO_NETWORK = -1009;
    // NO_FILL is the only positive code; every other code here is negative.
    int NO_FILL = 204;
    int UNSPECIFIED = -1;
}
