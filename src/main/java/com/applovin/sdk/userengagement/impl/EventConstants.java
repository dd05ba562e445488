/*
 * Holds a fixed-size list of two event type strings, "imp" and "iap".
 */
package com.applovin.sdk.userengagement.impl;

import java.util.Arrays;
import java.util.List;

public class EventConstants {
    public static class EventTypes {
        public static final List<String> types = Arrays.asList("imp", "iap");
    }
}
