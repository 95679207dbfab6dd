package com.evmevex.varsity.android.utils;

import java.io.Serializable;

/**
 * A dotted version number such as 31.3.0 or 1.7. Versions with a different number of parts
 * compare and equal each other with a missing part counting as 0.
 */
public class Version implements Comparable<Version>, Serializable
{
    private static final long serialVersionUID = 1L;

    private final int[] _parts;

    public Version(int major, int minor)
    {
        this(new int[] { major, minor });
    }

    public Version(int major, int minor, int revision)
    {
        this(new int[] { major, minor, revision });
    }

    private Version(int[] parts)
    {
        _parts = parts;
    }

    /**
     * Parses the form that {@link #toString()} writes. A part that is not a number throws
     * NumberFormatException.
     */
    public static Version fromString(String version)
    {
        // split drops trailing empty strings, so "1.2." parses as 1.2, while "" and "1..2" throw.
        String[] strings = version.trim().split("\\.");
        int[] parts = new int[strings.length];
        for (int i = 0; i < strings.length; i++)
        {
            parts[i] = Integer.parseInt(strings[i]);
        }
        return new Version(parts);
    }

    private int part(int index)
    {
        return index < _parts.length ? _parts[index] : 0;
    }

    @Override
    public int compareTo(Version other)
    {
        // The loop runs to the longer length, so 1.7 sorts before 1.7.1 but equals 1.7.0.
        for (int i = 0; i < Math.max(_parts.length, other._parts.length); i++)
        {
            int difference = Integer.compare(part(i), other.part(i));
            if (difference != 0)
            {
                return difference;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof Version && compareTo((Version) other) == 0;
    }

    @Override
    public int hashCode()
    {
        int length = _parts.length;
        // Trailing zeros are dropped, keeping at least one part, so equal versions hash alike: 1.7
        // and 1.7.0 both give 31*1+7 = 38.
        while (length > 1 && _parts[length - 1] == 0)
        {
            length--;
        }
        int hash = 0;
        for (int i = 0; i < length; i++)
        {
            hash = 31 * hash + _parts[i];
        }
        return hash;
    }

    @Override
    public String toString()
    {
        return join(_parts.length);
    }

    /**
     * The short form, without trailing zero parts past the minor number: 31.3.0 gives "31.3".
     */
    public String toCompactString()
    {
        int length = _parts.length;
        // At least two parts stay: 1.0.0 gives "1.0".
        while (length > 2 && _parts[length - 1] == 0)
        {
            length--;
        }
        return join(length);
    }

    private String join(int length)
    {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++)
        {
            if (i > 0)
            {
                builder.append('.');
            }
            builder.append(_parts[i]);
        }
        return builder.toString();
    }
}
