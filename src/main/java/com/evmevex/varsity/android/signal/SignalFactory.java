package com.evmevex.varsity.android.signal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class SignalFactory
{
    @Inject
    public SignalFactory()
    {
    }

    public <T> SignalImpl<T> createSignal()
    {
        return new SignalImpl<T>();
    }

    /**
     * A signal that its owner dispatches. A handler may add or remove handlers, itself included,
     * while a dispatch runs; the dispatch goes on with the handlers it started with.
     */
    public static class SignalImpl<T> implements Signal<T>
    {
        /** Each handler, and whether it is kept for one dispatch only. */
        private final Map<Handler<T>, Boolean> _handlers = new LinkedHashMap<Handler<T>, Boolean>();

        @Override
        public synchronized void add(Handler<T> handler)
        {
            // Re-adding keeps the handler's first position in the call order; add after addOnce
            // makes the handler permanent.
            _handlers.put(handler, false);
        }

        @Override
        public synchronized void addOnce(Handler<T> handler)
        {
            _handlers.put(handler, true);
        }

        @Override
        public synchronized void remove(Handler<T> handler)
        {
            _handlers.remove(handler);
        }

        public void dispatch(T value)
        {
            List<Handler<T>> handlers;
            synchronized (this)
            {
                // A snapshot taken under the lock lets handlers run unlocked and change the
                // handlers without disturbing this dispatch.
                handlers = new ArrayList<Handler<T>>(_handlers.keySet());
                for (Iterator<Boolean> iterator = _handlers.values().iterator(); iterator.hasNext();)
                {
                    // Handlers kept for one dispatch are dropped before any handler runs, so each
                    // runs at most once, even if a handler dispatches again.
                    if (iterator.next())
                    {
                        iterator.remove();
                    }
                }
            }
            // A handler that throws stops the rest of this dispatch.
            for (Handler<T> handler : handlers)
            {
                handler.onDispatch(value);
            }
        }
    }
}
