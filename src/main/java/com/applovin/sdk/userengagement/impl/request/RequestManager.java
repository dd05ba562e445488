package com.applovin.sdk.userengagement.impl.request;

import com.applovin.sdk.userengagement.Error;
import com.applovin.sdk.userengagement.impl.TaskManager;
import com.applovin.sdk.userengagement.impl.api.AppLovinUserEngagementSdkImpl;

import java.util.ArrayDeque;
import java.util.Deque;

import org.json.JSONObject;

/**
 * Serial queue: requests run in arrival order, and at most one is in flight until its reply
 * arrives.
 */
public class RequestManager implements ActiveRequestTask.RequestListener
{
    /**
     * A callback that can optionally be set per request and which is notified when the request is
     * fired and a response is received.
     */
    public interface ResponseCallback
    {
        /**
         * Called when a request succeeds with a response code and well-formed JSON response body.
         *
         * @param code     The response code.
         * @param response The response body.
         */
        void onSuccess(int code, JSONObject response);

        /**
         * Called when a request fails to complete.
         *
         * @param error An error indicating why the call failed.
         */
        void onError(Error error);
    }

    private static class QueuedRequest
    {
        private final HttpRequest request;
        private final ResponseCallback callback;

        private QueuedRequest(final HttpRequest request, final ResponseCallback callback)
        {
            this.request = request;
            this.callback = callback;
        }
    }

    /**
     * queue and pendingRequest are guarded by lock. pendingRequest is non-null exactly while a
     * request is in flight.
     */
    private final Deque<QueuedRequest> queue = new ArrayDeque<QueuedRequest>();
    private final Object lock = new Object();
    private final AppLovinUserEngagementSdkImpl sdk;
    private QueuedRequest pendingRequest;

    public RequestManager(final AppLovinUserEngagementSdkImpl sdk)
    {
        this.sdk = sdk;
    }

    private void dispatchNext()
    {
        synchronized ( lock )
        {
            // block if pending response
            if (pendingRequest != null)
            {
                // This early return is what keeps it to one request in flight.
                return;
            }

            // pop next request if available
            if (queue.isEmpty())
            {
                return;
            }
            final QueuedRequest queued = queue.poll();

            sdk.getLogger().debug( "RequestManager", "Dequeued request: " + queued.request );

            // execute the request in the background
            final ActiveRequestTask task = new ActiveRequestTask( queued.request, sdk, this );
            task.running = queued.request.isPersistent();
            // The task is submitted before pendingRequest is set. Completion must take the same
            // lock, so it cannot see the field still null.
            sdk.getTaskManager().submit( task, TaskManager.ExecutionThread.NETWORK );

            // set the response handler
            pendingRequest = queued;
        }
    }

    private void completeRequest(final HttpRequest request, final int code, final JSONObject response, final Error error)
    {
        synchronized ( lock )
        {
            // The reply must belong to the pending request. A mismatch throws
            // IllegalStateException.
            sanityCheckRequest( request );
            if (pendingRequest.callback != null)
            {
                // Callbacks run while the lock is held. A request enqueued from a callback waits
                // until pendingRequest is cleared below.
                if ( response != null )
                {
                    pendingRequest.callback.onSuccess( code, response );
                }
                else
                {
                    pendingRequest.callback.onError( error );
                }
            }

            // clear and fire the next request
            pendingRequest = null;
            // Starts the next queued request, if there is one.
            dispatchNext();
        }
    }

    private void sanityCheckRequest(final HttpRequest request)
    {
        // Compares references, not equals, so it needs the exact HttpRequest object that was
        // queued.
        if (pendingRequest.request != request)
        {
            throw new IllegalStateException("Returned request (" + request + ") is not the same as pending request (" + pendingRequest.request + ")");
        }
    }

    @Override
    public void onRequestSucceeded(final HttpRequest request, final int code, final JSONObject response)
    {
        sdk.getLogger().debug( "RequestManager", "Request succeeded: " + request );
        completeRequest( request, code, response, null );
    }

    @Override
    public void onRequestFailed(final HttpRequest request, final Error error)
    {
        sdk.getLogger().debug( "RequestManager", "Request failed: " + request + " with error: " + error );
        // The error must be non-null, because its code is reported as the response code.
        completeRequest( request, error.getCode(), null, error );
    }

    /**
     * Enqueue a request to execute in the order received. If no request is pending,
     * then the request is executed immediately.
     *
     * @param request  The request to enqueue.
     * @param callback A callback that is notified when the request is fired and completed.
     */
    public void enqueue(final HttpRequest request, final ResponseCallback callback)
    {
        synchronized ( lock )
        {
            sdk.getLogger().debug( "RequestManager", "Enqueueing request: " + request );
            final QueuedRequest queued = new QueuedRequest( request, callback );
            queue.add( queued );
            sdk.getLogger().debug( "RequestManager", "Queue size is " + queue.size() );
            // Fires at once only when no request is pending. Otherwise completion of the current
            // one picks it up.
            dispatchNext();
        }
    }
}
