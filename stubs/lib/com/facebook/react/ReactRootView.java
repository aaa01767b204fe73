// Stand-in for React Native (whose engine can't run here): the view a JS component renders into.
// With no JS to render, it shows the component's name and the initial props it was started with.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;
import java.util.TreeSet;

public class ReactRootView extends FrameLayout {
  private ReactInstanceManager mReactInstanceManager;
  private String mJSModuleName;
  private Bundle mAppProperties;

  public ReactRootView(Context context) {
    super(context);
  }

  public void startReactApplication(
      ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
    mReactInstanceManager = reactInstanceManager;
    mJSModuleName = moduleName;
    mAppProperties = initialProperties;
    reactInstanceManager.createReactContextInBackground();

    StringBuilder text = new StringBuilder(moduleName);
    if (initialProperties != null) {
      for (String key : new TreeSet<>(initialProperties.keySet())) {
        text.append('\n').append(key).append(": ").append(initialProperties.get(key));
      }
    }
    TextView content = new TextView(getContext());
    content.setText(text);
    removeAllViews();
    addView(content);
  }

  public void unmountReactApplication() {
    removeAllViews();
    mReactInstanceManager = null;
  }

  public String getJSModuleName() {
    return mJSModuleName;
  }

  public Bundle getAppProperties() {
    return mAppProperties;
  }
}
