package com.tormevex.cache;

/**
 * Marker for the player side that HttpGetProxy.setCallback keeps; it declares no methods.
 */
public interface PlayerCallback {

}
