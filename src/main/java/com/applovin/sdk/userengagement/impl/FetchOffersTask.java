/*
 * Requests offers for a set of placements and reports the outcome to an OfferListener. The request
 * layer calls back into onSuccess or onError, while getEndpoint, getBackupEndpoint and
 * getQueryParams supply the sdk's configured URLs and the placement list for the request. A
 * success response with a non-empty offers object becomes one OfferCollection per returned
 * placement, and an empty or missing one is reported as a failure.
 */
package com.applovin.sdk.userengagement.impl;

import android.os.Bundle;

import com.applovin.impl.sdk.utils.CollectionUtils;
import com.applovin.impl.sdk.utils.JsonUtils;
import com.applovin.sdk.userengagement.Level;
import com.applovin.sdk.userengagement.OfferCollection;
import com.applovin.sdk.userengagement.impl.api.AppLovinUserEngagementSdkImpl;
import com.applovin.sdk.userengagement.impl.api.ErrorImpl;
import com.applovin.sdk.userengagement.impl.api.OfferCollectionImpl;
import com.applovin.sdk.userengagement.impl.api.OfferServiceImpl;
import com.applovin.sdk.userengagement.impl.request.RequestManager.ResponseCallback;
import com.applovin.sdk.userengagement.impl.request.UserEngagementRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FetchOffersTask extends UserEngagementRequest implements ResponseCallback {
    private final OfferServiceImpl.Placements placements;
    private final OfferListener listener;

    public FetchOffersTask(OfferServiceImpl.Placements placements, Level level, OfferListener listener, AppLovinUserEngagementSdkImpl _sdk) {
        super("TaskFetchOffers", _sdk);

        this.placements = placements;
        this.listener = listener;
        setLevel(level);
    }

    @Override
    public void onSuccess(int responseCode, JSONObject response) {
        // A missing or non-object offers field yields an empty object, which sends control to the
        // failure branch.
        JSONObject offersObject = JsonUtils.getJSONObject(response, "offers", new JSONObject());

        if (offersObject.length() > 0) {
            Map<String, OfferCollection> result = new HashMap<>(offersObject.length());

            int placementCount = placements.getPlacements().size();
            // This count is of the requested placements, not of the placements present in the
            // response.
            logDebug("Loaded offer(s) for " + placementCount + " placement(s)");

            Iterator<String> itPlacements = offersObject.keys();
            while (itPlacements.hasNext()) {
                String placement = itPlacements.next();
                JSONArray placementOffers = JsonUtils.getJSONArray(offersObject, placement, new JSONArray());

                int offerCount = placementOffers.length();
                logDebug("Loaded " + offerCount + " offer(s) for placement \"" + placement + "\"");

                // Each collection gets its placement's offer array and the whole response; a
                // placement whose value is not an array gets an empty one.
                result.put(placement, new OfferCollectionImpl(placement, placementOffers, response));
            }

            listener.onOffersLoaded(result, placements);
        } else {
            JSONArray errorJsonArray = JsonUtils.getJSONArray(response, "error", new JSONArray());
            logWarn("Failed to load offers with error(s): " + errorJsonArray);

            // Only the first error's message is used: for example
            // {"offers":{},"error":[{"message":"m"}]} fails with code 204 and message m, and with
            // no error array the message is null.
            JSONObject errorJsonObject = JsonUtils.getJSONObject(errorJsonArray, 0, new JSONObject());
            String errorMessage = JsonUtils.getString(errorJsonObject, "message", null);
            // Code 204 is set here whatever responseCode was passed in.
            ErrorImpl error = new ErrorImpl(204, errorMessage);

            listener.onOfferLoadFailed(placements, error);
        }
    }

    @Override
    public void onError(com.applovin.sdk.userengagement.Error error) {
        logError("Failed to load offers");
        listener.onOfferLoadFailed(placements, error);
    }

    @Override
    public String getEndpoint() {
        return sdk.get(Setting.offersEndpoint);
    }

    @Override
    public String getBackupEndpoint() {
        return sdk.get(Setting.offersBackupEndpoint);
    }

    @Override
    public Bundle getQueryParams() {
        Bundle offersParams = new Bundle();
        // All placements are joined into one query value by CollectionUtils.implode, with the
        // limit set to the full list size.
        offersParams.putString("placements", CollectionUtils.implode(placements.getPlacements(), placements.getPlacements().size()));
        return offersParams;
    }

    public interface OfferListener {
        void onOffersLoaded(Map<String, OfferCollection> collections, OfferServiceImpl.Placements placements);

        void onOfferLoadFailed(OfferServiceImpl.Placements placements, com.applovin.sdk.userengagement.Error error);
    }


}
