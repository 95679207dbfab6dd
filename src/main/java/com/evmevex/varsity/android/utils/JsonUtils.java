/*
 * Declares an injectable singleton with only an empty constructor.
 */
package com.evmevex.varsity.android.utils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class JsonUtils
{
    @Inject
    public JsonUtils()
    {

    }
}
