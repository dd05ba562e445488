package com.applovin.sdk.userengagement;

import java.util.List;
import java.util.Map;

/**
 * Offer service interface.
 */
@SuppressWarnings("unused")
public interface OfferService
{
    /**
     * Loads offers for the given {@code level} and each of the placements.
     *
     * @param placement Placements to load offers for.
     * @param level     Associated {@link Level}.
     * @param listener  {@link OffersLoadListener} to use for callback.
     */
    void loadOffers(List<String> placement, Level level, OffersLoadListener listener);

    /**
     * Loads offers for each of the {@code placements}.
     *
     * @param placements Placements to load offers for.
     * @param listener   {@link OffersLoadListener} to use for callback.
     */
    void loadOffers(List<String> placements, OffersLoadListener listener);

    /**
     * Offers load listener.
     */
    interface OffersLoadListener
    {
        /**
         * This method is invoked whenever offers had been successfully loaded.
         *
         * @param offers Map of successfully loaded offer collections mapped to related placement.
         */
        void onOffersLoaded(Map<String, OfferCollection> offers);

        /**
         * This method is invoked upon offer load failure.
         *
         * @param placements Placements that could not be loaded.
         * @param error      A detailed error object associated with this failure.
         * @see ErrorCode for more details.
         */
        void onOffersLoadFailed(List<String> placements, Error error);
    }
}
