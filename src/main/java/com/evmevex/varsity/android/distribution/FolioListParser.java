/*
 * Walks the folio list with a pull parser, one child of the root at a time. A ticketExpired
 * element sets the response's expiry flag, each folio element becomes a FolioDescriptor filled
 * field by field, and anything else is skipped. Results are written straight into the
 * GetFoliosResponse that DistributionService passes in, which it returns only when no exception
 * escapes. Dates go through the shared date format under a class lock.
 */
package com.evmevex.varsity.android.distribution;

import com.evmevex.varsity.android.foliomodel.SupportedOrientations;
import com.evmevex.varsity.android.foliomodel.TargetDimension;
import com.evmevex.varsity.android.model.vo.FolioDescriptor;
import com.evmevex.varsity.android.utils.BaseXmlParser;
import com.evmevex.varsity.android.utils.Version;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the distribution server's folio list:
 * {@code <folioList><ticketExpired>false</ticketExpired><folio>…</folio>…</folioList>}, where each
 * folio element holds elements named after the {@link FolioDescriptor} fields (id, productId,
 * serverVersion, formatVersion, orientation, targetDimensions "1024x768", date, isFree, …).
 */
class FolioListParser extends BaseXmlParser
{
    /**
     * Fills the response's ticketIsExpired and descriptors.
     *
     * @throws IllegalArgumentException for a version, orientation or dimension it cannot read
     */
    static void parse(InputStream stream, DistributionService.GetFoliosResponse response)
            throws XmlPullParserException, IOException, ParseException
    {
        XmlPullParser parser = createParser(stream);
        // Moves onto the root start tag; its name is not checked, so any root element is accepted.
        parser.nextTag();
        // Set before the loop so a list with no folio elements yields an empty list rather than
        // null.
        response.descriptors = new ArrayList<FolioDescriptor>();
        // Each branch must consume its element through its end tag; the loop then stops at the
        // root's end tag, where nextTag returns END_TAG.
        while (parser.nextTag() == XmlPullParser.START_TAG)
        {
            if (parser.getName().equals("ticketExpired"))
            {
                response.ticketIsExpired = readTextAsBoolean(parser);
            }
            else if (parser.getName().equals("folio"))
            {
                // Descriptors keep document order; ticketExpired may come before or after them,
                // and a repeated one overwrites the earlier value.
                response.descriptors.add(readFolio(parser));
            }
            else
            {
                skipTag(parser);
            }
        }
    }

    private static FolioDescriptor readFolio(XmlPullParser parser) throws XmlPullParserException, IOException, ParseException
    {
        FolioDescriptor descriptor = new FolioDescriptor();
        // Stops at the folio's end tag. A field whose element is absent keeps FolioDescriptor's
        // default, and a repeated element overwrites the earlier value.
        while (parser.nextTag() == XmlPullParser.START_TAG)
        {
            switch (parser.getName())
            {
                case "id": descriptor.id = readXmlText(parser); break;
                case "productId": descriptor.productId = readXmlText(parser); break;
                case "issueId": descriptor.issueId = readXmlText(parser); break;
                case "serverVersion": descriptor.serverVersion = readTextAsInt(parser); break;
                case "formatVersion": descriptor.formatVersion = Version.fromString(readXmlTextNoFail(parser)); break;
                case "targetViewerVersion": descriptor.targetViewerVersion = Version.fromString(readXmlTextNoFail(parser)); break;
                case "orientation":
                    // Trimmed and upper-cased with Locale.US before the enum lookup, so "
                    // landscape " is looked up as "LANDSCAPE"; text with no matching constant
                    // makes valueOf throw IllegalArgumentException.
                    descriptor.orientation = SupportedOrientations.valueOf(readXmlTextNoFail(parser).trim().toUpperCase(Locale.US));
                    break;
                case "isRightBinding": descriptor.isRightBinding = readTextAsBoolean(parser); break;
                case "targetDimensions": descriptor.targetDimensions = TargetDimension.fromString(readXmlTextNoFail(parser)); break;
                case "date": descriptor.date = readDate(parser); break;
                case "lastUpdated": descriptor.lastUpdated = readDate(parser); break;
                case "coverDate": descriptor.coverDate = readDate(parser); break;
                case "magazineTitle": descriptor.magazineTitle = readXmlText(parser); break;
                case "folioNumber": descriptor.folioNumber = readXmlText(parser); break;
                case "issueTitle": descriptor.issueTitle = readXmlText(parser); break;
                case "description": descriptor.description = readXmlText(parser); break;
                case "subpath": descriptor.subpath = readXmlText(parser); break;
                case "filter": descriptor.filter = readXmlText(parser); break;
                case "isFree": descriptor.isFree = readTextAsBoolean(parser); break;
                case "hasSections": descriptor.hasSections = readTextAsBoolean(parser); break;
                case "portraitPreviewVersion": descriptor.portraitPreviewVersion = readTextAsInt(parser); break;
                case "landscapePreviewVersion": descriptor.landscapePreviewVersion = readTextAsInt(parser); break;
                // Unlike the int fields, downloadSize goes through convertToLong with 0 as its
                // second argument instead of a readTextAs helper.
                case "downloadSize": descriptor.downloadSize = convertToLong(readXmlText(parser), 0); break;
                // Unknown elements are skipped whole, so fields added to the list later do not
                // stop parsing.
                default: skipTag(parser); break;
            }
        }
        return descriptor;
    }

    /**
     * BaseXmlParser's date format is shared and not thread safe, and lists may be read on several
     * threads at once.
     */
    private static Date readDate(XmlPullParser parser) throws XmlPullParserException, IOException, ParseException
    {
        String text = readXmlText(parser);
        // The text is read outside the lock so only the date parse is serialized; other code using
        // that date format must lock BaseXmlParser.class too for this to hold.
        synchronized (BaseXmlParser.class)
        {
            return parseDateString(text);
        }
    }
}
