package com.evmevex.varsity.android.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@link dagger.internal.Binding} implementation to provide {@link StreamFactory}
 * instances to {@link Inject}-annotated sites.
 *
 */
public final class StreamFactory$$InjectAdapter extends Binding<StreamFactory> implements Provider<StreamFactory> {
	public StreamFactory$$InjectAdapter() {
		// Registers StreamFactory as a singleton under its provides and members keys.
		super("com.evmevex.varsity.android.utils.factories.StreamFactory", "members/com.evmevex.varsity.android.utils.factories.StreamFactory", true, StreamFactory.class);
	}
	
	@Override
	public StreamFactory get() {
		StreamFactory result = new StreamFactory();
		return result;
	}
}
