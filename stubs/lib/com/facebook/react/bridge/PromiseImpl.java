// Stand-in for React Native (whose engine can't run here): the promise the bridge hands to a
// native method; settling it calls back into JS once, with the value or with {code, message}.
package com.facebook.react.bridge;

public class PromiseImpl implements Promise {
  private Callback mResolve;
  private Callback mReject;

  public PromiseImpl(Callback resolve, Callback reject) {
    mResolve = resolve;
    mReject = reject;
  }

  @Override
  public void resolve(Object value) {
    if (mResolve != null) {
      mResolve.invoke(value);
    }
    mResolve = null;
    mReject = null;
  }

  @Override
  public void reject(String code, String message) {
    reject(code, message, null);
  }

  @Override
  public void reject(String code, String message, Throwable throwable) {
    if (mReject != null) {
      WritableMap error = Arguments.createMap();
      error.putString("code", code);
      error.putString("message", message != null ? message : throwable != null ? throwable.getMessage() : null);
      mReject.invoke(error);
    }
    mResolve = null;
    mReject = null;
  }
}
