package com.evmevex.varsity.android.utils.concurrent;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@link dagger.internal.Binding} implementation to provide {@link ThreadUtils} instances to {@link Inject}
 * -annotated sites.
 *
 */
public final class ThreadUtils$$InjectAdapter extends Binding<ThreadUtils> implements Provider<ThreadUtils> {
	public ThreadUtils$$InjectAdapter() {
		// The true flag marks ThreadUtils as singleton-scoped; both keys use its fully qualified
		// name.
		super("com.evmevex.varsity.android.utils.concurrent.ThreadUtils", "members/com.evmevex.varsity.android.utils.concurrent.ThreadUtils", true, ThreadUtils.class);
	}
	
	@Override
	public ThreadUtils get() {
		ThreadUtils result = new ThreadUtils();
		return result;
	}
}
