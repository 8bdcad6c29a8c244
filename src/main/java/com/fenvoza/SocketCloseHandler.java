package com.fenvoza;

public class SocketCloseHandler implements SocketSession.ConnectionListener {
	public final String name;
	public final AnalysisConfig.Entry entry;
	public final PingBlasterTask manager;

	public SocketCloseHandler(PingBlasterTask manager, String name, AnalysisConfig.Entry entry) {
		this.manager = manager;
		this.name = name;
		this.entry = entry;
	}

	/**
	 * Only a flushed termination counts as a result, and none is recorded once the task has
	 * stopped.
	 */
	@Override
	public void onTerminated(boolean flushed, boolean forced) {
		if(!flushed) return;

		if(manager.isStopped()) return;

		PingBlasterTask.getCallback(manager).addResult(name, entry.value);
	}
}
