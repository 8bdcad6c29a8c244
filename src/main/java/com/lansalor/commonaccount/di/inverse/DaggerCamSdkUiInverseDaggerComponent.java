/*
 * Builds CamSdkUiInverseDaggerComponent instances that hold one CamSdkUiInverseDependencies
 * object. factory returns a Factory whose create checks the dependencies for null and stores them;
 * getInverseDependencies then hands the stored object back unchanged.
 */
package com.lansalor.commonaccount.di.inverse;

import dagger.internal.Preconditions;

@SuppressWarnings("unchecked")
public final class DaggerCamSdkUiInverseDaggerComponent {
  private DaggerCamSdkUiInverseDaggerComponent() {
  }

  public static CamSdkUiInverseDaggerComponent.Factory factory() {
    return new Factory();
  }

  private static final class Factory implements CamSdkUiInverseDaggerComponent.Factory {
    @Override
    public CamSdkUiInverseDaggerComponent create(CamSdkUiInverseDependencies daggerDependencies) {
      // A null argument is rejected at create time, so the component never holds null and
      // getInverseDependencies never returns it.
      Preconditions.checkNotNull(daggerDependencies);
      return new CamSdkUiInverseDaggerComponentImpl(daggerDependencies);
    }
  }

  private static final class CamSdkUiInverseDaggerComponentImpl implements CamSdkUiInverseDaggerComponent {
    private final CamSdkUiInverseDependencies camSdkUiInverseDependencies;

    private final CamSdkUiInverseDaggerComponentImpl camSdkUiInverseDaggerComponentImpl = this;

    private CamSdkUiInverseDaggerComponentImpl(
        CamSdkUiInverseDependencies camSdkUiInverseDependenciesParam) {
      this.camSdkUiInverseDependencies = camSdkUiInverseDependenciesParam;
    }

    @Override
    public CamSdkUiInverseDependencies getInverseDependencies() {
      // Returns the very object passed to create on every call, without copying or rebuilding it.
      return camSdkUiInverseDependencies;
    }
  }
}
