/*
 * Read-only group of offers for one placement, built from a JSON array of offers plus
 * collection-level data that holds the ucode returned by getOfferCollectionCode. The JSON
 * constructor wraps each element in an OfferImpl that points back to this collection, then sorts
 * the list by slot. The copy constructor deep-copies the JSON and each offer.
 */
package com.applovin.sdk.userengagement.impl.api;

import com.applovin.impl.sdk.utils.JsonUtils;
import com.applovin.sdk.userengagement.Offer;
import com.applovin.sdk.userengagement.OfferCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfferCollectionImpl
        implements OfferCollection
{
    private final String     placement;
    private final JSONObject collectionData;
    private final Object     codeLock;
    private final List<Offer> offers;
    private final Object     offersLock;

    public OfferCollectionImpl(OfferCollectionImpl offerCollection)
    {
        codeLock = new Object();
        offersLock = new Object();
        placement = offerCollection.placement;
        collectionData = JsonUtils.deepCopy(offerCollection.collectionData);
        // Copied offers keep the source's sorted order. Through OfferImpl's copy constructor, they
        // still reference the source collection rather than this copy.
        offers = new ArrayList<>(offerCollection.offers.size());
        for (Offer offer : offerCollection.offers)
        {
            offers.add(new OfferImpl((OfferImpl) offer));
        }

    }

    public OfferCollectionImpl(String placement, JSONArray offers, JSONObject collectionData)
    {
        codeLock = new Object();
        offersLock = new Object();
        this.placement = placement;
        this.collectionData = collectionData;
        this.offers = new ArrayList<>(offers.length());
        for (int i = 0; i < offers.length(); i++)
        {
            // Falls back to null when no object can be read at index i, and the offer is still
            // added.
            JSONObject offer = JsonUtils.getJSONObject(offers, i, null);
            this.offers.add(new OfferImpl(placement, offer, this));
        }

        // Sorts by OfferImpl.compareTo, that is, ascending slot. Because Collections.sort is
        // stable, offers with equal slots keep their array order.
        Collections.sort(this.offers);
    }

    @Override
    public Offer getFirstOffer()
    {
        synchronized (offersLock)
        {
            // Throws IndexOutOfBoundsException when the collection holds no offers.
            return (Offer) offers.get(0);
        }
    }

    public String getOfferCollectionCode()
    {
        synchronized (codeLock)
        {
            return JsonUtils.getString(collectionData, "ucode", "");
        }
    }

    @Override
    public List<Offer> getOffers()
    {
        synchronized (offersLock)
        {
            // Returns the internal list itself; the lock covers only this read, not the caller's
            // later use.
            return offers;
        }
    }

    @Override
    public String getPlacement()
    {
        return placement;
    }

    @Override
    public int size()
    {
        synchronized (offersLock)
        {
            return offers.size();
        }
    }

    @Override
    public String toString()
    {
        return "OfferCollection{placement='" + getPlacement() + "', size=" + size() + ", offers=" + getOffers() + "}";
    }
}
