/*
 * Empty annotation with source retention, so the compiler discards it; it declares no members.
 */
package com.obravia.android.spencer.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ViewVisibility {
}
