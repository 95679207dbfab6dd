/*
 * Checks SignalImpl's dispatch order and handler lifetimes through one shared call log. Each
 * recorder appends its name followed by the dispatched value, so the log shows which handler heard
 * which dispatch and in what order.
 */
package com.evmevex.varsity.android.signal;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SignalFactoryTest
{
    private final List<String> _calls = new ArrayList<String>();

    private Signal.Handler<Integer> recorder(final String name)
    {
        return new Signal.Handler<Integer>()
        {
            @Override
            public void onDispatch(Integer value)
            {
                _calls.add(name + value);
            }
        };
    }

    @Test
    public void addOnceHandlerHearsOneDispatchOnly()
    {
        SignalFactory.SignalImpl<Integer> signal = new SignalFactory().createSignal();
        signal.add(recorder("always"));
        signal.addOnce(recorder("once"));

        signal.dispatch(1);
        signal.dispatch(2);

        // Handlers run in the order they were added. The once handler hears only 1, so the second
        // dispatch logs only always2.
        assertEquals(List.of("always1", "once1", "always2"), _calls);
    }

    @Test
    public void handlerRemovingItselfDuringDispatchLeavesTheOthers()
    {
        final SignalFactory.SignalImpl<Integer> signal = new SignalFactory().createSignal();
        signal.add(new Signal.Handler<Integer>()
        {
            @Override
            public void onDispatch(Integer value)
            {
                _calls.add("self" + value);
                // Removing itself during dispatch does not make the following handler miss that
                // same dispatch. other hears both values, while self hears only the first.
                signal.remove(this);
            }
        });
        signal.add(recorder("other"));

        signal.dispatch(1);
        signal.dispatch(2);

        assertEquals(List.of("self1", "other1", "other2"), _calls);
    }
}
