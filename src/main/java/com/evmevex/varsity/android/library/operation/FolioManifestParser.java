package com.evmevex.varsity.android.library.operation;

import com.evmevex.varsity.android.foliomodel.SupportedOrientations;
import com.evmevex.varsity.android.model.vo.ArticleDescriptor;
import com.evmevex.varsity.android.model.vo.DownloadPriority;
import com.evmevex.varsity.android.model.vo.FolioDescriptor;
import com.evmevex.varsity.android.model.vo.SectionDescriptor;
import com.evmevex.varsity.android.utils.BaseXmlParser;
import com.evmevex.varsity.android.utils.Version;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a folio's manifest, {@code folio.xml} in the folder of the folio's server version on the
 * distribution server (beside the part archives {@code <article id>.zip}):
 * <pre>
 * &lt;folio&gt;
 *     &lt;id&gt;sample-issue-1&lt;/id&gt;
 *     &lt;version&gt;1&lt;/version&gt;                      the folio's server version
 *     &lt;formatVersion&gt;1.7&lt;/formatVersion&gt;        at least MainApplication.MINIMUM_PARSEABLE_FORMAT_VERSION
 *     &lt;sections&gt;
 *         &lt;section&gt;&lt;name&gt;main&lt;/name&gt;&lt;version&gt;1&lt;/version&gt;&lt;/section&gt;
 *     &lt;/sections&gt;
 *     &lt;articles&gt;
 *         &lt;article&gt;
 *             &lt;id&gt;cover&lt;/id&gt;                  unique in the folio; names the archive cover.zip
 *             &lt;index&gt;0&lt;/index&gt;
 *             &lt;section&gt;main&lt;/section&gt;
 *             &lt;version&gt;1&lt;/version&gt;               the part's server version
 *             &lt;downloadPriority&gt;high&lt;/downloadPriority&gt;   low, medium or high
 *             &lt;downloadSize&gt;1234&lt;/downloadSize&gt;     bytes of the archive
 *             &lt;uncompressedSize&gt;2345&lt;/uncompressedSize&gt;   bytes of its files, 0 when not known
 *             &lt;md5&gt;…&lt;/md5&gt;                       of the archive, in hexadecimal
 *             &lt;title&gt;…&lt;/title&gt; &lt;description&gt;…&lt;/description&gt; &lt;author&gt;…&lt;/author&gt; &lt;kicker&gt;…&lt;/kicker&gt;
 *             &lt;orientations&gt;both&lt;/orientations&gt;     portrait, landscape or both
 *             &lt;lastUpdated&gt;2025-03-01T09:00:00Z&lt;/lastUpdated&gt;
 *             &lt;hasPhoto&gt;, &lt;hasVideo&gt;, &lt;hasAudio&gt;, &lt;hasSlideshow&gt;, &lt;isAdvertisement&gt;,
 *             &lt;hideFromToc&gt;, &lt;isTrustedContent&gt;: true or false
 *         &lt;/article&gt;
 *     &lt;/articles&gt;
 * &lt;/folio&gt;
 * </pre>
 * Every article is in a listed section. A manifest without {@code sections} has one section,
 * named "default", at the folio's version, and its articles need no {@code section}. A section's
 * version goes up whenever one of its articles changes, so an update knows which sections to bring
 * in. Unknown elements are skipped.
 */
class FolioManifestParser extends BaseXmlParser
{
    /**
     * Name of the one section a manifest without sections gets; an article without a section
     * element falls into a section of this name.
     */
    static final String DEFAULT_SECTION = "default";

    /**
     * @throws IllegalArgumentException for a value it cannot read or an article in no listed section
     */
    static FolioDescriptor parse(InputStream stream) throws XmlPullParserException, IOException, ParseException
    {
        XmlPullParser parser = createParser(stream);
        // Skips the prolog and whitespace to the root; a root other than folio fails with
        // XmlPullParserException.
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "folio");
        FolioDescriptor descriptor = new FolioDescriptor();
        // Each pass reads one child of folio. nextTag returns END_TAG at the closing folio tag,
        // which ends the loop, and fails on text between elements.
        while (parser.nextTag() == XmlPullParser.START_TAG)
        {
            switch (parser.getName())
            {
                case "id": descriptor.id = readXmlText(parser); break;
                case "version": descriptor.serverVersion = readTextAsInt(parser); break;
                // Whitespace around the number is trimmed. A missing element leaves the field
                // unset here, and FolioParse rejects a null one.
                case "formatVersion": descriptor.formatVersion = Version.fromString(readXmlTextNoFail(parser).trim()); break;
                case "sections":
                    // Every child of sections must be a section, as readSection requires it; the
                    // loop ends at the closing sections tag.
                    while (parser.nextTag() == XmlPullParser.START_TAG)
                    {
                        descriptor.sectionDescriptors.add(readSection(parser));
                    }
                    break;
                case "articles":
                    // The same holds for articles: any other child fails the parse.
                    while (parser.nextTag() == XmlPullParser.START_TAG)
                    {
                        descriptor.articleDescriptors.add(readArticle(parser));
                    }
                    break;
                default: skipTag(parser); break;
            }
        }

