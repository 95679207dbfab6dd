package com.evmevex.varsity.android.signal;

/**
 * A list of handlers that are called, on the dispatching thread, with each value dispatched.
 */
public interface Signal<T>
{
    interface Handler<T>
    {
        void onDispatch(T value);
    }

    void add(Handler<T> handler);

    /**
     * Keeps the handler for the next dispatch only.
     */
    void addOnce(Handler<T> handler);

    /**
     * A dispatch that is already running still calls a handler removed during it.
     */
    void remove(Handler<T> handler);
}
