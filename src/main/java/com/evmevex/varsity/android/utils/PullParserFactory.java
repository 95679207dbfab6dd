/*
 * Holds one shared instance; each buildParser call gets a new XmlPullParserFactory from the
 * library and asks it for a new parser, so no parser or factory is reused between calls.
 */
package com.evmevex.varsity.android.utils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Builds the pull parsers that {@link BaseXmlParser} reads XML with.
 */
public class PullParserFactory
{
    private static final PullParserFactory INSTANCE = new PullParserFactory();

    public static PullParserFactory getInstance()
    {
        return INSTANCE;
    }

    public XmlPullParser buildParser() throws XmlPullParserException
    {
        // A parser-creation failure in the library surfaces here as XmlPullParserException.
        return XmlPullParserFactory.newInstance().newPullParser();
    }
}
