package com.applovin.sdk.userengagement;

import java.util.List;

/**
 * Offer collection class. This class represents a collection of offers generated for a placement
 * and a level.
 */
public interface OfferCollection
{
    /**
     * Gets the value of the placement used to generate this offer collection.
     *
     * @return Placement used in this collection.
     */
    String getPlacement();

    /**
     * Gets the size of this collection.
     *
     * @return Collection size.
     */
    int size();

    /**
     * Gets the first offer from this collection.
     *
     * @return The first offer from this collection.
     */
    Offer getFirstOffer();

    /**
     * Gets a list of offers within this collection.
     *
     * @return The list of offers in this collection.
     */
    List<Offer> getOffers();
}
