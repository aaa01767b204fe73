// Stand-in for React Native's Yoga layout (whose engine can't run here): a node of the layout tree.
package com.facebook.yoga;

public class YogaNode {}
