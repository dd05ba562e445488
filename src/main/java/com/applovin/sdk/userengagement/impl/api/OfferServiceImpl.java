/*
 * Coalesces concurrent offer loads so that only one fetch runs per distinct request. Each request
 * is reduced to a Placements key (trimmed, filtered placement names plus a level), and each key
 * maps to one OfferLoadState that holds a loading flag and a set of waiting listeners. The first
 * caller for an idle key submits a FetchOffersTask on the network thread with an
 * OfferServiceLoadProxy bound to that state. Callers who arrive while it runs only add their
 * listener. When the fetch finishes, the proxy empties the state, clears the flag and calls every
 * waiting listener on the UI thread.
 */
package com.applovin.sdk.userengagement.impl.api;

import com.applovin.impl.sdk.utils.StringUtils;
import com.applovin.sdk.AppLovinSdkUtils;
import com.applovin.sdk.userengagement.Error;
import com.applovin.sdk.userengagement.Level;
import com.applovin.sdk.userengagement.OfferCollection;
import com.applovin.sdk.userengagement.OfferService;
import com.applovin.sdk.userengagement.impl.FetchOffersTask;
import com.applovin.sdk.userengagement.impl.TaskManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OfferServiceImpl implements OfferService
{
    /**
     * Entries are added by getLoadState but never removed by this class, so every later load with
     * an equal key reuses the same state object.
     */
    private final Map<Placements, OfferLoadState> offerStates = new HashMap<>();
    private final Object stateLock = new Object();

    private final AppLovinUserEngagementSdkImpl sdk;

    public OfferServiceImpl(final AppLovinUserEngagementSdkImpl sdk)
    {
        this.sdk = sdk;
    }

    /**
     * Lookup and creation happen together under stateLock, so two threads passing equal keys get
     * the same instance; otherwise each could create its own state and start a separate fetch.
     */
    private OfferLoadState getLoadState(Placements placements)
    {
        synchronized ( stateLock )
        {
            // fetch the state, creating a new one if necessary
            OfferLoadState loadState = offerStates.get( placements );
            if ( loadState == null )
            {
                loadState = new OfferLoadState();
                offerStates.put( placements, loadState );
            }
            return loadState;
        }
    }

    /**
     * Proxy for {@link FetchOffersTask.OfferListener} that handles notifying listeners of offer load completion.
     */
    private static class OfferServiceLoadProxy implements FetchOffersTask.OfferListener
    {
        private final OfferLoadState state;

        private OfferServiceLoadProxy(final OfferLoadState state)
        {
            this.state = state;
        }

        /**
         * The listener set is copied and cleared, and loading is reset, all under the state lock
         * before any callback runs. A load requested after this point therefore starts a new fetch
         * instead of joining one that has already finished. Callbacks run outside the lock, on the
         * UI thread.
         */
        private void notifyListeners(final List<String> placements, final Map<String, OfferCollection> offers, final Error error)
        {
            // fetch the listeners and reset the state
            final Set<OffersLoadListener> listeners;
            synchronized ( state.lock )
            {
                listeners = new HashSet<>( state.listeners );
                state.listeners.clear();
                state.loading = false;
            }

            // notify listeners of the result from the main thread
            AppLovinSdkUtils.runOnUiThread( new Runnable()
            {
                @Override
                public void run()
                {
                    for ( OffersLoadListener listener : listeners )
                    {
                        // Success is chosen only by offers being non-null; when offers is null
                        // every listener gets onOffersLoadFailed, even if error is also null.
                        if ( offers != null )
                        {
                            listener.onOffersLoaded( offers );
                        }
                        else
                        {
                            listener.onOffersLoadFailed( placements, error );
                        }
                    }
                }
            } );
        }

        @Override
        public void onOfferLoadFailed(final Placements placements, final Error error)
        {
            // The placement list passed on is the key's trimmed and filtered list, not the list
            // the caller originally supplied.
            notifyListeners( placements.getPlacements(), null, error );
        }

        @Override
        public void onOffersLoaded(final Map<String, OfferCollection> offers, final Placements placements)
        {
            notifyListeners( placements.getPlacements(), offers, null );
        }

        @Override
        public String toString()
        {
            return "OfferServiceLoadProxy{" +
                    "loadState=" + state +
                    '}';
        }
    }

    @Override
    public void loadOffers(final List<String> placements, final OffersLoadListener listener)
    {
        // A null level is part of the key, so this call and a call with a non-null level never
        // share a load.
        loadOffers( placements, null, listener );
    }

    @Override
    public void loadOffers(List<String> placements, Level level, OffersLoadListener listener)
    {
        sdk.getLogger().debug( "OfferService", "loadOffers(placements=" + placements + ", level=" + level + ", listener=" + listener + ")" );
        startOfferLoad( placements, level, listener );
    }

    private void startOfferLoad(List<String> placements, Level level, OffersLoadListener listener)
    {
        sdk.getLogger().debug( "OfferService", "Loading offers for placements: " + placements );

        // fetch the state to test load/duplicate
        final Placements key = new Placements( placements, level );
        // The state is fetched under stateLock and then locked on its own lock, so the map lock is
        // never held while a task is being submitted.
        final OfferLoadState state = getLoadState( key );
        synchronized ( state.lock )
        {
            // add listener
            state.listeners.add( listener );

            // start loading if not already
            if ( !state.loading )
            {
                // This flag is cleared only in notifyListeners, so until the proxy reports back,
                // every call for this key takes the else branch.
                state.loading = true;

                // call the low-level API, registering a listener to notify our other listeners
                final OfferServiceLoadProxy proxy = new OfferServiceLoadProxy( state );
                final FetchOffersTask task = new FetchOffersTask( key, level, proxy, sdk );
                sdk.getTaskManager().submit( task, TaskManager.ExecutionThread.NETWORK );
            }
            else
            {
                sdk.getLogger().debug( "OfferService", "Offer load is already in progress..." );
            }
        }
    }

    @Override
    public String toString()
    {
        return "OfferService{" +
                '}';
    }

    /**
     * Data structure to manage loading of offers. There is a one-to-one relationship between each
     * instance and a given set of offer load parameters.
     */
    private static class OfferLoadState
    {
        private final Object lock = new Object();
        /**
         * Because this is a set, a listener registered twice for the same key before the load ends
         * is notified once.
         */
        private final Set<OffersLoadListener> listeners = new HashSet<>();
        private boolean loading;
    }

    /**
     * Data structure for a set of placements. Defines equals/hash methods for use
     * as keys in maps.
     */
    public static class Placements
    {
        private final Level level;
        private final List<String> placements;

        /**
         * Each name is trimmed and kept only if StringUtils.isValidString accepts it. For example,
         * [" main "] and ["main"] produce equal keys and share one load. A null element throws a
         * NullPointerException at trim.
         */
        private Placements(final List<String> placements, final Level level)
        {
            this.level = level;
            this.placements = new ArrayList<>( placements.size() );

            // filter out invalid placements
            for ( String s : placements )
            {
                final String value = s.trim();
                if ( StringUtils.isValidString( value ) )
                {
                    this.placements.add( value );
                }
            }
        }

        public List<String> getPlacements()
        {
            return placements;
        }

        public Level getLevel()
        {
            return level;
        }

        @Override
        public boolean equals(Object o)
        {
            if ( this == o )
            {
                return true;
            }
            if ( !( o instanceof Placements ) )
            {
                return false;
            }
            final Placements other = (Placements) o;
            // The first two clauses require both levels to be null or both to be non-null. Only
            // then are the levels compared with equals and the lists compared in order.
            return ( !( level == null && other.level != null ) && ( level == null || other.level != null ) ) &&
                    ( level == null || level.equals( other.level ) ) && placements.equals( other.placements );
        }

        @Override
        public int hashCode()
        {
            // The hash uses only the placement strings, not the level, so keys that differ only in
            // level fall into the same bucket and are separated by equals.
            int h = 1;
            for ( String s : placements )
            {
                // Each step multiplies by 31 plus the string's hash. For ["a"], h = 1 * (31 + 97)
                // = 128. Because multiplication is commutative, reordering the names gives the
                // same hash.
                h *= 31 + s.hashCode();
            }
            return h;
        }

        @Override
        public String toString()
        {
            return "Placements{" +
                    "values=" + getPlacements() +
                    ", level=" + getLevel() +
                    '}';
        }
    }
}
