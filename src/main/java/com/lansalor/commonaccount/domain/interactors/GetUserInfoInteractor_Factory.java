/*
 * Supplies GetUserInfoInteractor objects from a Provider of UserInfoRepository. get pulls a
 * repository from the provider and passes it to newInstance. newInstance is also public, for
 * building an interactor directly from a repository already in hand.
 */
package com.lansalor.commonaccount.domain.interactors;

import com.lansalor.commonaccount.domain.repository.UserInfoRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetUserInfoInteractor_Factory implements Factory<GetUserInfoInteractor> {
  private final Provider<UserInfoRepository> userInfoRepositoryProvider;

  public GetUserInfoInteractor_Factory(Provider<UserInfoRepository> userInfoRepositoryProvider) {
    this.userInfoRepositoryProvider = userInfoRepositoryProvider;
  }

  @Override
  public GetUserInfoInteractor get() {
    // The provider is asked again on every call, so each get returns a new interactor, and it gets
    // a new repository only if the provider returns one.
    return newInstance(userInfoRepositoryProvider.get());
  }

  public static GetUserInfoInteractor_Factory create(
      Provider<UserInfoRepository> userInfoRepositoryProvider) {
    return new GetUserInfoInteractor_Factory(userInfoRepositoryProvider);
  }

  public static GetUserInfoInteractor newInstance(UserInfoRepository userInfoRepository) {
    return new GetUserInfoInteractor(userInfoRepository);
  }
}
