package com.nx.sdk.coinad.listener;

/**
 * Type of ActivityMonitor.changeListener. Nothing sets or calls it, so it declares no method.
 */
public interface NXActivityOnChangedListener {
}
