/*
 * Supplies static helpers that subclasses combine to read XML with a pull parser. createParser
 * builds a parser over a stream, and the read and skip helpers then advance it one element at a
 * time. The convert helpers turn the text they return into numbers, booleans and dates, using
 * defaults when the text is null. All date parsing goes through a single shared formatter.
 */
package com.evmevex.varsity.android.utils;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base class for XML parsers. Parsers are built through {@link com.evmevex.varsity.android.utils.PullParserFactory};
 * subclasses can use the static convenience parsing methods.
 */
public class BaseXmlParser {

    /**
     * Z in this pattern expects an offset such as +0100, so parse first rewrites the two other
     * forms: a trailing Z becomes GMT, and a colon before the final two digits is removed, turning
     * +01:00 into +0100.
     */
    private static final DateFormat _dateParser =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US) {
                @Override
                public Date parse(String string, ParsePosition position) {
                    if (string.endsWith("Z")) {
                        return super.parse(
                                string.substring(0, string.length() - 1) + "GMT",
                                position);
                    } else {
                        return super.parse(string.replaceFirst(":(?=[0-9]{2}$)", ""), position);
                    }
                }
            };

    protected static XmlPullParser createParser(InputStream xmlStream) throws XmlPullParserException {
        XmlPullParser parser = PullParserFactory.getInstance().buildParser();
        // With namespace processing off, prefixed names such as x:item are reported exactly as
        // written.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // A null encoding lets the parser detect the encoding from the stream itself.
        parser.setInput(xmlStream, null);
        return parser;
    }

    /**
     * Call this while the parser is on a start tag. When text follows, it is returned and nextTag
     * moves on to the closing tag. For an empty element, next already lands on the end tag, so the
     * result is null.
     */
    protected static String readXmlText(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        String result = null;
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    protected static String readXmlTextNoFail(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        String result = readXmlText(parser);
        if (result == null) {
            result = "";
        }
        return result;
    }

    /**
     * An empty element yields 0 through convertToInt, and non-numeric text throws
     * NumberFormatException.
     */
    protected static int readTextAsInt(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        return convertToInt(readXmlText(parser));
    }

    protected static boolean readTextAsBoolean(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        return convertToBoolean(readXmlText(parser));
    }

    protected static boolean readTextAsBoolean(XmlPullParser parser, boolean defaultVal)
            throws XmlPullParserException, IOException {
        return convertToBoolean(readXmlText(parser), defaultVal);
    }

    /**
     * Skips the current element, including all nested elements.
     */
    protected static void skipTag(XmlPullParser parser) throws XmlPullParserException, IOException {
        // This must be called on a START_TAG. For <a><b/></a> it goes start b (depth 2), end b
        // (1), end a (0), and it stops on the matching end tag.
        int eventType;
        int depth = 1;

        while (depth != 0) {
            eventType = parser.next();
            switch (eventType) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    public static long convertToLong(String propString, long propDefault) {
        long retVal = propDefault;
        if (propString != null) {
            retVal = Long.parseLong(propString);
        }
        return retVal;
    }

    public static int convertToInt(String propString, int propDefault) {
        int retVal = propDefault;
        if (propString != null) {
            retVal = Integer.parseInt(propString);
        }
        return retVal;
    }

    public static int convertToInt(String propString) {
        return convertToInt(propString, 0);
    }

    public static boolean convertToBoolean(String propString) {
        return convertToBoolean(propString, false);
    }

    /**
     * Only the exact lowercase string "true" gives true. "True" gives false rather than the
     * default, which applies only to null.
     */
    public static boolean convertToBoolean(String propString, boolean propDefault) {
        boolean retVal = propDefault;
        if (propString != null) {
            retVal = propString.equals("true");
        }
        return retVal;
    }

    /**
     * Null or empty input returns null. Any other string that does not match the pattern after
     * rewriting throws ParseException.
     */
    public static Date parseDateString(String dateString) throws ParseException {
        if (dateString == null || dateString.isEmpty()) {
            return null;
        } else {
            return _dateParser.parse(dateString);
        }
    }

}
