package com.lansalor.commondi.component.app;

import android.content.Context;
import androidx.core.app.NotificationManagerCompat;
import dagger.internal.Preconditions;

/**
 * Component built from one ApplicationComponentDependencies object; each provision is read from it.
 */
@SuppressWarnings("unchecked")
public final class DaggerApplicationComponentInternal {
  private DaggerApplicationComponentInternal() {
  }

  public static ApplicationComponentInternal.Factory factory() {
    // Each call returns a new Factory; factories hold no state.
    return new Factory();
  }

  private static final class Factory implements ApplicationComponentInternal.Factory {
    @Override
    public ApplicationComponentInternal create(ApplicationComponentDependencies dependencies) {
      // A null dependencies object fails here rather than at the first provision.
      Preconditions.checkNotNull(dependencies);
      return new ApplicationComponentInternalImpl(dependencies);
    }
  }

  private static final class ApplicationComponentInternalImpl implements ApplicationComponentInternal {
    private final ApplicationComponentDependencies applicationComponentDependencies;

    private final ApplicationComponentInternalImpl applicationComponentInternalImpl = this;

    private ApplicationComponentInternalImpl(
        ApplicationComponentDependencies applicationComponentDependenciesParam) {
      this.applicationComponentDependencies = applicationComponentDependenciesParam;
    }

    @Override
    public Context applicationContext() {
      // Nothing is cached. Each call asks dependencies again, and a null answer throws
      // NullPointerException.
      return Preconditions.checkNotNullFromComponent(applicationComponentDependencies.getContext());
    }

    @Override
    public NotificationManagerCompat notificationManagerCompat() {
      return Preconditions.checkNotNullFromComponent(applicationComponentDependencies.getNotificationManagerCompat());
    }

    @Override
    public AppBuildConfigProvider provideAppBuildConfigProvider() {
      return Preconditions.checkNotNullFromComponent(applicationComponentDependencies.appBuildConfigProvider());
    }
  }
}
