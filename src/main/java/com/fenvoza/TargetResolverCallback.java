/*
 * Adds the resolver's hosts to the task's target set. When the config's debug task list names this
 * task, it also sends each of the scan's raw results as a debug attachment. It then hands the set
 * itself, not a copy, to the task's callback and finishes the task as successful.
 */
package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.util.List;

// Callback passed to DynamicPingTargetResolver
public class TargetResolverCallback extends GarnoLixCallback<List<String>> {
  public final DynamicPingTargetTask resolver;

  public TargetResolverCallback(DynamicPingTargetTask resolver) {
    this.resolver = resolver;
  }

  @Override
  public void onResponse(List<String> hosts) {
    for (String host : hosts) {
      DynamicPingTargetTask.getTargets(resolver).add(host);
    }

    if (this.resolver.config.getDebugTaskNames().contains("DynamicPingBlasterTargetResolverTask")) {
      for (String offlineResult : DynamicPingTargetTask.getScanTask(this.resolver).getResults()) {
        DynamicPingTargetTask.getEnvironment(this.resolver).reportDebugAttachment("DynamicPingBlasterTargetResolverTask", offlineResult);
      }
    }

    resolver.callback.onResponse(DynamicPingTargetTask.getTargets(resolver));
    DynamicPingTargetTask.setFinished(resolver, true);
  }
}
