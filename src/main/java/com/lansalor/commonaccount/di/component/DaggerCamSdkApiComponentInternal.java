/*
 * Builds CamSdkApiComponentInternal instances: factory returns a Factory whose create rejects a
 * null Dependencies and wraps it in the component. The component caches nothing, so each
 * provideGetUserInfoInteractor call builds a new GetUserInfoInteractor from whatever repository
 * Dependencies returns at that moment.
 */
package com.lansalor.commonaccount.di.component;

import com.lansalor.commonaccount.domain.interactors.GetUserInfoInteractor;

import dagger.internal.Preconditions;

@SuppressWarnings("unchecked")
public final class DaggerCamSdkApiComponentInternal {
  private DaggerCamSdkApiComponentInternal() {
  }

  public static CamSdkApiComponentInternal.Factory factory() {
    return new Factory();
  }

  private static final class Factory implements CamSdkApiComponentInternal.Factory {
    @Override
    public CamSdkApiComponentInternal create(CamSdkApiComponentInternal.Dependencies dependencies) {
      Preconditions.checkNotNull(dependencies);
      return new CamSdkApiComponentInternalImpl(dependencies);
    }
  }

  private static final class CamSdkApiComponentInternalImpl implements CamSdkApiComponentInternal {
    private final Dependencies dependencies;

    private final CamSdkApiComponentInternalImpl camSdkApiComponentInternalImpl = this;

    private CamSdkApiComponentInternalImpl(Dependencies dependenciesParam) {
      this.dependencies = dependenciesParam;
    }

    @Override
    public GetUserInfoInteractor provideGetUserInfoInteractor() {
      // checkNotNullFromComponent throws if Dependencies returns a null repository, instead of
      // letting null reach the interactor's constructor.
      return new GetUserInfoInteractor(Preconditions.checkNotNullFromComponent(dependencies.getUserInfoRepository()));
    }
  }
}
