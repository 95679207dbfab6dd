/*
 * Tracks whether every IContent in a list has reached at least a given ready state, and tells a
 * listener when the group becomes showable or stops being showable. Items are split into ready and
 * pending sets by comparing ready-state ordinals. Each item's lifecycle delegate calls onDispatch
 * when its state changes, which re-sorts that item and re-evaluates the group. The listener hears
 * onShowContent or onHideContent with the caller's key, only on transitions. setEnabled
 * unregisters the handler from every item and empties both sets while disabled.
 */
package com.evmevex.varsity.android.content;

import com.evmevex.varsity.android.content.delegates.IContentLifecycle;
import com.evmevex.varsity.android.content.overlays.IOverlayView;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.signal.Signal;
import com.evmevex.varsity.android.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContentReadyHandler implements Signal.Handler<IContent> {

	/**
	 * While enabled, these two sets split the tracked content between them. Both are empty while
	 * disabled.
	 */
	private final Set<IContent> _pendingContent = new HashSet<IContent>();
	private final Set<IContent> _readyContent = new HashSet<IContent>();
	private final List<IContent> _contentList;
	private final ContentReadyListener _listener;
	private final IContentLifecycle.ReadyState _readyState;
	private final int _readyStateOrdinal;
	private final Object _key;
	private boolean _enabled = true;
	/**
	 * Holds the last state reported to the listener, so the listener is notified only when that
	 * state changes.
	 */
	private boolean _contentShown = false;
	private final ThreadUtils _threadUtils;

	public interface ContentReadyListener {
		public void onShowContent (Object key);
		public void onHideContent (Object key);
	}


	public ContentReadyHandler (Object key, List<IContent> content, ContentReadyListener listener, IContentLifecycle.ReadyState state, ThreadUtils threadUtils) {
		_threadUtils = threadUtils;
		_key = key;
		_listener = listener;
		_contentList = content;
		_readyState = state;
		// An item counts as ready when its state's ordinal is at or above this one. ReadyState's
		// declaration order therefore has to run from least ready to most ready.
		_readyStateOrdinal = state.ordinal();

		for (IContent c : content) {
			if (c.getLifecycleDelegate().getReadyState().ordinal() >= _readyStateOrdinal) {
				_readyContent.add(c);
			} else {
				_pendingContent.add(c);
			}
			// With an empty list, pending stays empty, so onShowContent fires from the constructor
			// itself.
			c.getLifecycleDelegate().addReadyToDisplayHandler(this);
		}

		updateContentShown();
	}

	public void setEnabled (boolean enabled) {
		if (_enabled != enabled) {
			_enabled = enabled;

			for (IContent c : _contentList) {
				if (_enabled) {

					if (c.getLifecycleDelegate().getReadyState().ordinal() >= _readyStateOrdinal) {
						_readyContent.add(c);
						_pendingContent.remove(c);
					} else {
						_pendingContent.add(c);
						_readyContent.remove(c);
					}
					c.getLifecycleDelegate().addReadyToDisplayHandler(this);
				} else {
					c.getLifecycleDelegate().removeReadyToDisplayHandler(this);
					_pendingContent.clear();
					_readyContent.clear();
				}
			}

			// Disabling sends no notification, and _contentShown keeps its old value. After
			// re-enabling, the listener is notified only if the recomputed state differs from that
			// value.
			if (_enabled) {
				updateContentShown();
			}
		}
	}

	@Override
	public void onDispatch (final IContent data) {
		// Dispatches from other threads are reposted to the UI thread, so the sets and the
		// listener are touched only on the main thread.
		if (!_threadUtils.isMainThread()) {
			_threadUtils.runOnUiThread(new Runnable() {
				public void run() {
					onDispatch(data);
				}
			});
			return;
		}

		if (_enabled) {
			IContentLifecycle.ReadyState state = data.getLifecycleDelegate().getReadyState();
			if (state.ordinal() >= _readyStateOrdinal) {
				_readyContent.add(data);
				_pendingContent.remove(data);
			} else {
				_pendingContent.add(data);
				_readyContent.remove(data);
			}

			DpsLog.v(DpsLogCategory.FOLIO_VIEW, "ContentReadyHandler.onDispatch(key=%s) readyState=%s/%s, pendingCount=%d, readyCount=%d, %s %s",
					_key, state, _readyState, _pendingContent.size(), _readyContent.size(), data.getClass().getSimpleName(),
					data instanceof IOverlayView ? ((IOverlayView) data).getData().id : null);

			updateContentShown();
		}
	}

	/**
	 * For example, with three items of which one is pending, nothing is shown. When that item
	 * becomes ready, pending is empty and onShowContent fires once. If an item later drops below
	 * the threshold, onHideContent fires.
	 */
	private void updateContentShown() {
		if (_pendingContent.isEmpty()) {
			if (!_contentShown) {
				_contentShown = true;
				_listener.onShowContent(_key);
			}
		} else {
			if (_contentShown) {
				_contentShown = false;
				_listener.onHideContent(_key);
			}
		}
	}
}
