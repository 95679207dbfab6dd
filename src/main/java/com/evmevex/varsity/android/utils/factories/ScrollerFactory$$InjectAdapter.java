package com.evmevex.varsity.android.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@link dagger.internal.Binding} implementation to provide {@link ScrollerFactory}
 * instances to {@link Inject}-annotated sites.
 *
 */
public final class ScrollerFactory$$InjectAdapter extends Binding<ScrollerFactory> implements Provider<ScrollerFactory> {
	public ScrollerFactory$$InjectAdapter() {
		// Registers ScrollerFactory as a singleton under its provides and members keys.
		super("com.evmevex.varsity.android.utils.factories.ScrollerFactory", "members/com.evmevex.varsity.android.utils.factories.ScrollerFactory", true, ScrollerFactory.class);
	}
	
	@Override
	public ScrollerFactory get() {
		ScrollerFactory result = new ScrollerFactory();
		return result;
	}
}
