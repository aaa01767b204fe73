// Stand-in for React Native (whose engine can't run here): an activity that asks for permissions
// on JS's behalf.
package com.facebook.react.modules.core;

public interface PermissionAwareActivity {
  void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
