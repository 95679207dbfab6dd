package com.evmevex.varsity.android.library.preview;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The priority of a preview request: why it is made, then the order in which its generator handed
 * it out. The smaller priority is served first: covers in view before the memory pre-cache, that
 * before the disk pre-cache, and for one reason the earlier request first.
 */
public class PreviewLoadPriority implements Comparable<PreviewLoadPriority>
{
    /**
     * Why a preview is requested, the most pressing first.
     */
    public enum LoadReason
    {
        /**
         * The order of the constants is the priority order, since compareTo uses it; reordering
         * them changes which requests are served first.
         */
        IN_VIEW,
        MEMORY_PRE_CACHE,
        DISK_PRE_CACHE
    }

    /**
     * Hands out the priorities of one reason, each after those handed out before it.
     */
    public static class PreviewLoadPriorityGenerator
    {
        private final LoadReason _reason;
        private final AtomicLong _nextOrder = new AtomicLong();

        public PreviewLoadPriorityGenerator(LoadReason reason)
        {
            _reason = reason;
        }

        public PreviewLoadPriority next()
        {
            // Starts at 0 and is atomic, so concurrent callers get distinct, rising orders. Two
            // generators of one reason each count from 0, so their orders interleave.
            return new PreviewLoadPriority(_reason, _nextOrder.getAndIncrement());
        }
    }

    private final LoadReason _reason;
    private final long _order;

    private PreviewLoadPriority(LoadReason reason, long order)
    {
        _reason = reason;
        _order = order;
    }

    @Override
    public int compareTo(PreviewLoadPriority other)
    {
        int result = _reason.compareTo(other._reason);
        // Long.compare avoids the overflow a subtraction cast to int could give.
        return result != 0 ? result : Long.compare(_order, other._order);
    }

    @Override
    public String toString()
    {
        return _reason + "#" + _order;
    }
}
