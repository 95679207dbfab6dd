package com.evmevex.varsity.android.utils.concurrent;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@link dagger.internal.Binding} implementation to provide {@link BackgroundExecutor} instances to {@link Inject}
 * -annotated sites.
 *
 */
public final class BackgroundExecutor$$InjectAdapter extends Binding<BackgroundExecutor> implements Provider<BackgroundExecutor> {
	public BackgroundExecutor$$InjectAdapter() {
		// The first key is the provides key and the second the members-injection key; true marks
		// the binding as singleton-scoped.
		super("com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor", "members/com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor", true, BackgroundExecutor.class);
	}
	
	@Override
	public BackgroundExecutor get() {
		// The constructor takes no injected arguments, so the adapter builds the instance
		// directly.
		BackgroundExecutor result = new BackgroundExecutor();
		return result;
	}
}
