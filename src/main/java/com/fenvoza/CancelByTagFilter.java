package com.fenvoza;

public class CancelByTagFilter implements RequestQueue.RequestFilter {
	public final Object tag;
	public final RequestQueue queue;

	public CancelByTagFilter(RequestQueue queue, Object tag) {
		this.queue = queue;
		this.tag = tag;
	}

	@Override
	public boolean matches(Request2<?> request) {
		// Tags are compared by identity, not equals(), so only the very same tag object matches.
		return request.getTag() == tag;
	}
}
