/*
 * Builds and sends one HTTP request for a user-engagement task. Callers first attach optional
 * context through the setters: a level, one offer or an offer collection, and a purchase or raw
 * purchase JSON. run() then builds a base POST body from that context and the user profile and
 * merges it with the subclass's getQueryParams() and getPostBody(), rejecting any key clash. It
 * then enqueues the request with the SDK's request manager, registering this object as the
 * response callback. Subclasses supply the primary and backup endpoints and may add parameters;
 * the base query bundle contributes none.
 */
package com.applovin.sdk.userengagement.impl.request;

import android.os.Bundle;

import com.android.billingclient.api.Purchase;
import com.applovin.impl.sdk.utils.BundleUtils;
import com.applovin.impl.sdk.utils.JsonUtils;
import com.applovin.impl.sdk.utils.StringUtils;
import com.applovin.sdk.userengagement.Level;
import com.applovin.sdk.userengagement.Offer;
import com.applovin.sdk.userengagement.OfferCollection;
import com.applovin.sdk.userengagement.impl.api.AppLovinUserEngagementSdkImpl;
import com.applovin.sdk.userengagement.impl.api.LevelImpl;
import com.applovin.sdk.userengagement.impl.api.OfferCollectionImpl;
import com.applovin.sdk.userengagement.impl.api.OfferImpl;
import com.applovin.sdk.userengagement.impl.Setting;
import com.applovin.sdk.userengagement.impl.UserEngagementTask;
import com.applovin.sdk.userengagement.impl.UserEngagementUtils;
import com.applovin.sdk.userengagement.impl.UserProfileManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public abstract class UserEngagementRequest
        extends UserEngagementTask
        implements RequestManager.ResponseCallback {
    /**
     * Each of these fields stays null until its setter is called, and a null field leaves its
     * section out of the POST body.
     */
    private LevelImpl level;
    private OfferCollectionImpl offerCollection;
    private OfferImpl offer;
    private Purchase purchase;
    private JSONObject purchaseData;

    public UserEngagementRequest(final String tag,
             final AppLovinUserEngagementSdkImpl sdk) {
        super(tag, sdk);
    }

    /**
     * Base query parameters start empty, so any keys getQueryParams() returns pass the conflict check in run().
     */
    private Bundle getBaseQueryParams() {
        return new Bundle();
    }

    /**
     * Assembles the shared POST body. Every call adds a freshly generated lowercase UUID as "id"
     * and the user state, and each optional section is added only when its builder returns
     * non-null. Offer codes come from the collection if one is set, otherwise from the single
     * offer. With neither, the body returns without "ucode" or "ocodes". For example, a collection
     * holding three offers yields the collection's code as "ucode" and a three-element "ocodes"
     * list in the collection's iteration order.
     */
    private Bundle getBasePostBody() {
        final Bundle postBody = new Bundle();
        postBody.putString("id", UUID.randomUUID().toString().toLowerCase(Locale.US));
        postBody.putBundle("user_state", getUserState());
        final Bundle levelStatsBundle = getLevelStats();
        if (levelStatsBundle != null) {
            postBody.putBundle("level_stats", levelStatsBundle);
        }
        final Bundle offerBundle = getOfferBundle();
        if (offerBundle != null) {
            postBody.putBundle("offer", offerBundle);
        }
        final Bundle offersBundle = getOffersBundle();
        if (offersBundle != null) {
            postBody.putBundle("offers", offersBundle);
        }
        final Bundle transactionBundle = getTransaction();
        if (transactionBundle != null) {
            postBody.putBundle("transaction", transactionBundle);
        }

        final ArrayList<String> offerCodes;
        if (offerCollection != null) {
            postBody.putString("ucode", offerCollection.getOfferCollectionCode());
            // Each offer is cast to OfferImpl to read its code, so the collection must hold only
            // that implementation or a ClassCastException is thrown.
            offerCodes = new ArrayList<>(offerCollection.getOffers().size());
            for (final Offer item : offerCollection.getOffers()) {
                offerCodes.add(((OfferImpl) item).getOfferCode());
            }
        } else if (offer != null) {
            postBody.putString("ucode", offer.getOfferCollectionCode());
            offerCodes = new ArrayList<>(1);
            offerCodes.add(offer.getOfferCode());
        } else {
            return postBody;
        }
        postBody.putStringArrayList("ocodes", offerCodes);
        return postBody;
    }

    /**
     * Snapshots the profile manager's max level, total score and total experience, then copies its
     * custom values, shortening only non-empty strings longer than the configured limit.
     * Non-string values are copied unchanged.
     */
    private Bundle getUserState() {
        final UserProfileManager userProfileManager = sdk.getUserProfileManager();
        final Bundle userState = new Bundle();
        BundleUtils.putInt("max_level", userProfileManager.getMaxLevel(), userState);
        BundleUtils.putDouble("cumulative_score", userProfileManager.getTotalScore(), userState);
        BundleUtils.putDouble("cumulative_xp", userProfileManager.getTotalExperience(), userState);

        // String custom values longer than this are truncated
        int maxValueLength = sdk.get(Setting.userCacheCountLimit).intValue();
        final Bundle customValues = userProfileManager.getCustomValues();
        // Edits go to a copy, so neither the profile's own bundle nor the keySet being iterated is
        // modified. With a limit of 10, a 15-character value becomes its first 10 characters.
        final Bundle finalCustomValues = new Bundle(customValues);
        for (String key : customValues.keySet()) {
            Object value = customValues.get(key);
            if (value instanceof String) {
                String stringValue = (String) value;
                if (StringUtils.isValidString(stringValue) && stringValue.length() > maxValueLength) {
                    finalCustomValues.putString(key, stringValue.substring(0, maxValueLength));
                }
            }
        }
        userState.putBundle("custom", finalCustomValues);
        return userState;
    }

    /**
     * Returns null when no level is set, which keeps "level_stats" out of the body. Otherwise it
     * records the level's identity, number, state name, scores and earned experience.
     */
    private Bundle getLevelStats() {
        if (level != null) {
            final Bundle levelStatsBundle = new Bundle();
            BundleUtils.putString("level_id", level.getId(), levelStatsBundle);
            BundleUtils.putString("type", level.getType(), levelStatsBundle);
            BundleUtils.putInt("number", level.getNumberInternal(), levelStatsBundle);
            BundleUtils.putString("state", UserEngagementUtils.getLevelStateName(level.getStateInternal()), levelStatsBundle);
            BundleUtils.putDouble("score", level.getScoreInternal(), levelStatsBundle);
            BundleUtils.putDouble("max_score", level.getMaxScoreInternal(), levelStatsBundle);
            BundleUtils.putDouble("min_victory_score", level.getMinVictoryScoreInternal(), levelStatsBundle);
            BundleUtils.putDouble("xp_earned", level.getExperienceInternal(), levelStatsBundle);

            final Long durationMillisInternal = level.getDurationMillisInternal();
            if (durationMillisInternal != null) {
                // The duration is truncated to whole seconds, so 2500 ms becomes 2. A null
                // duration omits the key entirely.
                BundleUtils.putLong("level_time_seconds", TimeUnit.MILLISECONDS.toSeconds(durationMillisInternal), levelStatsBundle);
            }

            // String custom values longer than this are truncated
            int maxValueLength = sdk.get(Setting.lifecycleCacheCountLimit).intValue();
            final Bundle customValues = level.getCustomValues();
            final Bundle finalCustomValues = new Bundle(customValues);
            for (String key : customValues.keySet()) {
                // Bundle.getString yields null for a non-string value, so such values fail
                // isValidString and keep the copy made above.
                String value = customValues.getString(key);
                if (StringUtils.isValidString(value) && value.length() > maxValueLength) {
                    finalCustomValues.putString(key, value.substring(0, maxValueLength));
                }
            }
            levelStatsBundle.putBundle("custom", finalCustomValues);
            return levelStatsBundle;
        }
        return null;
    }

    private Bundle getOfferBundle() {
        return null;
    }

    private Bundle getOffersBundle() {
        return null;
    }

    /**
     * A Purchase object takes precedence over raw purchase JSON when both are set. With neither,
     * this returns null and the body gets no "transaction".
     */
    private Bundle getTransaction() {
        if (purchase != null) {
            final Bundle transactionBundle = new Bundle();
            // Only the first SKU of the purchase is sent as the product id.
            transactionBundle.putString("product_id", purchase.getSkus().get(0));
            transactionBundle.putString("transaction_id", purchase.getOrderId());
            transactionBundle.putString("transaction_state", UserEngagementUtils.getPurchaseStateName(purchase.getPurchaseState()));
            transactionBundle.putString("data", purchase.getOriginalJson());
            transactionBundle.putString("data_signature", purchase.getSignature());
            return transactionBundle;
        }

        if (purchaseData != null) {
            final Bundle transactionBundle = new Bundle();
            // Missing JSON fields become empty strings, and a missing state becomes -1 before
            // getPurchaseStateName maps it. The signature is read from "signature" but sent as "data_signature".
            transactionBundle.putString("product_id", JsonUtils.getString(purchaseData, "product_id", ""));
            transactionBundle.putString("transaction_id", JsonUtils.getString(purchaseData, "transaction_id", ""));
            transactionBundle.putString("transaction_state", UserEngagementUtils.getPurchaseStateName(JsonUtils.getInt(purchaseData, "transaction_state", -1)));
            transactionBundle.putString("data", JsonUtils.getString(purchaseData, "data", ""));
            transactionBundle.putString("data_signature", JsonUtils.getString(purchaseData, "signature", ""));
            return transactionBundle;
        }

        return null;
    }

    /**
     * These setters cast to the internal implementation types, so any other implementation of the
     * public interface throws ClassCastException. Passing null clears the field.
     */
    public void setLevel(final Level level) {
        this.level = (LevelImpl) level;
    }

    public void setOffer(final Offer offer) {
        this.offer = (OfferImpl) offer;
    }

    public void setOfferCollection(final OfferCollection offerCollection) {
        this.offerCollection = (OfferCollectionImpl) offerCollection;
    }

    public void setPurchase(final Purchase purchase) {
        this.purchase = purchase;
    }

    public void setPurchaseData(final JSONObject purchaseData) {
        this.purchaseData = purchaseData;
    }

    /**
     * Primary and backup URLs for the HTTP request. getEndpoint() is also read for the debug log
     * in run().
     */
    public abstract String getEndpoint();

    public abstract String getBackupEndpoint();

    /**
     * Subclass hooks whose default empty bundles add nothing. Keys returned here must not already
     * be in the base bundles, or run() throws.
     */
    public Bundle getQueryParams() {
        return new Bundle();
    }

    public Bundle getPostBody() {
        return new Bundle();
    }

    /**
     * A key clash between a base bundle and its subclass bundle throws IllegalStateException
     * before anything is enqueued. For example, a subclass body containing "id" collides with the
     * base UUID and fails. Each putAll merge runs only after its check passes.
     */
    @Override
    public void run() {
        logDebug("Initiating request to " + getEndpoint() + "...");
        final Bundle qParams = getBaseQueryParams();
        final Bundle subClassQueryParams = getQueryParams();
        if (BundleUtils.containsAtLeastOneKey(subClassQueryParams.keySet(), qParams)) {
            throw new IllegalStateException("Failed request for "
                    + "- base query params and subclass query params contains conflicting keys! "
                    + "Base query param keys: " + qParams.keySet() + ", "
                    + "subclass query params keys: " + subClassQueryParams.keySet());
        }
        qParams.putAll(subClassQueryParams);

        final Bundle body = getBasePostBody();
        final Bundle itemBody = getPostBody();
        if (BundleUtils.containsAtLeastOneKey(itemBody.keySet(), body)) {
            throw new IllegalStateException("Failed request for "
                    + "- base POST body and subclass POST body contains conflicting keys! "
                    + "Base POST body keys: " + body.keySet() + ", "
                    + "subclass POST body keys: " + itemBody.keySet());
        }
        body.putAll(itemBody);
        // "app" and "device" are reserved. The check runs after the merge, so it covers keys from
        // both the base and getPostBody().
        if (BundleUtils.containsAtLeastOneKey(new HashSet<>(Arrays.asList("app", "device")), body)) {
            throw new IllegalStateException("Failed request - POST body contains"
                    + " conflicting keys of either \"app\" or \"device\"! POST body keys: "
                    + body.keySet());
        }
        // The persistent flag takes the inherited running value as it stands when run() builds the
        // request.
        final HttpRequest request = new HttpRequest(HttpRequest.builder(sdk)
                .withPersistent(running)
                .withEndpoint(getEndpoint())
                .withBackupEndpoint(getBackupEndpoint())
                .withParameters(qParams)
                .withBody(body));
        // This object is registered as the response callback for the queued request.
        sdk.getRequestManager().enqueue(request, this);
    }

    @Override
    public void onError(final com.applovin.sdk.userengagement.Error error) {
    }

    @Override
    public void onSuccess(final int statusCode,
                          final JSONObject json) {
    }
}
