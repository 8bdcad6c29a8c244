/*
 * Pairs an mDNS response with its resolver callback so delivery can run later as a SafeRunnable;
 * execute just calls onResult with that response.
 */
package com.fenvoza;

/**
 * Delivers a result to its callback
 */
public class ResultDeliveryTask extends SafeRunnable
{
  public final MdnsSocket owner;
  public final MdnsResolver.Callback callback;
  public final MdnsResponse result;

  public ResultDeliveryTask(MdnsSocket owner, MdnsResolver.Callback callback, MdnsResponse result)
  {
    this.owner = owner;
    this.callback = callback;
    this.result = result;
  }

  @Override
  public void execute()
  {
    callback.onResult(result);
  }
}
