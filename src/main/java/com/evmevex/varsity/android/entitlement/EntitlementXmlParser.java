/*
 * Turns the entitlement server's XML answers into plain values. parseFields flattens the root's
 * children into a name-to-text map. EntitlementService reads that map for the sign-in ticket,
 * token and user name, and for an error's code and message. parseEntitlements turns each child of
 * the root into an Entitlement.
 */
package com.evmevex.varsity.android.entitlement;

import com.evmevex.varsity.android.utils.BaseXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the entitlement server's answers.
 */
class EntitlementXmlParser extends BaseXmlParser
{
    /**
     * The text of each child of the root element by its name, as in
     * {@code <signIn><ticket>…</ticket><authToken>…</authToken><userName>…</userName></signIn>} or
     * {@code <error><code>…</code><message>…</message></error>}.
     */
    static Map<String, String> parseFields(InputStream stream) throws XmlPullParserException, IOException
    {
        XmlPullParser parser = createParser(stream);
        // Steps onto the root start tag without checking its name, so sign-in and error answers go
        // through the same code.
        parser.nextTag();
        Map<String, String> fields = new HashMap<String, String>();
        while (parser.nextTag() == XmlPullParser.START_TAG)
        {
            String name = parser.getName();
            // A repeated child name overwrites the earlier text. An empty root gives an empty map,
            // which signIn rejects as holding no ticket.
            fields.put(name, readXmlText(parser));
        }
        return fields;
    }

    /**
     * Reads {@code <entitlements><entitlement><productId/><type/><subscriberId/><subscriberType/></entitlement>…</entitlements>}.
     */
    static List<Entitlement> parseEntitlements(InputStream stream) throws XmlPullParserException, IOException
    {
        XmlPullParser parser = createParser(stream);
        parser.nextTag();
        List<Entitlement> entitlements = new ArrayList<Entitlement>();
        // Every child of the root is taken as an entitlement, whatever its name.
        while (parser.nextTag() == XmlPullParser.START_TAG)
        {
            Entitlement entitlement = new Entitlement();
            // Stops at the entitlement's end tag; unknown children are skipped, and absent ones
            // leave their field null.
            while (parser.nextTag() == XmlPullParser.START_TAG)
            {
                String name = parser.getName();
                if (name.equals("productId"))
                {
                    entitlement.productId = readXmlText(parser);
                }
                else if (name.equals("type"))
                {
                    entitlement.type = readXmlText(parser);
                }
                else if (name.equals("subscriberId"))
                {
                    entitlement.subscriberId = readXmlText(parser);
                }
                else if (name.equals("subscriberType"))
                {
                    entitlement.subscriberType = readXmlText(parser);
                }
                else
                {
                    skipTag(parser);
                }
            }
            // Added even when none of its fields was found. An answer with no entitlements gives
            // an empty list, which getEntitlements returns as "none entitled".
            entitlements.add(entitlement);
        }
        return entitlements;
    }
}
