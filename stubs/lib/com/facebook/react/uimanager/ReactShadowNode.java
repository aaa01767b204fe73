// Stand-in for React Native (whose engine can't run here): the layout twin of a native view.
package com.facebook.react.uimanager;

@SuppressWarnings("rawtypes")
public interface ReactShadowNode<T extends ReactShadowNode> {}
