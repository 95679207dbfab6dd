/*
 * A state machine for background work, guarded by _stateLock: run moves INITIALIZED to ACTIVE,
 * calls the subclass's doWork and moves ACTIVE to COMPLETED, while pause, resume, cancel and
 * suspend change the state from other threads. Subclasses call checkForInterruption during doWork
 * to honour those requests; it throws, or blocks on this object's monitor until resume calls
 * notifyAll. postConstruct must run before start, because it creates the signals that setState and
 * triggerCompletion dispatch and registers with the operation manager.
 */
package com.evmevex.varsity.android.library.operation;

import com.j256.ormlite.field.DatabaseField;
import com.evmevex.varsity.android.ViewerExceptionCode;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.library.operation.exceptions.OperationException;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.model.Section;
import com.evmevex.varsity.android.persistence.PostConstruct;
import com.evmevex.varsity.android.signal.Signal;
import com.evmevex.varsity.android.signal.SignalFactory;
import com.evmevex.varsity.android.utils.ModificationKey;
import com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Base class for long-running, persistable tasks owned by a Folio or Section.
 * Supports pausing, resuming, cancelling and suspending, and reports progress,
 * state changes, completion and removal through signals.
 */
public class Operation<T> implements PostConstruct, Runnable
{
	/**
	 * Counted down once per run by triggerCompletion; a second countdown on the same latch raises
	 * DOUBLE_COMPLETION, so resume installs a fresh latch before restarting.
	 */
	private CountDownLatch  _latch         = new CountDownLatch(1);
	/**
	 * True from start or run until triggerCompletion clears it; resume treats false as no live run
	 * and starts a new one on the executor.
	 */
	protected AtomicBoolean _started       = new AtomicBoolean(false);
	private boolean         _hasPostConstructed = false;

	@DatabaseField(columnName = "id", id = true)
	private String _id = null;
	
	private Object         _stateLock = new Object();
	@DatabaseField(columnName = "state")
	private OperationState _state = OperationState.INITIALIZED;
	private Throwable      _throwable = null;
	protected T            _progress = null;

	@DatabaseField(columnName = "isCancelable")
	protected boolean   _isCancelable   = false;
	@DatabaseField(columnName = "isPausable")
	protected boolean   _isPausable     = false;
	@DatabaseField(columnName = "isDeterminate")
	protected boolean   _isDeterminate  = false;
	/**
	 * When false, a FAILED operation skips cleanUp and stays registered with its owner and the
	 * manager, so resume can restart it.
	 */
	@DatabaseField(columnName = "isFailureTerminal")
	protected boolean   _isFailureTerminal = true;
	
	@Inject OperationManager                 _operationManager;
	protected OperationOwner                 _owner;

	private SignalFactory.SignalImpl<Operation<T>> _progressSignal;
	private SignalFactory.SignalImpl<Operation<T>> _workDoneSignal;
	private SignalFactory.SignalImpl<Operation<T>> _stateChangeSignal;
	private SignalFactory.SignalImpl<Operation<T>> _removedSignal;

	@Inject SignalFactory                    _signalFactory;
	@Inject BackgroundExecutor               _executor;

	protected ModificationKey                _key = null;
	protected final Object                   _idLock                 = new Object();
	protected final Object                   _throwableLock          = new Object();
	protected final Object                   _progressLock           = new Object();
	protected final Object                   _isFailureTerminalLock  = new Object();
	
	@DatabaseField(columnName = "isStateChanging")
	private boolean _isStateChanging;

	/**
	 * Tries each DAO for the owner's kind in turn and returns the first row with this id; returns
	 * null with a warning when nothing matches, and null without a warning when the owner is
	 * neither a Folio nor a Section.
	 */
	public static Operation<?> getOperationById(OperationOwner owner,
			String id) throws SQLException
	{
		Operation<?> operation;
		if (owner instanceof Folio)
		{
			operation = FolioDownload.getDao().queryForId(id);
			if (operation != null)
				return operation;
			operation = FolioUpdate.getDao().queryForId(id);
			if (operation != null)
				return operation;
			operation = FolioArchive.getDao().queryForId(id);
			if (operation != null)
				return operation;
			DpsLog.w(DpsLogCategory.DATABASE,
					"Unable to load Operation associated with Folio [%s]", id);
		}
		else if (owner instanceof Section)
		{
			operation = SectionDownload.getDao().queryForId(id);
			if (operation != null)
				return operation;
			operation = SectionUpdate.getDao().queryForId(id);
			if (operation != null)
				return operation;
			DpsLog.w(DpsLogCategory.DATABASE,
					"Unable to load Operation associated with Section [%s]", id);
		}
		return null;
	}

