/*
 * Callback that sets the owning broadcast discovery task's inner-active flag to true on every pair
 * response, whatever analysis task or boolean the response carries.
 */
package com.fenvoza;

import android.util.Pair;

import com.garnolix.androidsdk.GarnoLixCallback;

/**
 * Marks the discovery task once the pair response arrives
 */
public class PairResponseCallback
  extends GarnoLixCallback<Pair<AnalysisTask, Boolean>>
{
  public final BroadcastDiscoveryTask owner;

  public PairResponseCallback(BroadcastDiscoveryTask owner)
  {
    this.owner = owner;
  }

  @Override
  public void onResponse(Pair<AnalysisTask, Boolean> result)
  {
    BroadcastDiscoveryTask.setInnerActive(owner, true);
  }
}