        // Runs after the whole document is read, so the folio's version is known whatever the
        // order of the elements.
        if (descriptor.sectionDescriptors.isEmpty())
        {
            SectionDescriptor section = new SectionDescriptor();
            section.name = DEFAULT_SECTION;
            section.serverVersion = descriptor.serverVersion;
            descriptor.sectionDescriptors.add(section);
        }
        // Section names for the membership test; duplicate names collapse into one.
        Set<String> sections = new HashSet<>();
        for (SectionDescriptor section : descriptor.sectionDescriptors)
        {
            sections.add(section.name);
        }
        for (ArticleDescriptor article : descriptor.articleDescriptors)
        {
            // This also applies when a listed section is named default. With listed sections but
            // none of that name, an article without a section keeps none and is checked below.
            if (article.section == null && sections.contains(DEFAULT_SECTION))
            {
                article.section = DEFAULT_SECTION;
            }
            // The IllegalArgumentException reaches FolioParse, which reports it as PARSE_ERROR.
            if (article.id == null || !sections.contains(article.section))
            {
                throw new IllegalArgumentException("Article " + article.id + " has no id or is in no listed section");
            }
        }
        return descriptor;
    }

    private static SectionDescriptor readSection(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        parser.require(XmlPullParser.START_TAG, null, "section");
        SectionDescriptor descriptor = new SectionDescriptor();
        while (parser.nextTag() == XmlPullParser.START_TAG)
        {
            switch (parser.getName())
            {
                case "name": descriptor.name = readXmlText(parser); break;
                case "version": descriptor.serverVersion = readTextAsInt(parser); break;
                default: skipTag(parser); break;
            }
        }
        return descriptor;
    }

    private static ArticleDescriptor readArticle(XmlPullParser parser) throws XmlPullParserException, IOException, ParseException
    {
        parser.require(XmlPullParser.START_TAG, null, "article");
        ArticleDescriptor descriptor = new ArticleDescriptor();
        while (parser.nextTag() == XmlPullParser.START_TAG)
        {
            switch (parser.getName())
            {
                case "id": descriptor.id = readXmlText(parser); break;
                case "index": descriptor.index = readTextAsInt(parser); break;
                case "section": descriptor.section = readXmlText(parser); break;
                case "version": descriptor.serverVersion = readTextAsInt(parser); break;
                case "downloadPriority":
                    String priority = readXmlText(parser);
                    // Trimmed before the lookup. A null from fromString fails the whole parse, not
                    // just this article.
                    descriptor.downloadPriority = DownloadPriority.fromString(priority != null ? priority.trim() : null);
                    if (descriptor.downloadPriority == null)
                    {
                        throw new IllegalArgumentException("Invalid download priority: " + priority);
                    }
                    break;
                case "downloadSize": descriptor.downloadSize = convertToLong(readXmlText(parser), 0); break;
                case "uncompressedSize": descriptor.uncompressedSize = convertToLong(readXmlText(parser), 0); break;
                case "md5": descriptor.md5 = readXmlText(parser); break;
                case "title": descriptor.title = readXmlText(parser); break;
                case "description": descriptor.description = readXmlText(parser); break;
                case "author": descriptor.author = readXmlText(parser); break;
                case "kicker": descriptor.kicker = readXmlText(parser); break;
                case "orientations": descriptor.orientations = readOrientations(parser); break;
                case "lastUpdated": descriptor.lastUpdated = readDate(parser); break;
                case "hasPhoto": descriptor.hasPhoto = readTextAsBoolean(parser); break;
                case "hasVideo": descriptor.hasVideo = readTextAsBoolean(parser); break;
                case "hasAudio": descriptor.hasAudio = readTextAsBoolean(parser); break;
                case "hasSlideshow": descriptor.hasSlideshow = readTextAsBoolean(parser); break;
                case "isAdvertisement": descriptor.isAdvertisement = readTextAsBoolean(parser); break;
                case "hideFromToc": descriptor.hideFromToc = readTextAsBoolean(parser); break;
                case "isTrustedContent": descriptor.isTrustedContent = readTextAsBoolean(parser); break;
                default: skipTag(parser); break;
            }
        }
        return descriptor;
    }

    /**
     * "portrait", "landscape" or "both", in any case.
     */
    static SupportedOrientations readOrientations(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        // Locale.US keeps upper-casing independent of the device's language; in Turkish, for
        // instance, the i of portrait would not become I. Any word but the three fails valueOf
        // with IllegalArgumentException.
        return SupportedOrientations.valueOf(readXmlTextNoFail(parser).trim().toUpperCase(Locale.US));
    }

    /**
     * BaseXmlParser's date format is shared and not thread safe.
     */
    private static Date readDate(XmlPullParser parser) throws XmlPullParserException, IOException, ParseException
    {
        // Read outside the lock, so the lock is held only while the date is parsed.
        String text = readXmlText(parser);
        // This guards the shared format only if every other user of it locks on
        // BaseXmlParser.class too.
        synchronized (BaseXmlParser.class)
        {
            return parseDateString(text);
        }
    }
}
