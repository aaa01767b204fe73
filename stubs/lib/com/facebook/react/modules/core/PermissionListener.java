// Stand-in for React Native (whose engine can't run here): hears a permission request's result;
// true when it needs no further results.
package com.facebook.react.modules.core;

public interface PermissionListener {
  boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
