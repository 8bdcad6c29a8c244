/*
 * BaseAction that returns buildResult() as its result and creates new instances of itself.
 */
package com.fenvoza;

public class DefaultTaskFactory extends BaseAction {

  @Override
  public ActionResult getResult() {
    return buildResult();
  }

  @Override
  public ActionBase create() {
    return new DefaultTaskFactory();
  }
}
