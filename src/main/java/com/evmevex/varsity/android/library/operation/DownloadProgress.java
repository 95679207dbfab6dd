package com.evmevex.varsity.android.library.operation;

/**
 * Byte counters of a download: the size of the whole content, the bytes received, the bytes asked
 * for and not received yet (pending), and the bytes of the content not on the device yet
 * (remaining). Immutable from outside: subclasses build updated copies through
 * {@link #override}.
 */
public class DownloadProgress
{
    /**
     * Not final, so override can write into a freshly built copy.
     */
    private long _totalContentBytes;
    private long _totalDownloadedBytes;
    private long _totalPendingBytes;
    private long _totalBytesRemaining;

    /**
     * Nothing received yet: all of the content remains.
     */
    public DownloadProgress(long totalContentBytes)
    {
        // Pending starts at 0. Nothing has been asked for yet.
        _totalContentBytes = totalContentBytes;
        _totalBytesRemaining = totalContentBytes;
    }

    public long getBytesDownloaded()
    {
        return _totalDownloadedBytes;
    }

    public long getTotalBytes()
    {
        return _totalContentBytes;
    }

    /**
     * Copies this object's counters into newProgress, taking each non-null argument instead.
     */
    protected void override(DownloadProgress newProgress, Long totalContentBytes, Long totalDownloadedBytes, Long totalPendingBytes,
            Long totalBytesRemaining)
    {
        // A null argument keeps this object's value, so callers pass only the counters that
        // change.
        newProgress._totalContentBytes = (totalContentBytes != null) ? totalContentBytes : _totalContentBytes;
        newProgress._totalDownloadedBytes = (totalDownloadedBytes != null) ? totalDownloadedBytes : _totalDownloadedBytes;
        newProgress._totalPendingBytes = (totalPendingBytes != null) ? totalPendingBytes : _totalPendingBytes;
        newProgress._totalBytesRemaining = (totalBytesRemaining != null) ? totalBytesRemaining : _totalBytesRemaining;
    }

    @Override
    public int hashCode()
    {
        // Each long is folded as high half XOR low half, the way Long.hashCode does, so all 64
        // bits count.
        int hash = (int) (_totalContentBytes ^ (_totalContentBytes >>> 32));
        hash = hash * 31 + (int) (_totalDownloadedBytes ^ (_totalDownloadedBytes >>> 32));
        hash = hash * 31 + (int) (_totalPendingBytes ^ (_totalPendingBytes >>> 32));
        return hash * 31 + (int) (_totalBytesRemaining ^ (_totalBytesRemaining >>> 32));
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof DownloadProgress))
        {
            return false;
        }
        DownloadProgress that = (DownloadProgress) obj;
        // All four counters take part, matching hashCode. Two snapshots with the same numbers are
        // equal.
        return _totalContentBytes == that._totalContentBytes && _totalDownloadedBytes == that._totalDownloadedBytes
                && _totalPendingBytes == that._totalPendingBytes && _totalBytesRemaining == that._totalBytesRemaining;
    }
}
