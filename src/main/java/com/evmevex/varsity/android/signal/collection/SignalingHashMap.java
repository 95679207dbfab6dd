/*
 * Wraps HashMap changes so that put, putAll, remove and removeAll collect the affected values
 * while holding the map's lock, then dispatch them after releasing it. Removals are dispatched
 * before additions, each as one list and only when that list is non-empty. putAll and removeAll
 * gather all their entries into a single dispatch per signal.
 */
package com.evmevex.varsity.android.signal.collection;

import com.evmevex.varsity.android.signal.Signal;
import com.evmevex.varsity.android.signal.SignalFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A hash map that signals, after each change, the list of values added and the list of values
 * removed. A value replaced under its key counts as removed, and its successor as added.
 */
public class SignalingHashMap<K, V> extends HashMap<K, V> implements SignalingMap<K, V>
{
    private static final long serialVersionUID = 1L;

    /**
     * Transient, so the signals and their handlers are left out of serialization.
     */
    private final transient SignalFactory.SignalImpl<List<V>> _addSignal = new SignalFactory.SignalImpl<List<V>>();
    private final transient SignalFactory.SignalImpl<List<V>> _removeSignal = new SignalFactory.SignalImpl<List<V>>();

    @Override
    public Signal<List<V>> getAddSignal()
    {
        return _addSignal;
    }

    @Override
    public Signal<List<V>> getRemoveSignal()
    {
        return _removeSignal;
    }

    @Override
    public V put(K key, V value)
    {
        List<V> added = new ArrayList<V>();
        List<V> removed = new ArrayList<V>();
        V old = putAndCollect(key, value, added, removed);
        dispatch(added, removed);
        return old;
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map)
    {
        List<V> added = new ArrayList<V>();
        List<V> removed = new ArrayList<V>();
        for (Map.Entry<? extends K, ? extends V> entry : map.entrySet())
        {
            putAndCollect(entry.getKey(), entry.getValue(), added, removed);
        }
        dispatch(added, removed);
    }

    @Override
    public V remove(Object key)
    {
        V old;
        synchronized (this)
        {
            old = super.remove(key);
        }
        // A null result means there was no entry or the stored value was null; in either case
        // nothing is dispatched.
        if (old != null)
        {
            dispatch(Collections.<V>emptyList(), Collections.singletonList(old));
        }
        return old;
    }

    /**
     * Removes the entries of all the keys given, and signals their values at once.
     */
    public void removeAll(Collection<? extends K> keys)
    {
        List<V> removed = new ArrayList<V>();
        synchronized (this)
        {
            for (K key : keys)
            {
                V old = super.remove(key);
                if (old != null)
                {
                    removed.add(old);
                }
            }
        }
        // When no key matched, removed stays empty and dispatch sends nothing.
        dispatch(Collections.<V>emptyList(), removed);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public synchronized Map clone()
    {
        // Returns a plain HashMap copy, so the clone has no signals and its later changes are not
        // dispatched.
        return new HashMap<K, V>(this);
    }

    private synchronized V putAndCollect(K key, V value, List<V> added, List<V> removed)
    {
        V old = super.put(key, value);
        // Compares by identity, not equals. Example: with key k holding a, put(k, a) leaves both
        // lists empty; put(k, b) gives removed [a] and added [b]; for a new key, only added gets
        // the value.
        if (old != value)
        {
            if (old != null)
            {
                removed.add(old);
            }
            added.add(value);
        }
        return old;
    }

    private void dispatch(List<V> added, List<V> removed)
    {
        // Removals go first, so a handler sees a replaced value leave before its successor
        // arrives.
        if (!removed.isEmpty())
        {
            _removeSignal.dispatch(removed);
        }
        if (!added.isEmpty())
        {
            _addSignal.dispatch(added);
        }
    }
}
