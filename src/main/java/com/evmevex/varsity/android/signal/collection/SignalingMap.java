package com.evmevex.varsity.android.signal.collection;

import com.evmevex.varsity.android.signal.Signal;

import java.util.List;
import java.util.Map;

/**
 * A map that signals the values it gains and loses.
 */
public interface SignalingMap<K, V> extends Map<K, V>
{
    /**
     * Dispatches, as a list, the values the map gained.
     */
    Signal<List<V>> getAddSignal();

    /**
     * Likewise for the values it lost.
     */
    Signal<List<V>> getRemoveSignal();

    /**
     * A plain copy of the entries, to iterate while the map goes on changing.
     */
    @SuppressWarnings("rawtypes")
    Map clone();
}
