/*
 * Keeps a map from id to each registered operation and assigns ids to operations registered
 * without one. A read-write lock guards the map and the pending id request. Ids come from a
 * FutureTask run on the background executor: the constructor starts the first task, and each time
 * an id is taken the next task starts, so an id is usually computed before it is needed.
 */
package com.evmevex.varsity.android.library.operation;

import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.signal.collection.SignalingHashMap;
import com.evmevex.varsity.android.signal.collection.SignalingMap;
import com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class OperationManager {
    private ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    private Lock _readLock = _lock.readLock();
    private Lock _writeLock = _lock.writeLock();
    private SignalingHashMap<String, Operation<?>> _currentOperations = new SignalingHashMap<String, Operation<?>>();
    private FutureTask<String> _uuidRequest = null;

    private Callable<String> _uuidCallable = new Callable<String>() {
        @Override
        public String call() throws Exception {
            return "Native-" + UUID.randomUUID();
        }
    };

    BackgroundExecutor _executor;

    @Inject
    public OperationManager(BackgroundExecutor executor) {
        _executor = executor;
        _uuidRequest = new FutureTask<String>(_uuidCallable);
        // The first id is started at construction, so the first registration finds it ready or
        // already in progress.
        _executor.execute(_uuidRequest);
    }

    public SignalingMap<String, Operation<?>> getCurrentOperations() {
        _readLock.lock();
        try {
            // Only reading the map reference is guarded by the lock; callers use the returned map
            // outside it.
            return _currentOperations;
        } finally {
            _readLock.unlock();
        }
    }

    void registerOperation(Operation<?> operation) {
        _writeLock.lock();
        try {
            // An id already set by the caller, for example through an OperationFactory id
            // overload, is kept. A null id triggers generation, and generation failures are
            // logged, not rethrown.
            if (operation.getId() == null) {
                try {
                    operation.setId(generateOperationId());
                } catch (InterruptedException e) {
                    DpsLog.e(DpsLogCategory.OPERATIONS, e,
                            "Unexpected InterruptionException when generating Operation ID");
                } catch (ExecutionException e) {
                    DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected ExecutionException when generating Operation ID");
                }
            }
            _currentOperations.put(operation.getId(), operation);
        } finally {
            _writeLock.unlock();
        }
    }

    void operationComplete(Operation<?> operation) {
        _writeLock.lock();
        try {
            _currentOperations.remove(operation.getId());
        } finally {
            _writeLock.unlock();
        }
    }

    /**
     * Returns the next operation ID with blocking. It kicks a request to create the next UUID in the background as
     * soon as it grabs one.
     *
     * @return the next operation ID
     * @throws InterruptedException
     * @throws ExecutionException
     */
    private String generateOperationId() throws InterruptedException, ExecutionException {
        // Callers reach this only from registerOperation while the write lock is held, which
        // serializes the replacement of _uuidRequest.
        try {
            // get blocks until the background task finishes. The finally block replaces the task
            // even when get throws, so a failed request is never read twice.
            return _uuidRequest.get();
        } finally {
            _uuidRequest = new FutureTask<String>(_uuidCallable);
            _executor.execute(_uuidRequest);
        }
    }
}
