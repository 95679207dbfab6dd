/*
 * Checks BaseXmlParser's static helpers: ISO date parsing with a zone or offset, string-to-value
 * conversion with fallbacks, and reading or skipping elements with a pull parser built from a byte
 * stream.
 */
package com.evmevex.varsity.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;

public class BaseXmlParserTest
{
    @Test
    public void datesInUtcAndWithOffsetGiveTheSameInstant() throws Exception
    {
        Date utc = BaseXmlParser.parseDateString("2013-05-01T10:00:00Z");
        // This is the epoch milliseconds of 10:00 UTC that day. 12:00 at +02:00 is the same
        // instant, so both strings give equal Dates.
        assertEquals(1367402400000L, utc.getTime());
        assertEquals(utc, BaseXmlParser.parseDateString("2013-05-01T12:00:00+02:00"));
        // An empty string gives null rather than an exception.
        assertNull(BaseXmlParser.parseDateString(""));
    }

    @Test
    public void valuesFallBackOnlyWhenMissing()
    {
        // Upper-case TRUE reads as false and not as the fallback. The fallback is used only for
        // null.
        assertFalse(BaseXmlParser.convertToBoolean("TRUE", true));
        assertTrue(BaseXmlParser.convertToBoolean(null, true));
        assertEquals(7L, BaseXmlParser.convertToLong(null, 7L));
        assertEquals(42, BaseXmlParser.convertToInt("42"));
    }

    @Test
    public void readsElementTextAndSkipsNestedElements() throws Exception
    {
        String xml = "<folio><skip><deep>x</deep></skip><count>12</count><free>true</free><empty/></folio>";
        XmlPullParser parser = BaseXmlParser.createParser(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

        // The first nextTag reaches folio and the second reaches skip.
        parser.nextTag();
        parser.nextTag();
        assertEquals("skip", parser.getName());
        // skipTag steps over skip and everything nested in it, so the next nextTag lands on count.
        BaseXmlParser.skipTag(parser);
        parser.nextTag();
        assertEquals(12, BaseXmlParser.readTextAsInt(parser));
        parser.nextTag();
        assertTrue(BaseXmlParser.readTextAsBoolean(parser));
        parser.nextTag();
        // The self-closed empty element reads as an empty string.
        assertEquals("", BaseXmlParser.readXmlTextNoFail(parser));
    }
}
