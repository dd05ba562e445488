package com.applovin.sdk.userengagement;

import com.android.billingclient.api.Purchase;

/**
 * Handles in-game events.
 */
public interface EventService
{
    /**
     * Reports in-game level completion.
     *
     * @param level Level data to report.
     */
    void trackLevelCompletion(Level level);

    /**
     * Reports in-game purchase event with Google Play data.
     *
     * @param offer An offer that was purchased.
     * @param data  Purchase data for an offer as of {@link Purchase}.
     */
    void trackPurchase(Offer offer, Purchase data);

    /**
     * Reports in-game impression event.
     *
     * @param offers Impression offer collection.
     */
    void trackImpression(OfferCollection offers);
}
