package com.applovin.sdk.userengagement;

import android.os.Bundle;

/**
 * Offer represents a single offer within an offer collection. It wraps collection data (such as placement)
 * and offer data itself.
 */
public interface Offer extends Comparable<Offer>
{
    /**
     * Gets the value of the placement used to generate this offer collection.
     *
     * @return The placement of this offer.
     */
    String getPlacement();

    /**
     * Gets the id of this offer.
     *
     * @return The id of this offer.
     */
    String getId();

    /**
     * Gets Google Play item product id of this offer.
     *
     * @return Google Play item id.
     */
    String getProductId();

    /**
     * Gets index of this offer within an offer collection.
     *
     * @return The index of this offer.
     */
    int getIndex();

    /**
     * Gets additional offer data.
     *
     * @return Offer data for this offer.
     */
    Bundle getData();
}
