/*
 * One offer inside an OfferCollectionImpl, backed by a JSON object. Its offer_id, slot, ocode,
 * iap_product_id and offer_data fields are read on demand under a per-offer lock. The
 * collection-level code comes from the owning collection, so each offer keeps a reference to it.
 */
package com.applovin.sdk.userengagement.impl.api;

import android.os.Bundle;

import com.applovin.impl.sdk.utils.JsonUtils;
import com.applovin.sdk.userengagement.Offer;

import org.json.JSONObject;

public class OfferImpl
        implements Offer
{
    private final Object                lock;
    private final String                placement;
    private final OfferCollectionImpl   collection;
    private final JSONObject            data;

    public OfferImpl(OfferImpl offer)
    {
        lock = new Object();
        placement = offer.placement;
        // The data is deep-copied but the collection reference is shared, so a copy reports the
        // source collection's code.
        data = JsonUtils.deepCopy(offer.data);
        collection = offer.collection;
    }

    public OfferImpl(String placement, JSONObject data, OfferCollectionImpl offerCollection)
    {
        lock = new Object();
        this.placement = placement;
        this.data = data;
        collection = offerCollection;
    }

    @Override
    public int compareTo(Offer another)
    {
        // Subtracts slots for ascending order; slot 2 against slot 5 gives -3, so slot 2 sorts
        // first.
        return getIndex() - another.getIndex();
    }

    @Override
    public Bundle getData()
    {
        synchronized (lock)
        {
            // Converts only the nested offer_data object, not the whole offer JSON.
            return JsonUtils.toBundle(JsonUtils.getJSONObject(data, "offer_data", null));
        }
    }

    @Override
    public String getId()
    {
        synchronized (lock)
        {
            return JsonUtils.getString(data, "offer_id", "");
        }
    }

    @Override
    public int getIndex()
    {
        synchronized (lock)
        {
            // A missing slot reads as 0, which sorts before any positive slot.
            return JsonUtils.getInt(data, "slot", 0);
        }
    }

    public String getOfferCode()
    {
        synchronized (lock)
        {
            return JsonUtils.getString(data, "ocode", "");
        }
    }

    public String getOfferCollectionCode()
    {
        return collection.getOfferCollectionCode();
    }

    @Override
    public String getPlacement()
    {
        return placement;
    }

    @Override
    public String getProductId()
    {
        synchronized (lock)
        {
            return JsonUtils.getString(data, "iap_product_id", "");
        }
    }

    @Override
    public String toString()
    {
        return "Offer{id=" + getId() + ", placement='" + getPlacement() + "', productId='" + getProductId() + "', index=" + getIndex() + ", data=" + getData() + "}";
    }
}
