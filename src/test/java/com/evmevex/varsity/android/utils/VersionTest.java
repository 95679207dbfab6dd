/*
 * Checks Version ordering, equality and string forms. Parts are compared numerically one by one,
 * with missing parts taken as zero, and fromString and toString round-trip.
 */
package com.evmevex.varsity.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionTest
{
    @Test
    public void comparesPartByPartWithMissingPartsAsZero()
    {
        // 7 sorts below 10 because parts compare as numbers, not as text.
        assertTrue(new Version(1, 7).compareTo(new Version(1, 10)) < 0);
        assertTrue(new Version(31, 2, 9).compareTo(new Version(31, 3)) < 0);
        assertTrue(Version.fromString("1.0.1").compareTo(new Version(1, 0)) > 0);
        // 31.3 and 31.3.0 compare equal, are equal, and have the same hash code, so they behave as
        // one key in hashed collections.
        assertEquals(0, new Version(31, 3).compareTo(new Version(31, 3, 0)));
        assertEquals(new Version(31, 3), new Version(31, 3, 0));
        assertEquals(new Version(31, 3).hashCode(), new Version(31, 3, 0).hashCode());
    }

    @Test
    public void stringFormsRoundTrip()
    {
        Version version = new Version(31, 3, 0);
        assertEquals("31.3.0", version.toString());
        assertEquals(version, Version.fromString(version.toString()));
        // The compact form drops the trailing zero part, while fromString of 1.7 keeps exactly two
        // parts.
        assertEquals("31.3", version.toCompactString());
        assertEquals("1.7", Version.fromString("1.7").toString());
    }
}
