// Stand-in for React Native (whose engine can't run here): builds the React context with the
// packages' native modules and view managers, follows the host activity's lifecycle and passes
// back presses and deep links on as the events the engine sends to JS.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.devsupport.interfaces.DevSupportManager;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.facebook.react.uimanager.ViewManager;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactInstanceManager {

  public interface ReactInstanceEventListener {
    void onReactContextInitialized(ReactContext context);
  }

  private final Context mApplicationContext;
  private final List<ReactPackage> mPackages;
  private final List<ReactInstanceEventListener> mListeners = new CopyOnWriteArrayList<>();
  private final DevSupportManager mDevSupportManager = this::recreateReactContextInBackground;
  private final Handler mUiHandler = new Handler(Looper.getMainLooper());
  private boolean mHasStartedCreatingInitialContext;
  private ReactContext mCurrentReactContext;
  @SuppressWarnings("rawtypes")
  private List<ViewManager> mViewManagers;
  private Activity mCurrentActivity;
  private DefaultHardwareBackBtnHandler mDefaultBackButtonImpl;

  ReactInstanceManager(Context applicationContext, List<ReactPackage> packages) {
    mApplicationContext = applicationContext;
    // The packages are taken once, when the manager is built.
    mPackages = new ArrayList<>(packages);
  }

  /**
   * The engine builds the context off the caller's stack and reports it on the UI thread; here it
   * is posted to the main thread, so a listener added right after this call still hears of it.
   * Later calls do nothing: the first context is already on its way.
   */
  public void createReactContextInBackground() {
    if (mHasStartedCreatingInitialContext) {
      return;
    }
    mHasStartedCreatingInitialContext = true;
    mUiHandler.post(this::createReactContext);
  }

  public void recreateReactContextInBackground() {
    mHasStartedCreatingInitialContext = true;
    mUiHandler.post(() -> {
      if (mCurrentReactContext != null) {
        mCurrentReactContext.getCatalystInstance().destroy();
        mCurrentReactContext = null;
      }
      mViewManagers = null;
      createReactContext();
    });
  }

  private void createReactContext() {
    ReactApplicationContext context = new ReactApplicationContext(mApplicationContext);
    List<NativeModule> modules = new ArrayList<>();
    for (ReactPackage reactPackage : mPackages) {
      modules.addAll(reactPackage.createNativeModules(context));
    }
    context.initializeWithInstance(new CatalystInstance(modules));
    getOrCreateViewManagers(context);
    mCurrentReactContext = context;
    if (mCurrentActivity != null) {
      context.onHostResume(mCurrentActivity);
    }
    for (ReactInstanceEventListener listener : mListeners) {
      listener.onReactContextInitialized(context);
    }
  }

  /** The view managers of every package, made once per React context. */
  @SuppressWarnings("rawtypes")
  public List<ViewManager> getOrCreateViewManagers(ReactApplicationContext context) {
    if (mViewManagers == null) {
      List<ViewManager> viewManagers = new ArrayList<>();
      for (ReactPackage reactPackage : mPackages) {
        viewManagers.addAll(reactPackage.createViewManagers(context));
      }
      mViewManagers = viewManagers;
    }
    return mViewManagers;
  }

  public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
    mListeners.add(listener);
  }

  public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
    mListeners.remove(listener);
  }

  public ReactContext getCurrentReactContext() {
    return mCurrentReactContext;
  }

  public DevSupportManager getDevSupportManager() {
    return mDevSupportManager;
  }

  public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
    mDefaultBackButtonImpl = defaultBackButtonImpl;
    mCurrentActivity = activity;
    if (mCurrentReactContext != null) {
      mCurrentReactContext.onHostResume(activity);
    }
  }

  public void onHostPause(Activity activity) {
    mDefaultBackButtonImpl = null;
  }

  public void onHostDestroy(Activity activity) {
    if (activity == mCurrentActivity) {
      mCurrentActivity = null;
      if (mCurrentReactContext != null) {
        mCurrentReactContext.onHostDestroy();
      }
    }
  }

  /** No native module here listens for activity results, so there is no one to hand them to. */
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}

  /**
   * JS gets "hardwareBackPress"; when no JS handler takes it (and here there is no JS), the
   * activity's own back handling runs, as the engine does.
   */
  public void onBackPressed() {
    if (mCurrentReactContext != null) {
      mCurrentReactContext.getJSModule(RCTDeviceEventEmitter.class).emit("hardwareBackPress", null);
    }
    if (mDefaultBackButtonImpl != null) {
      mDefaultBackButtonImpl.invokeDefaultOnBackPressed();
    }
  }

  /** A viewed link reaches JS as a "url" event carrying {url}. */
  public void onNewIntent(Intent intent) {
    if (mCurrentReactContext != null
        && Intent.ACTION_VIEW.equals(intent.getAction())
        && intent.getData() != null) {
      WritableMap map = Arguments.createMap();
      map.putString("url", intent.getData().toString());
      mCurrentReactContext.getJSModule(RCTDeviceEventEmitter.class).emit("url", map);
    }
  }

  /** The developer menu needs the packager and the JS engine; this stand-in has neither. */
  public void showDevOptionsDialog() {}
}