	public Operation()
	{
	}

	protected Operation(boolean isStateChanging)
	{
		_isStateChanging = isStateChanging;
	}

	@Override
	public void postConstruct()
	{
		_hasPostConstructed = true;
		// _started is still false here, so an operation read back as ACTIVE has no thread running
		// it; marking it PAUSED lets resume restart it. _state is written directly because no
		// signals exist yet.
		if (isActive())
			_state = OperationState.PAUSED;

		_workDoneSignal         = _signalFactory.createSignal();
		_removedSignal          = _signalFactory.createSignal();
		_progressSignal         = _signalFactory.createSignal();
		_stateChangeSignal      = _signalFactory.createSignal();

		// Registered only after the four signals exist, so the manager never holds an operation
		// with null signals.
		_operationManager.registerOperation(this);
	}
	
	@Override
	public boolean shouldPostConstruct()
	{
		return !_hasPostConstructed;
	}

	public void setOwner(OperationOwner owner)
	{
		if (owner != null)
		{
			_owner = owner;
			_owner.registerOperation(this);
		}
	}

	public void start(Executor executor) throws DoubleStartException
	{
		// getAndSet makes the check and the mark one atomic step, so of two concurrent starts only
		// one reaches the executor.
		if (_started.getAndSet(true))
			throw new DoubleStartException("An Operation can't be started more than once");
		executor.execute(this);
	}

