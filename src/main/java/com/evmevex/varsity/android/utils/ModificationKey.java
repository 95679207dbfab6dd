/*
 * Declares an empty public class with no fields or methods.
 */
package com.evmevex.varsity.android.utils;

public class ModificationKey
{
}
