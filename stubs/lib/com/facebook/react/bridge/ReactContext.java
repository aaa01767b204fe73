// Stand-in for React Native (whose engine can't run here): the app context a React instance runs
// in, with its bridge (the catalyst instance) and the activity currently hosting it.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import java.lang.ref.WeakReference;

public class ReactContext extends ContextWrapper {
  private CatalystInstance mCatalystInstance;
  private WeakReference<Activity> mCurrentActivity;

  public ReactContext(Context base) {
    super(base);
  }

  public void initializeWithInstance(CatalystInstance catalystInstance) {
    mCatalystInstance = catalystInstance;
  }

  public CatalystInstance getCatalystInstance() {
    return mCatalystInstance;
  }

  public <T> T getJSModule(Class<T> jsInterface) {
    if (mCatalystInstance == null) {
      throw new IllegalStateException("Tried to access a JS module before the React instance was set up");
    }
    return mCatalystInstance.getJSModule(jsInterface);
  }

  public Activity getCurrentActivity() {
    return mCurrentActivity == null ? null : mCurrentActivity.get();
  }

  public void onHostResume(Activity activity) {
    mCurrentActivity = new WeakReference<>(activity);
  }

  public void onHostDestroy() {
    mCurrentActivity = null;
  }
}
