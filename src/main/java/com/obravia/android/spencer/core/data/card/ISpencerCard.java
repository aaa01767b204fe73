/*
 * Empty marker interface; it declares no methods.
 */
package com.obravia.android.spencer.core.data.card;

public interface ISpencerCard {
}
