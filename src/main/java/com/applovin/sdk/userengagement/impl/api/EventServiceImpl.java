/*
 * Turns public tracking calls into lifecycle requests. Each method logs its arguments and builds a
 * TrackLifecycleEventTask with an event name: imp, level_complete or iap. It then attaches the
 * payload and hands the request to the task manager on the network thread. No result is returned
 * to the caller.
 */
package com.applovin.sdk.userengagement.impl.api;

import com.android.billingclient.api.Purchase;
import com.applovin.sdk.userengagement.EventService;
import com.applovin.sdk.userengagement.Level;
import com.applovin.sdk.userengagement.Offer;
import com.applovin.sdk.userengagement.OfferCollection;
import com.applovin.sdk.userengagement.impl.request.UserEngagementRequest;
import com.applovin.sdk.userengagement.impl.TaskManager.ExecutionThread;
import com.applovin.sdk.userengagement.impl.TrackLifecycleEventTask;

import org.json.JSONObject;

public class EventServiceImpl
        implements EventService
{
    private final AppLovinUserEngagementSdkImpl sdk;

    public EventServiceImpl(AppLovinUserEngagementSdkImpl sdk)
    {
        this.sdk = sdk;
    }

    @Override
    public String toString()
    {
        return "EventService{}";
    }

    @Override
    public void trackImpression(OfferCollection offerCollection)
    {
        sdk.getLogger().debug("EventService", "trackImpression(offerCollection=" + offerCollection + ")");
        // Attaches the whole offer collection rather than a single offer.
        UserEngagementRequest request = new TrackLifecycleEventTask("imp", sdk);
        request.setOfferCollection(offerCollection);
        sdk.getTaskManager().submit(request, ExecutionThread.NETWORK);
    }

    @Override
    public void trackLevelCompletion(Level level)
    {
        sdk.getLogger().debug("EventService", "trackLevelCompletion(level=" + level + ")");
        // The level object is attached as given, so changes made to it before the task runs are
        // the ones the task sees.
        UserEngagementRequest request = new TrackLifecycleEventTask("level_complete", sdk);
        request.setLevel(level);
        sdk.getTaskManager().submit(request, ExecutionThread.NETWORK);
    }

    @Override
    public void trackPurchase(Offer offer, Purchase purchase)
    {
        sdk.getLogger().debug("EventService", "trackPurchase(offer=" + offer + ", purchase=" + purchase + ")");
        // Both the offer and the Billing Purchase are attached to one iap request.
        UserEngagementRequest request = new TrackLifecycleEventTask("iap", sdk);
        request.setPurchase(purchase);
        request.setOffer(offer);
        sdk.getTaskManager().submit(request, ExecutionThread.NETWORK);
    }

    /**
     * Variant for purchases already in JSON form, stored through setPurchaseData instead of
     * setPurchase. The event name iap is the same as for Billing Purchase objects.
     */
    public void trackPurchase(Offer offer, JSONObject purchaseObject)
    {
        sdk.getLogger().debug("EventService", "trackPurchase(offer=" + offer + ", purchaseObject=" + purchaseObject + ")");
        UserEngagementRequest request = new TrackLifecycleEventTask("iap", sdk);
        request.setPurchaseData(purchaseObject);
        request.setOffer(offer);
        sdk.getTaskManager().submit(request, ExecutionThread.NETWORK);
    }
}
