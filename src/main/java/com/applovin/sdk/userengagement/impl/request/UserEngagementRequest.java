package com.applovin.sdk.userengagement.impl.b;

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
import com.applovin.sdk.userengagement.impl.e;
import com.applovin.sdk.userengagement.impl.i;
import com.applovin.sdk.userengagement.impl.n;
import com.applovin.sdk.userengagement.impl.o;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Sends one request built from base and subclass parts. Query parameters and POST body are each
 * merged from base and subclass pieces, and any key clash throws before anything is sent.
 */
public abstract class d
        extends i
        implements c.a_2 {
    private LevelImpl c_4;
    private OfferCollectionImpl d;
    private OfferImpl e_4;
    private Purchase f;
    private JSONObject g;

    public d(final String tag,
             final AppLovinUserEngagementSdkImpl sdk) {
        super(tag, sdk);
    }

    /**
     * Base query parameters start empty, so any keys f() returns pass the conflict check in run().
     */
    private Bundle h() {
        return new Bundle();
    }

    /**
     * Every call makes a new lower-cased random UUID for "id", so two runs never share one.
     * Sections whose builder returns null are left out rather than sent empty.
     */
    private Bundle i() {
        final Bundle postBody = new Bundle();
        postBody.putString("id", UUID.randomUUID().toString().toLowerCase(Locale.US));
        postBody.putBundle("user_state", j());
        final Bundle levelStatsBundle = k();
        if (levelStatsBundle != null) {
            postBody.putBundle("level_stats", levelStatsBundle);
        }
        final Bundle offerBundle = l();
        if (offerBundle != null) {
            postBody.putBundle("offer", offerBundle);
        }
        final Bundle offersBundle = m();
        if (offersBundle != null) {
            postBody.putBundle("offers", offersBundle);
        }
        final Bundle transactionBundle = n();
        if (transactionBundle != null) {
            postBody.putBundle("transaction", transactionBundle);
        }

        final ArrayList<String> offerCodes;
        // A collection takes precedence over a single offer. With neither set, the body has no
        // "ucode" and no "ocodes".
        if (d != null) {
            postBody.putString("ucode", d.getOfferCollectionCode());
            // "ocodes" keeps the order of getOffers(). Every offer must be an OfferImpl or the
            // cast throws.
            offerCodes = new ArrayList<>(d.getOffers().size());
            for (final Offer offer : d.getOffers()) {
                offerCodes.add(((OfferImpl) offer).getOfferCode());
            }
        } else if (e_4 != null) {
            postBody.putString("ucode", e_4.getOfferCollectionCode());
            offerCodes = new ArrayList<>(1);
            offerCodes.add(e_4.getOfferCode());
        } else {
            return postBody;
        }
        postBody.putStringArrayList("ocodes", offerCodes);
        return postBody;
    }

    private Bundle j() {
        final n userProfileManager = a.getUserProfileManager();
        final Bundle userState = new Bundle();
        BundleUtils.putInt("max_level", userProfileManager.c(), userState);
        BundleUtils.putDouble("cumulative_score", userProfileManager.d(), userState);
        BundleUtils.putDouble("cumulative_xp", userProfileManager.e(), userState);

        // String custom values longer than this are truncated
        int maxCacheSize = a.get(e.j).intValue();
        final Bundle customValues = userProfileManager.b();
        // The copy is changed while the original's key set is iterated. Example: with a limit of
        // 5, "abcdefgh" is sent as "abcde". Non-string values and shorter strings keep their
        // copied value.
        final Bundle finalCustomValues = new Bundle(customValues);
        for (String key : customValues.keySet()) {
            Object value = customValues.get(key);
            if (value instanceof String) {
                String stringValue = (String) value;
                if (StringUtils.isValidString(stringValue) && stringValue.length() > maxCacheSize) {
                    finalCustomValues.putString(key, stringValue.substring(0, maxCacheSize));
                }
            }
        }
        userState.putBundle("custom", finalCustomValues);
        return userState;
    }

    private Bundle k() {
        if (c_4 != null) {
            final Bundle levelStatsBundle = new Bundle();
            BundleUtils.putString("level_id", c_4.getId(), levelStatsBundle);
            BundleUtils.putString("type", c_4.getType(), levelStatsBundle);
            BundleUtils.putInt("number", c_4.getNumberInternal(), levelStatsBundle);
            BundleUtils.putString("state", o.a(c_4.getStateInternal()), levelStatsBundle);
            BundleUtils.putDouble("score", c_4.getScoreInternal(), levelStatsBundle);
            BundleUtils.putDouble("max_score", c_4.getMaxScoreInternal(), levelStatsBundle);
            BundleUtils.putDouble("min_victory_score", c_4.getMinVictoryScoreInternal(), levelStatsBundle);
            BundleUtils.putDouble("xp_earned", c_4.getExperienceInternal(), levelStatsBundle);

            // Duration is optional. When present it is sent as whole seconds, rounded down: 1999
            // ms becomes 1.
            final Long durationMillisInternal = c_4.getDurationMillisInternal();
            if (durationMillisInternal != null) {
                BundleUtils.putLong("level_time_seconds", TimeUnit.MILLISECONDS.toSeconds(durationMillisInternal), levelStatsBundle);
            }

            // String custom values longer than this are truncated
            int maxCacheSize = a.get(e.l).intValue();
            final Bundle customValues = c_4.getCustomValues();
            final Bundle finalCustomValues = new Bundle(customValues);
            for (String key : customValues.keySet()) {
                // Unlike the user-state loop, this reads every value with getString. Non-string
                // values yield null and stay as copied.
                String value = customValues.getString(key);
                if (StringUtils.isValidString(value) && value.length() > maxCacheSize) {
                    finalCustomValues.putString(key, value.substring(0, maxCacheSize));
                }
            }
            levelStatsBundle.putBundle("custom", finalCustomValues);
            return levelStatsBundle;
        }
        return null;
    }

    private Bundle l() {
        return null;
    }

    private Bundle m() {
        return null;
    }

    /**
     * A Purchase takes precedence over the JSON purchase data. With neither set, the body has no
     * "transaction" section.
     */
    private Bundle n() {
        if (f != null) {
            final Bundle transactionBundle = new Bundle();
            // Only the first SKU is sent. An empty SKU list makes get(0) throw.
            transactionBundle.putString("product_id", f.getSkus().get(0));
            transactionBundle.putString("transaction_id", f.getOrderId());
            transactionBundle.putString("transaction_state", o.a(f.getPurchaseState()));
            transactionBundle.putString("data", f.getOriginalJson());
            transactionBundle.putString("data_signature", f.getSignature());
            return transactionBundle;
        }

        if (g != null) {
            final Bundle transactionBundle = new Bundle();
            // Missing JSON fields become empty strings, and a missing state becomes -1 before o.a
            // maps it. The signature is read from "signature" but sent as "data_signature".
            transactionBundle.putString("product_id", JsonUtils.getString(g, "product_id", ""));
            transactionBundle.putString("transaction_id", JsonUtils.getString(g, "transaction_id", ""));
            transactionBundle.putString("transaction_state", o.a(JsonUtils.getInt(g, "transaction_state", -1)));
            transactionBundle.putString("data", JsonUtils.getString(g, "data", ""));
            transactionBundle.putString("data_signature", JsonUtils.getString(g, "signature", ""));
            return transactionBundle;
        }

        return null;
    }

    /**
     * Each setter keeps only the last value, and null removes that section from the next body. A
     * Level that is not a LevelImpl makes the cast throw.
     */
    public void a(final Level level) {
        this.c_4 = (LevelImpl) level;
    }

    public void a(final Offer offer) {
        this.e_4 = (OfferImpl) offer;
    }

    public void a(final OfferCollection offerCollection) {
        this.d = (OfferCollectionImpl) offerCollection;
    }

    public void a(final Purchase purchase) {
        this.f = purchase;
    }

    public void a(final JSONObject purchaseData) {
        this.g = purchaseData;
    }

    public abstract String d();

    public abstract String e();

    /**
     * Subclass hook for extra query parameters. Keys must not clash with the base ones, or run()
     * throws.
     */
    public Bundle f() {
        return new Bundle();
    }

    /**
     * Subclass hook for extra POST body entries. A clash with base body keys throws in run().
     */
    public Bundle g() {
        return new Bundle();
    }

    @Override
    public void run() {
        a("Initiating request to " + d() + "...");
        final Bundle qParams = h();
        final Bundle subClassQueryParams = f();
        if (BundleUtils.containsAtLeastOneKey(subClassQueryParams.keySet(), qParams)) {
            throw new IllegalStateException("Failed request for "
                    + "- base query params and subclass query params contains conflicting keys! "
                    + "Base query param keys: " + qParams.keySet() + ", "
                    + "subclass query params keys: " + subClassQueryParams.keySet());
        }
        qParams.putAll(subClassQueryParams);

        final Bundle body = i();
        final Bundle itemBody = g();
        if (BundleUtils.containsAtLeastOneKey(itemBody.keySet(), body)) {
            throw new IllegalStateException("Failed request for "
                    + "- base POST body and subclass POST body contains conflicting keys! "
                    + "Base POST body keys: " + body.keySet() + ", "
                    + "subclass POST body keys: " + itemBody.keySet());
        }
        body.putAll(itemBody);
        // "app" and "device" are reserved. The check runs after the merge, so it covers keys from
        // both the base and g().
        if (BundleUtils.containsAtLeastOneKey(new HashSet<>(Arrays.asList("app", "device")), body)) {
            throw new IllegalStateException("Failed request - POST body contains"
                    + " conflicting keys of either \"app\" or \"device\"! POST body keys: "
                    + body.keySet());
        }
        final b request = new b(b.a(a)
                .a(b_3)
                .a(d())
                .b(e())
                .a(qParams)
                .b(body));
        // Responses and errors come back to the two overrides below, which are empty here.
        a.getRequestManager().a(request, this);
    }

    @Override
    public void a(final com.applovin.sdk.userengagement.Error error) {
    }

    @Override
    public void a(final int statusCode,
                  final JSONObject json) {
    }
}
