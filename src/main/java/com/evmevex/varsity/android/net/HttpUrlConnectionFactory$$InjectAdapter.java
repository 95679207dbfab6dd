package com.evmevex.varsity.android.net;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code Binding<HttpUrlConnectionFactory>} implementation which uses Dagger's generated code.
 * Note that this is only a Binding. It isn't a MembersInjector because {@code HttpUrlConnectionFactory} doesn't
 * have any {@code @Inject} members or any members of its superclasses.
 */
public final class HttpUrlConnectionFactory$$InjectAdapter extends Binding<HttpUrlConnectionFactory> implements Provider<HttpUrlConnectionFactory> {

    public HttpUrlConnectionFactory$$InjectAdapter() {
        super("com.evmevex.varsity.android.net.HttpUrlConnectionFactory", "members/com.evmevex.varsity.android.net.HttpUrlConnectionFactory", true, HttpUrlConnectionFactory.class);
    }

    @Override
    public HttpUrlConnectionFactory get() {
        // No injected fields, so the constructor alone yields a ready instance.
        HttpUrlConnectionFactory result = new HttpUrlConnectionFactory();
        return result;
    }
}
