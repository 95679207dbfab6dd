package com.evmevex.varsity.android.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@link dagger.internal.Binding} implementation to provide {@link ViewFactory}
 * instances to {@link Inject}-annotated sites.
 *
 */
public final class ViewFactory$$InjectAdapter extends Binding<ViewFactory> implements Provider<ViewFactory> {
	public ViewFactory$$InjectAdapter() {
		// Registers ViewFactory as a singleton under its provides and members keys.
		super("com.evmevex.varsity.android.utils.factories.ViewFactory", "members/com.evmevex.varsity.android.utils.factories.ViewFactory", true, ViewFactory.class);
	}
	
	@Override
	public ViewFactory get() {
		// No constructor dependencies, so the adapter needs no attach step.
		ViewFactory result = new ViewFactory();
		return result;
	}
}
