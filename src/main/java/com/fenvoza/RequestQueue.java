package com.fenvoza;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Routes cacheable requests through the cache queue and the rest directly to the network queue;
 * start5() must be called before anything is processed.
 */
public class RequestQueue {
	/** Used for generating monotonically-increasing sequence numbers for requests. */
	public AtomicInteger sequence;

	/**
	 * The set of all requests currently being processed by this RequestQueue. A Request will be in this set if it is waiting in any queue or currently being processed by any dispatcher.
	 */
	public final Set<Request2<?>> inFlight = new HashSet<Request2<?>>();

	/** The cache triage queue. */
	public final PriorityBlockingQueue<Request2<?>> cacheQueue = new PriorityBlockingQueue<Request2<?>>();

	/** The queue of requests that are actually going out to the network. */
	public final PriorityBlockingQueue<Request2<?>> networkQueue = new PriorityBlockingQueue<Request2<?>>();

	/** The cache interface to write to. */
	public final Cache cache;

	/** The network interface for processing requests. */
	public final Network network;

	/** The response delivery mechanism. */
	public final GridPoint delivery;

	/** The cache dispatcher. */
	public ProtocolBoolWriter dispatcher;

	/** The network dispatchers. */
	public final NetworkDispatcher[] dispatchers;
	
	/** Callbacks for request finished events. */
	public final List<RequestFinishedListener> finishListeners;

	/**
	 * Creates the worker pool with four network dispatchers. Processing will not begin until {@link #start5()} is called.
	 * 
	 * @param cache
	 *            A Cache for responses
	 * @param network
	 *            A Network interface for performing HTTP requests
	 */
	public RequestQueue(Cache cache, Network network) {
		this(cache, network, 4);
	}

	/**
	 * Creates the worker pool. Processing will not begin until {@link #start5()} is called.
	 * 
	 * @param cache
	 *            A Cache for responses
	 * @param network
	 *            A Network interface for performing HTTP requests
	 * @param threadPoolSize
	 *            Number of network dispatcher threads to create
	 */
	public RequestQueue(Cache cache, Network network, int threadPoolSize) {
		// Responses are delivered on the main thread by default.
		this(cache, network, threadPoolSize, new ExecutorDelivery(new Handler(Looper.getMainLooper())));
	}

	/**
	 * Creates the worker pool. Processing will not begin until {@link #start5()} is called.
	 * 
	 * @param cache
	 *            A Cache for responses
	 * @param network
	 *            A Network interface for performing HTTP requests
	 * @param threadPoolSize
	 *            Number of network dispatcher threads to create
	 * @param delivery
	 *            A ResultDelivery interface for posting responses and errors
	 */
	public RequestQueue(Cache cache, Network network, int threadPoolSize, GridPoint delivery) {
		this.sequence = new AtomicInteger();
		this.finishListeners = new ArrayList<RequestFinishedListener>();
		this.cache = cache;
		this.network = network;
		// Only the array is sized here; dispatchers are created in start5(), so stop() must
		// tolerate null slots.
		this.dispatchers = new NetworkDispatcher[threadPoolSize];
		this.delivery = delivery;
	}
	
	/**
	 * Gets a sequence number.
	 */
	public int nextSequence() {
		return this.sequence.incrementAndGet();
	}

	/**
	 * Adds a Request2 to the dispatch queue.
	 * 
	 * @param request The request to service
	 * @return The passed-in request
	 */
	public <T> Request2<T> add2(Request2<T> request) {
		// Tag the request as belonging to this queue and add it to the set of
		// current requests.
		request.setRequestQueue(this);
		// inFlight is shared with dispatcher threads, so every access is synchronized on it.
		synchronized (inFlight) {
			inFlight.add(request);
		}
		
		// Process requests in the order they are added.
		request.setSequence(nextSequence());
		request.addMarker("add-to-queue");

		// If the request is uncacheable, skip the cache queue and go straight to the network.
		if (!request.shouldCache()) {
			this.networkQueue.add(request);
			return request;
		}

		// Cacheable requests go through the cache queue.
		this.cacheQueue.add(request);
		return request;
	}
	
	/**
	 * A simple predicate or filter interface for Requests, for use by
	 * {@link RequestQueue#cancelMatching(RequestFilter)}.
	 */
	public interface RequestFilter {
		public boolean matches(Request2<?> request);
	}

	/**
	 * Cancels all requests in this queue for which the given filter applies.
	 * 
	 * @param filter The filtering function to use
	 */
	public void cancelMatching(RequestFilter filter) {
		// request.cancel() must not call finish() on this thread from inside the loop, or removing
		// from inFlight while iterating it would fail.
		synchronized (this.inFlight) {
			for (Request2<?> request: this.inFlight) {
				if (filter.matches(request)) {
					request.cancel();
				}
			}
		}
	}

	/**
	 * Cancels all requests in this queue with the given tag. Tag must be non-null and equality is by identity.
	 */
	public void cancelAll(final Object tag) {
		// A null tag is rejected because identity matching would then cancel every untagged
		// request.
		if (tag == null) {
			throw new IllegalArgumentException("Cannot cancelAll with a null tag");
		}
		cancelMatching(new CancelByTagFilter(this, tag));
	}

	/**
	 * Starts the dispatchers in this queue.
	 */
	public void start5() {
		// Make sure any currently running dispatchers are stopped.
		stop();

		// Create the cache dispatcher and start it.
		this.dispatcher = new ProtocolBoolWriter(this.cacheQueue, this.networkQueue, this.cache, this.delivery);
		this.dispatcher.start();

		// Create network dispatchers (and corresponding threads) up to the pool size.
		for (int i = 0; i < this.dispatchers.length; i++) {
			NetworkDispatcher networkDispatcher = new NetworkDispatcher(this.networkQueue, this.network, this.cache, this.delivery);
			this.dispatchers[i] = networkDispatcher;
			networkDispatcher.start();
		}
	}

	public interface RequestFinishedListener<T> {
		/** Called when a Request2 has finished processing. */
		public void onFinished(Request2<T> request);
	}

	/**
	 * Indicates that processing has completed for this Request2.
	 * 
	 * @param request The request that has been completed and discarded.
	 */
	public <T> void finish(Request2<T> request) {
		// Remove from the set of requests currently being processed.
		synchronized (this.inFlight) {
			// Removal happens before listeners run, so a listener never sees the request as still
			// in flight.
			this.inFlight.remove(request);
		}
		// Listeners run while finishListeners is locked, so registering a listener from within one
		// would block others only, not this thread.
		synchronized (this.finishListeners) {
			for (RequestFinishedListener<T> listener : this.finishListeners) {
				listener.onFinished(request);
			}
		}
	}

	/**
	 * Stops the dispatchers (if any) running in this queue.
	 */
	public void stop() {
		// Stop the cache dispatcher (if running).
		if (this.dispatcher != null) {
			this.dispatcher.quit();
		}
		// Stop each network dispatcher.
		for (int i = 0; i < this.dispatchers.length; i++) {
			if (this.dispatchers[i] != null) {
				this.dispatchers[i].quit();
			}
		}
	}
}
