/*
 * Adds a pipeline stage and a requested-byte count to download progress and treats the result as a
 * value. Equality and hashing include both new fields, and updates produce a new object through
 * cloneForUpdate.
 */
package com.evmevex.varsity.android.library.operation;

public class FolioDownloadProgress extends DownloadProgress
{
	private State _state;
	private long _totalRequestedBytes;
	
	public FolioDownloadProgress(long totalContentBytes)
	{
		super(totalContentBytes);
		// A new progress starts at QUOTA_PENDING with nothing requested.
		this._state = State.QUOTA_PENDING;
		this._totalRequestedBytes = 0;
	}

	public State getState()
	{
		return this._state;
	}
	
	public long getTotalRequestedBytes()
	{
		return this._totalRequestedBytes;
	}
	
	@Override
	public int hashCode()
	{
		// The long is folded by XOR of its two halves: 5 stays 5, while 2^32 + 1 folds to 0.
		return ((super.hashCode() * 31 + (this._state == null ? 0 : this._state.hashCode())) * 31 + (int) (_totalRequestedBytes ^ (_totalRequestedBytes >>> 32)));
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (!super.equals(obj))
		{
			return false;
		}
		// Requires an exact class match, so a subclass instance never equals this one even when
		// all fields match.
		if (getClass() != obj.getClass())
		{
			return false;
		}
		FolioDownloadProgress that = (FolioDownloadProgress)obj;
		if (this._state != that._state)
		{
			return false;
		}
		if (this._totalRequestedBytes != that._totalRequestedBytes)
		{
			return false;
		}
		
		return true;
	}
	
	public FolioDownloadProgress cloneForUpdate(Long totalContentBytes, Long totalRequestedBytes, Long totalDownloadedBytes, Long totalPendingBytes, Long totalBytesRemaining, State state)
	{
		// A null argument keeps this object's value: passing only state DOWNLOADING copies every
		// byte count and changes just the stage.
		FolioDownloadProgress newProgress = new FolioDownloadProgress((totalContentBytes != null) ? totalContentBytes : this.getTotalBytes());
		
		super.override(newProgress, totalContentBytes, totalDownloadedBytes, totalPendingBytes, totalBytesRemaining);
		this.override(newProgress, totalRequestedBytes, state);
		
		return newProgress;
	}
	
	protected void override(FolioDownloadProgress newProgress, Long totalRequestedBytes, State state)
	{
		newProgress._totalRequestedBytes = (totalRequestedBytes != null) ? totalRequestedBytes : this._totalRequestedBytes;
		newProgress._state = (state == null) ? this._state : state;
	}
	
	public enum State
	{
		QUOTA_PENDING,
		QUOTA,
		ENTITLEMENT,
		METADATA,
		DOWNLOADING,
		NONCE,
		COMPLETED;
	}
}
