/*
 * Handlers on the map's add and remove signals log the signal name followed by the list of values
 * it carried. Each test then changes the map and compares that log. Replacing a value counts as a
 * remove of the old value followed by an add of the new one, and clone gives a copy that later
 * changes to the map do not reach.
 */
package com.evmevex.varsity.android.signal.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evmevex.varsity.android.signal.Signal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class SignalingHashMapTest
{
    private final SignalingHashMap<String, String> _map = new SignalingHashMap<String, String>();
    private final List<String> _events = new ArrayList<String>();

    @Before
    public void listen()
    {
        _map.getAddSignal().add(new Signal.Handler<List<String>>()
        {
            @Override
            public void onDispatch(List<String> values)
            {
                _events.add("add" + values);
            }
        });
        _map.getRemoveSignal().add(new Signal.Handler<List<String>>()
        {
            @Override
            public void onDispatch(List<String> values)
            {
                _events.add("remove" + values);
            }
        });
    }

    @Test
    public void putSignalsNewAndReplacedValues()
    {
        _map.put("a", "A");
        _map.put("a", "A2");
        _map.put("a", "A2");
        _map.putAll(Map.of("b", "B"));

        // Traced: the first put adds A. Replacing it with A2 signals remove [A] and then add [A2].
        // Putting A2 again signals nothing. putAll signals add [B].
        assertEquals(List.of("add[A]", "remove[A]", "add[A2]", "add[B]"), _events);
    }

    @Test
    public void removeAndRemoveAllSignalTheValuesRemoved()
    {
        _map.put("a", "A");
        _map.put("b", "B");
        _map.put("c", "C");
        // The log is cleared so only the removals are compared.
        _events.clear();

        _map.remove("a");
        _map.remove("missing");
        // Missing keys produce nothing. removeAll signals once, with both removed values in one
        // list.
        _map.removeAll(List.of("b", "c", "missing"));

        assertEquals(2, _events.size());
        assertEquals("remove[A]", _events.get(0));
        // The order of B and C in that list follows the hash map's iteration, so either order is
        // accepted.
        assertTrue(_events.get(1).equals("remove[B, C]") || _events.get(1).equals("remove[C, B]"));
        assertTrue(_map.isEmpty());
    }

    @Test
    public void cloneIsACopyThatStaysPut()
    {
        _map.put("a", "A");
        Map<?, ?> copy = _map.clone();
        _map.remove("a");

        // The copy still holds a → A after the original's entry is removed.
        assertEquals(Map.of("a", "A"), copy);
    }
}