	@Override
	public void run()
	{
		Thread current = Thread.currentThread();
		String currentName = current.getName();
		current.setName(getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()));
		_started.set(true);
		try
		{
			// Fails when resume already set ACTIVE before restarting, and the check then passes
			// straight through; a state of PAUSED, set by pause before the run began, blocks here
			// until resume, while CANCELLED or SUSPENDED throw.
			if (!compareAndSetState(OperationState.INITIALIZED, OperationState.ACTIVE))
				checkForInterruption();
			doWork();
			// If the state moved during doWork, for example to PAUSED, checkForInterruption waits
			// for resume and the second attempt then completes; a cancel or suspend throws
			// instead.
			if (!compareAndSetState(OperationState.ACTIVE, OperationState.COMPLETED))
			{
				checkForInterruption();
				compareAndSetState(OperationState.ACTIVE, OperationState.COMPLETED);
			}
		}
		catch (SuspensionException sE)
		{
			// These handlers sit before the CancellationException one because both exception types
			// extend it.
			setState(OperationState.SUSPENDED);
		}
		catch (PausedException pE)
		{
			// The operation stays PAUSED; resume() starts it again.
		}
		catch (CancellationException caE)
		{
			setState(OperationState.CANCELLED);
		}
		catch (Throwable error)
		{
			// Any other error is kept for getThrowable and marks the operation FAILED; cleanUp
			// runs only when failure is terminal.
			DpsLog.e(DpsLogCategory.OPERATIONS, error);
			synchronized (_throwableLock)
			{
				_throwable = error;
			}
			setState(OperationState.FAILED);
			if (isFailureTerminal())
				cleanUp();
		}
		try
		{
			triggerCompletion(false);
		}
		catch (OperationException e)
		{
			DpsLog.e(DpsLogCategory.OPERATIONS, e);
		}
		current.setName(currentName);
	}

	protected void triggerCompletion(boolean force) throws OperationException
	{
		// Only a call that finds _started true counts down the latch and dispatches work-done,
		// clearing the flag so resume can restart. Removal follows when forced, when not FAILED,
		// or when failure is terminal; a non-terminal failure gets work-done but stays registered.
		if (_started.getAndSet(false))
		{
			if (_latch.getCount() == 0)
				throw new OperationException(ViewerExceptionCode.DOUBLE_COMPLETION, "triggerCompletion has already been called!");
			_latch.countDown();
			_workDoneSignal.dispatch(this);
		}
		if (force || getState() != OperationState.FAILED || isFailureTerminal())
		{
			_owner.operationComplete(this);
			_operationManager.operationComplete(this);
			_removedSignal.dispatch(this);
		}
	}
	
	protected void doWork() throws Throwable
	{
	}

	/**
	 * Synchronized because waitForResume calls wait, which needs this monitor. Not interrupted
	 * returns at once; CANCELLED cleans up and throws CancellationException; SUSPENDED throws
	 * SuspensionException; PAUSED throws PausedException when asked, otherwise blocks until
	 * resumed. PausedException is no InterruptedException, so the catch below lets it pass.
	 */
	protected synchronized void checkForInterruption(boolean throwPausedException)
			throws InterruptedException
	{
		if (wasInterrupted())
		{
			if (!isPaused())
			{
				if (isCancelled())
				{
					cleanUp();
					throw new CancellationException();
				}

				throw new SuspensionException();
			}
			try
			{
				if (throwPausedException)
					throw new PausedException();
				waitForResume();
			}
			catch (InterruptedException e)
			{
				// A cancel or suspend while blocked ends the wait with an InterruptedException,
				// mapped here to the matching exception.
				if (isCancelled())
				{
					cleanUp();
					throw new CancellationException();
				}
				if (isSuspended())
					throw new SuspensionException();
				throw e;
			}
		}
	}

	protected void checkForInterruption() throws InterruptedException
	{
		checkForInterruption(false);
	}

	protected boolean wasInterrupted()
	{
		synchronized(_stateLock)
		{
			return (_state == OperationState.PAUSED || _state == OperationState.CANCELLED
					|| _state == OperationState.SUSPENDED);
		}
	}

	protected void waitForResume() throws InterruptedException
	{
		// Loops because notifyAll also wakes it for cancel and suspend, which are turned into
		// InterruptedException inside the loop.
		while (getState() == OperationState.PAUSED)
		{
			wait();
			synchronized (_stateLock)
			{
				if (_state == OperationState.CANCELLED || _state == OperationState.SUSPENDED)
					throw new InterruptedException("Operation was halted via cancel or suspend");
			}
		}
	}	
	
	protected void updateProgress(T progress)
	{
		synchronized (_progressLock)
		{
			setProgress(progress);
			if (_progressSignal != null)
				_progressSignal.dispatch(this);
		}
	}
	
	protected void setProgress(T progress)
	{
		synchronized (_progressLock)
		{
			_progress = progress;
		}
	}

	protected void cleanUp()
	{
		
	}
	
	public boolean compareAndSetState(OperationState expectation, OperationState newState)
	{
		synchronized(_stateLock)
		{
			boolean changed = false;
			if (_state.equals(expectation))
			{
				setState(newState);
				changed = true;
			}
			return changed;
		}		
	}
	
	/**
	 * Returns true when already PAUSED or newly paused, and false when not pausable or in any
	 * state besides ACTIVE or INITIALIZED.
	 */
	public boolean pause()
	{
		boolean paused = true;
		synchronized (_stateLock)
		{
			if (!_state.equals(OperationState.PAUSED))
			{
				if (_isPausable && (_state.equals(OperationState.ACTIVE) ||
						_state.equals(OperationState.INITIALIZED)))
					setState(OperationState.PAUSED);
				else
					paused = false;
			}
		}
		return paused;
	}

	public boolean resume()
	{
		boolean wasPaused = true;
		// Takes this before _stateLock, the same order checkForInterruption uses when it reads the
		// state; notifyAll wakes a run blocked in waitForResume.
		synchronized(this)
		{
			synchronized (_stateLock)
			{
				if (_state.equals(OperationState.PAUSED))
				{
					setState(OperationState.ACTIVE);
					notifyAll();
				}
				else
					wasPaused = false;
			}
		}
		// With no live run, because it never started or a finished run cleared _started, state,
		// throwable and latch are reset and a new run is submitted; true is then returned even if
		// the state was not PAUSED.
		if (!_started.get())
		{
			try
			{
				setState(OperationState.ACTIVE);
				_throwable = null;
				_latch = new CountDownLatch(1);
				start(_executor);
				return true;
			}
			catch (DoubleStartException dSE)
			{
				DpsLog.w(DpsLogCategory.OPERATIONS, dSE, "Tried to start this operation [%s], " +
						"but it was already started.", this);
			}
		}

		return wasPaused;
	}
	
	public boolean cancel()
	{
		boolean cancelled = true;
		boolean wasFailed = false;
		boolean wasCancelled = false;

		if (_isCancelable)
		{
			synchronized (_stateLock)
			{
				wasFailed = _state == OperationState.FAILED;
				wasCancelled = _state == OperationState.CANCELLED;
				setState(OperationState.CANCELLED);
			}
			// With no live run, or after a failure, nothing else will notice the cancel, so
			// cleanup and a forced completion happen here; otherwise a running thread is woken and
			// sees CANCELLED at its next checkForInterruption. A repeated cancel only notifies.
			if ((!_started.get() || wasFailed) && !wasCancelled)
			{
				cleanUp();
				try
				{
					triggerCompletion(true);
				}
				catch (OperationException e)
				{
					DpsLog.e(DpsLogCategory.OPERATIONS, e);
				}
			}
			else
			{
				synchronized (this)
				{
					notifyAll();
				}
			}
		}
		else
			cancelled = false;
		
		return cancelled;
	}
	
	public boolean suspend()
	{
		// Always returns true; the running thread is woken to throw SuspensionException at its
		// next check, and the forced completion is posted to the executor instead of running on
		// the caller's thread.
		setState(OperationState.SUSPENDED);
		synchronized (this)
		{
			notifyAll();
		}
		_executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					triggerCompletion(true);
				}
				catch (OperationException e)
				{
					DpsLog.e(DpsLogCategory.OPERATIONS, e);
				}
			}
		});
		return true;
	}

	public String getId()
	{
		synchronized (_idLock)
		{
			return _id;			
		}
	}
	
	public void setId(String id)
	{
		synchronized (_idLock)
		{
			_id = id;
		}
	}
	
	public OperationOwner getOwner()
	{
		return _owner;
	}
	
	public OperationState getState()
	{
		synchronized(_stateLock)
		{
			return _state;
		}
	}
	
	protected OperationState setState(OperationState state)
	{
		// Returns the previous state; the signal fires only on a real change and is dispatched
		// while _stateLock is held.
		synchronized(_stateLock)
		{
			OperationState lastState = _state;
			if (!_state.equals(state))
			{
				_state = state;
				if (_stateChangeSignal != null)
					_stateChangeSignal.dispatch(this);
			}
			return lastState;
		}
	}
	
	public boolean isActive()
	{
		return this.getState() == OperationState.ACTIVE;
	}
	
	public boolean isCancelled()
	{
		return this.getState() == OperationState.CANCELLED;
	}
	
	public boolean isPaused()
	{
		return this.getState() == OperationState.PAUSED;
	}

	public boolean isSuspended()
	{
		return this.getState() == OperationState.SUSPENDED;
	}

	public boolean isDone()
	{
		// Relies on the declaration order of OperationState: COMPLETED and every constant declared
		// after it count as done.
		return this.getState().compareTo(OperationState.COMPLETED) >= 0;
	}
	
	public boolean isCancelable()
	{
		return _isCancelable;
	}
	
	public boolean isPausable()
	{
		return _isPausable;
	}
	
	public boolean isDeterminate()
	{
		return _isDeterminate;
	}

	public boolean isFailureTerminal()
	{
		synchronized (_isFailureTerminalLock)
		{
			return _isFailureTerminal;
		}
	}
	
	public T getProgress()
	{
		synchronized(_progressLock)
		{
			return _progress;
		}
	}

	public Throwable getThrowable()
	{
		synchronized(_throwableLock)
		{
			return _throwable;
		}
	}
	
	public boolean isStateChanging()
	{
		return _isStateChanging;
	}

	public Signal<Operation<T>> getWorkDoneSignal()
	{
		return _workDoneSignal;
	}
	
	public Signal<Operation<T>> getStateChangeSignal()
	{
		return _stateChangeSignal;
	}

	public Signal<Operation<T>> getRemovedSignal()
	{
		return _removedSignal;
	}

	public Signal<Operation<T>> getProgressSignal()
	{
		return _progressSignal;
	}

	public void provideKey(ModificationKey key)
	{
		_key = key;
	}

	public static class DoubleStartException extends Exception
	{
		private static final long serialVersionUID = 8758051277016709586L;
		
		public DoubleStartException(String message)
		{
			super(message);
		}
	}

	/**
	 * Extends CancellationException, so it is unchecked and leaves doWork without being declared;
	 * run catches it before the general CancellationException handler.
	 */
	public static class PausedException extends CancellationException
	{
		private static final long serialVersionUID = 1L;
	}

	public static class SuspensionException extends CancellationException
	{
		private static final long serialVersionUID = 1L;
	}
}
