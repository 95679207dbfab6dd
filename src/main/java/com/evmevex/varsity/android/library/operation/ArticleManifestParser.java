package com.evmevex.varsity.android.library.operation;

import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;

import com.evmevex.varsity.android.foliomodel.Asset;
import com.evmevex.varsity.android.foliomodel.AudioOverlay;
import com.evmevex.varsity.android.foliomodel.ButtonOverlay;
import com.evmevex.varsity.android.foliomodel.Dimension;
import com.evmevex.varsity.android.foliomodel.GoToStateAction;
import com.evmevex.varsity.android.foliomodel.HtmlAsset;
import com.evmevex.varsity.android.foliomodel.HyperlinkOverlay;
import com.evmevex.varsity.android.foliomodel.ImageOverlay;
import com.evmevex.varsity.android.foliomodel.ImagePanOverlay;
import com.evmevex.varsity.android.foliomodel.ImageSequenceOverlay;
import com.evmevex.varsity.android.foliomodel.LayoutType;
import com.evmevex.varsity.android.foliomodel.MultiStateOverlay;
import com.evmevex.varsity.android.foliomodel.OnEventOverlayBinding;
import com.evmevex.varsity.android.foliomodel.OpenLinkAction;
import com.evmevex.varsity.android.foliomodel.Overlay;
import com.evmevex.varsity.android.foliomodel.PdfAsset;
import com.evmevex.varsity.android.foliomodel.RasterAsset;
import com.evmevex.varsity.android.foliomodel.ScrollableFrameOverlay;
import com.evmevex.varsity.android.foliomodel.TargetDimension;
import com.evmevex.varsity.android.foliomodel.Tile;
import com.evmevex.varsity.android.foliomodel.VideoOverlay;
import com.evmevex.varsity.android.foliomodel.WebviewOverlay;
import com.evmevex.varsity.android.model.vo.ArticleDescriptor;
import com.evmevex.varsity.android.utils.BaseXmlParser;
import com.evmevex.varsity.android.utils.UriUtils;
import com.evmevex.varsity.android.utils.Version;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads an article's manifest, {@code manifest.xml} at the top of the article's archive, into its
 * pages, one tile per page for each orientation the article has, and its overlays.
 * <pre>
 * &lt;article&gt;
 *     &lt;formatVersion&gt;1.7&lt;/formatVersion&gt;
 *     &lt;targetDimensions&gt;1024x768&lt;/targetDimensions&gt;
 *     &lt;orientations&gt;portrait&lt;/orientations&gt;       portrait, landscape or both
 *     &lt;enableZooming&gt;true&lt;/enableZooming&gt;
 *     &lt;alwaysDisplayOverlays&gt;false&lt;/alwaysDisplayOverlays&gt;
 *     &lt;portrait layout="vertical" smoothScrolling="false"&gt;    layout: vertical or horizontal
 *         &lt;tile&gt;
 *             &lt;content type="pdf" page="1" width="612" height="792"&gt;page.pdf&lt;/content&gt;
 *             &lt;thumbnail width="153" height="198"&gt;thumbnail.png&lt;/thumbnail&gt;
 *         &lt;/tile&gt;
 *     &lt;/portrait&gt;
 *     &lt;landscape …&gt;…&lt;/landscape&gt;
 *     &lt;overlays&gt;…&lt;/overlays&gt;
 * &lt;/article&gt;
 * </pre>
 * A tile's content is of type {@code raster} (an image), {@code pdf} (one page, 1-based, of a PDF
 * file; its size is the page's size in points) or {@code html}; its thumbnail, an image, is shown
 * while the content loads. File paths are relative to the article's
 * folder, sizes are in pixels unless said otherwise. Unknown elements are skipped.
 * <p>
 * {@code overlays} holds the article's overlays, one {@code overlay} element each, whose
 * {@code type} attribute says its kind and whose {@code id} attribute names it (an overlay of an
 * unknown type is skipped). Every overlay may have a {@code description} (its accessibility text)
 * and its {@code portraitBounds} and {@code landscapeBounds} (the rectangle it covers in each
 * orientation, in the article's coordinates; inside a slideshow's state, in the slideshow's frame).
 * An asset element is written as a tile's content is (its type is {@code raster} unless said);
 * a URL is an absolute URI ({@code http:}, {@code navto:}, {@code goto:}, {@code mailto:} …) or a
 * path in the article's folder (a hyperlink, web view, video or audio overlay must have its url);
 * delays and intervals are in seconds.
 * <pre>
 * &lt;overlays&gt;
 *     &lt;overlay type="image" id="photo"&gt;
 *         &lt;description&gt;The harbour at dawn&lt;/description&gt;
 *         &lt;portraitBounds x="40" y="100" width="300" height="200"/&gt;
 *         &lt;landscapeBounds x="40" y="60" width="300" height="200"/&gt;
 *         &lt;portraitAsset width="600" height="400"&gt;images/photo.png&lt;/portraitAsset&gt;
 *         &lt;landscapeAsset type="pdf" page="1" width="300" height="200"&gt;images/photo.pdf&lt;/landscapeAsset&gt;
 *         &lt;landscapePdfThumbnail width="150" height="100"&gt;images/photo.png&lt;/landscapePdfThumbnail&gt;
 *     &lt;/overlay&gt;
 *     &lt;overlay type="hyperlink" id="link"&gt;              bounds, and
 *         &lt;url&gt;http://example.com/&lt;/url&gt;
 *         &lt;requestNavigationConfirmation&gt;true&lt;/requestNavigationConfirmation&gt;
 *         &lt;upState&gt;images/up.png&lt;/upState&gt;            optional, as is downState
 *     &lt;/overlay&gt;
 *     &lt;overlay type="button" id="next"&gt;                bounds, and
 *         &lt;portraitNormalAsset width="80" height="40"&gt;images/next.png&lt;/portraitNormalAsset&gt;
 *                                     also portraitDownAsset, landscapeNormalAsset, landscapeDownAsset
 *         &lt;binding event="click"&gt;&lt;goToState overlay="slides" state="two"/&gt;&lt;/binding&gt;
 *         &lt;binding event="click"&gt;&lt;openLink url="navto://story" requestNavigationConfirmation="false"/&gt;&lt;/binding&gt;
 *     &lt;/overlay&gt;
 *     &lt;overlay type="slideshow" id="slides"&gt;            bounds, and
 *         &lt;autoStart&gt;true&lt;/autoStart&gt;  &lt;autoStartDelay&gt;1.5&lt;/autoStartDelay&gt;  &lt;interval&gt;2&lt;/interval&gt;
 *         &lt;loop&gt;true&lt;/loop&gt;  &lt;swipeEnabled&gt;true&lt;/swipeEnabled&gt;
 *         &lt;state id="one"&gt;&lt;overlay …&gt;…&lt;/overlay&gt;…&lt;/state&gt;        the overlays of each state
 *         &lt;state id="two"&gt;…&lt;/state&gt;
 *     &lt;/overlay&gt;
 *     &lt;overlay type="webview" id="web"&gt;                 bounds, and
 *         &lt;url&gt;web/index.html&lt;/url&gt;  &lt;autoStart&gt;…  &lt;autoStartDelay&gt;…
 *         &lt;userInteractionEnabled&gt;true&lt;/userInteractionEnabled&gt;     true unless set
 *     &lt;/overlay&gt;
 *     &lt;overlay type="video" id="film"&gt;                 bounds, url, autoStart, autoStartDelay
 *     &lt;overlay type="audio" id="song"&gt;                 bounds, url, autoStart, autoStartDelay, and
 *         &lt;playImage&gt;images/play.png&lt;/playImage&gt;  &lt;pauseImage&gt;images/pause.png&lt;/pauseImage&gt;
 *     &lt;overlay type="scrollableFrame" id="frame"&gt;       bounds, portraitAsset, landscapeAsset
 *     &lt;overlay type="imageSequence" id="spin"&gt;         bounds, autoStart, autoStartDelay, loop, and
 *         &lt;framesPerSecond&gt;12&lt;/framesPerSecond&gt;  &lt;frame&gt;spin/1.png&lt;/frame&gt;  &lt;frame&gt;spin/2.png&lt;/frame&gt; …
 *     &lt;overlay type="imagePan" id="map"&gt;               bounds, portraitAsset, landscapeAsset, and
 *         &lt;portraitInitialViewport x="0" y="0" width="400" height="300"/&gt;   also landscapeInitialViewport
 *         &lt;anchorPoint x="0.5" y="0.5"/&gt;               fractions of the frame
 * &lt;/overlays&gt;
 * </pre>
 */
class ArticleManifestParser extends BaseXmlParser
{
    /**
     * The article's pages and settings, with the assets' URIs pointing into the article's folder.
     *
     * @throws IllegalArgumentException for a value it cannot read or a tile without its content
     */
    static ArticleDescriptor parse(InputStream stream, File root) throws XmlPullParserException, IOException
    {
        XmlPullParser parser = createParser(stream);
        // The first tag must be article; require throws otherwise.
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "article");
        ArticleDescriptor descriptor = new ArticleDescriptor();
        descriptor.root = root;
        // The loop runs until the article's end tag. Each case must consume its whole element, or
        // the loop loses its place.
        while (parser.nextTag() == XmlPullParser.START_TAG)
        {
            switch (parser.getName())
            {
                case "id": descriptor.id = readXmlText(parser); break;
                case "formatVersion": descriptor.formatVersion = Version.fromString(readXmlTextNoFail(parser).trim()); break;
                case "targetDimensions": descriptor.targetDimensions = TargetDimension.fromString(readXmlTextNoFail(parser)); break;
                case "orientations": descriptor.orientations = FolioManifestParser.readOrientations(parser); break;
                case "enableZooming": descriptor.enableZooming = readTextAsBoolean(parser); break;
                case "alwaysDisplayOverlays": descriptor.alwaysDisplayOverlays = readTextAsBoolean(parser); break;
                case "portrait":
                    // The attributes are read before readTiles moves the parser past this start
                    // tag.
                    descriptor.portraitLayoutPolicy = readLayout(parser);
                    descriptor.isPortraitSmoothscrolling = readSmoothScrolling(parser);
                    descriptor.portraitTiles = readTiles(parser, root);
                    // The page count of an orientation is its number of tiles.
                    descriptor.portraitPages = descriptor.portraitTiles.size();
                    break;
                case "landscape":
                    descriptor.landscapeLayoutPolicy = readLayout(parser);
                    descriptor.isLandscapeSmoothscrolling = readSmoothScrolling(parser);
                    descriptor.landscapeTiles = readTiles(parser, root);
                    descriptor.landscapePages = descriptor.landscapeTiles.size();
                    break;
                case "overlays": descriptor.overlays = readOverlays(parser, root); break;
                default: skipTag(parser); break;
            }
        }
        return descriptor;
    }

    private static LayoutType readLayout(XmlPullParser parser)
    {
        String layout = parser.getAttributeValue(null, "layout");
        // Uppercasing in Locale.US turns "vertical" into VERTICAL whatever the device's locale. A
        // value LayoutType does not have makes valueOf throw.
        return layout != null ? LayoutType.valueOf(layout.trim().toUpperCase(Locale.US)) : null;
    }

    private static Boolean readSmoothScrolling(XmlPullParser parser)
    {
        String smoothScrolling = parser.getAttributeValue(null, "smoothScrolling");
        // An absent attribute gives null, not false.
        return smoothScrolling != null ? convertToBoolean(smoothScrolling.trim()) : null;
    }

    private static List<Tile> readTiles(XmlPullParser parser, File root) throws XmlPullParserException, IOException
    {
        List<Tile> tiles = new ArrayList<>();
        // Only tile elements may appear here; require throws for any other. The loop ends at the
        // orientation's end tag.
        while (parser.nextTag() == XmlPullParser.START_TAG)
        {
            parser.require(XmlPullParser.START_TAG, null, "tile");
            Asset content = null;
            Asset thumbnail = null;
            while (parser.nextTag() == XmlPullParser.START_TAG)
            {
                switch (parser.getName())
                {
                    // A content element without a type makes readAsset throw.
                    case "content": content = readAsset(parser, root, parser.getAttributeValue(null, "type")); break;
                    case "thumbnail": thumbnail = readAsset(parser, root, "raster"); break;
                    default: skipTag(parser); break;
                }
            }
            if (content == null)
            {
                // The tile number in the message is 1-based.
                throw new IllegalArgumentException("Tile " + (tiles.size() + 1) + " has no content");
            }
            tiles.add(new Tile(content, thumbnail));
        }
        return tiles;
    }

    /**
     * Reads an asset element: its type, size attributes and the file path it holds.
     */
    private static Asset readAsset(XmlPullParser parser, File root, String type) throws XmlPullParserException, IOException
    {
        // The size and page attributes are read before readXmlText moves past the start tag. A
        // missing width or height throws.
        Dimension size = new Dimension(readIntAttribute(parser, "width"), readIntAttribute(parser, "height"));
        String page = parser.getAttributeValue(null, "page");
        String path = readXmlText(parser);
        if (path == null || type == null)
        {
            throw new IllegalArgumentException("An asset has no file or no type");
        }
        // The path is trimmed and taken relative to the article's folder.
        Uri uri = Uri.fromFile(new File(root, path.trim()));
        // The type is matched lowercased in Locale.US, so "PDF" and " pdf " both work.
        switch (type.trim().toLowerCase(Locale.US))
        {
            case "raster": return new RasterAsset(uri, size);
            case "pdf": return new PdfAsset(uri, size, convertToInt(page, 1));
            case "html": return new HtmlAsset(uri, size);
            default: throw new IllegalArgumentException("Unknown asset type " + type);
        }
    }

    /**
     * Reads the overlay elements up to the end of the enclosing element.
     */
    private static List<Overlay> readOverlays(XmlPullParser parser, File root) throws XmlPullParserException, IOException
    {
        List<Overlay> overlays = new ArrayList<>();
        while (parser.nextTag() == XmlPullParser.START_TAG)
        {
            // Elements other than overlay are skipped with all their content.
            if (!"overlay".equals(parser.getName()))
            {
                skipTag(parser);
                continue;
            }
            Overlay overlay = readOverlay(parser, root);
            if (overlay != null)
            {
                overlays.add(overlay);
            }
        }
        return overlays;
    }

    /**
     * Reads an overlay element; null (and the element skipped) for a type it does not know.
     *
     * @throws IllegalArgumentException for a hyperlink, web view, video or audio overlay without
     *                                  its url
     */
    private static Overlay readOverlay(XmlPullParser parser, File root) throws XmlPullParserException, IOException
    {
        String type = parser.getAttributeValue(null, "type");
        String id = parser.getAttributeValue(null, "id");
        // A missing type or id throws, even when the type is one this parser does not know.
        if (type == null || id == null)
        {
            throw new IllegalArgumentException("An overlay has no type or no id");
        }
        Overlay overlay;
        // Overlay types are only trimmed and matched case-sensitively, unlike asset types.
        switch (type.trim())
        {
            case "image": overlay = new ImageOverlay(id); break;
            case "hyperlink": overlay = new HyperlinkOverlay(id); break;
            case "button": overlay = new ButtonOverlay(id); break;
            case "slideshow": overlay = new MultiStateOverlay(id); break;
            case "webview": overlay = new WebviewOverlay(id); break;
            case "video": overlay = new VideoOverlay(id); break;
            case "audio": overlay = new AudioOverlay(id); break;
            case "scrollableFrame": overlay = new ScrollableFrameOverlay(id); break;
            case "imageSequence": overlay = new ImageSequenceOverlay(id); break;
            case "imagePan": overlay = new ImagePanOverlay(id); break;
            default:
                // An unknown overlay is skipped with all its content, and readOverlays leaves it
                // out.
                skipTag(parser);
                return null;
        }
        while (parser.nextTag() == XmlPullParser.START_TAG)
        {
            switch (parser.getName())
            {
                case "description": overlay.contentDescriptionForAutomation = readXmlText(parser); break;
                case "portraitBounds": overlay.portraitBounds = readRect(parser); break;
                case "landscapeBounds": overlay.landscapeBounds = readRect(parser); break;
                default: readOverlayElement(parser, root, overlay); break;
            }
        }
        // Kinds without a URL get Uri.EMPTY, so only the four kinds with one can fail this check.
        Uri url = overlay instanceof HyperlinkOverlay ? ((HyperlinkOverlay) overlay).uri
                : overlay instanceof WebviewOverlay ? ((WebviewOverlay) overlay).uri
                : overlay instanceof VideoOverlay ? ((VideoOverlay) overlay).uri
                : overlay instanceof AudioOverlay ? ((AudioOverlay) overlay).uri
                : Uri.EMPTY;
        if (url == null)
        {
            throw new IllegalArgumentException("Overlay " + id + " has no url");
        }
        return overlay;
    }

    /**
     * Reads an element of an overlay of a given kind; one it does not know is skipped.
     */
    private static void readOverlayElement(XmlPullParser parser, File root, Overlay overlay) throws XmlPullParserException, IOException
    {
        String name = parser.getName();
        // Each handled element returns after consuming itself. Only names that match no case reach
        // the skipTag at the end, which must never run after a handled one.
        if (overlay instanceof ImageOverlay)
        {
            ImageOverlay image = (ImageOverlay) overlay;
            switch (name)
            {
                case "portraitAsset": image.portraitAsset = readOverlayAsset(parser, root); return;
                case "landscapeAsset": image.landscapeAsset = readOverlayAsset(parser, root); return;
                case "portraitPdfThumbnail": image.portraitPdfThumbnail = readAsset(parser, root, "raster"); return;
                case "landscapePdfThumbnail": image.landscapePdfThumbnail = readAsset(parser, root, "raster"); return;
            }
        }
        else if (overlay instanceof HyperlinkOverlay)
        {
            HyperlinkOverlay hyperlink = (HyperlinkOverlay) overlay;
            switch (name)
            {
                case "url": hyperlink.uri = readUri(parser, root); return;
                case "requestNavigationConfirmation": hyperlink.requestNavigationConfirmation = readTextAsBoolean(parser); return;
                case "upState": hyperlink.upStateAssetUri = readUri(parser, root); return;
                case "downState": hyperlink.downStateAssetUri = readUri(parser, root); return;
            }
        }
        else if (overlay instanceof ButtonOverlay)
        {
            ButtonOverlay button = (ButtonOverlay) overlay;
            switch (name)
            {
                case "portraitNormalAsset": button.portraitNormalAsset = readAsset(parser, root, "raster"); return;
                case "portraitDownAsset": button.portraitDownAsset = readAsset(parser, root, "raster"); return;
                case "landscapeNormalAsset": button.landscapeNormalAsset = readAsset(parser, root, "raster"); return;
                case "landscapeDownAsset": button.landscapeDownAsset = readAsset(parser, root, "raster"); return;
                case "binding":
                    OnEventOverlayBinding binding = readBinding(parser, root);
                    if (binding != null)
                    {
                        button.bindings.add(binding);
                    }
                    return;
            }
        }
        else if (overlay instanceof MultiStateOverlay)
        {
            MultiStateOverlay slideshow = (MultiStateOverlay) overlay;
            switch (name)
            {
                case "autoStart": slideshow.autoStart = readTextAsBoolean(parser); return;
                case "autoStartDelay": slideshow.autoStartDelay = readMillis(parser); return;
                case "interval": slideshow.interval = readMillis(parser); return;
                case "loop": slideshow.loop = readTextAsBoolean(parser); return;
                case "swipeEnabled": slideshow.swipeEnabled = readTextAsBoolean(parser); return;
                case "state":
                    // The state's id is read before readOverlays moves past this start tag.
                    MultiStateOverlay.State state = new MultiStateOverlay.State(parser.getAttributeValue(null, "id"));
                    if (state.id == null)
                    {
                        throw new IllegalArgumentException("A state of " + overlay.id + " has no id");
                    }
                    // A state's overlays are read by the same rules as the article's, unknown
                    // types included, up to the state's end tag.
                    state.overlays.addAll(readOverlays(parser, root));
                    slideshow.states.add(state);
                    return;
            }
        }
        else if (overlay instanceof WebviewOverlay)
        {
            WebviewOverlay web = (WebviewOverlay) overlay;
            switch (name)
            {
                case "url": web.uri = readUri(parser, root); return;
                case "autoStart": web.autoStart = readTextAsBoolean(parser); return;
                case "autoStartDelay": web.autoStartDelay = readMillis(parser); return;
                case "userInteractionEnabled": web.userInteractionEnabled = readTextAsBoolean(parser); return;
            }
        }
        else if (overlay instanceof VideoOverlay)
        {
            VideoOverlay video = (VideoOverlay) overlay;
            switch (name)
            {
                case "url": video.uri = readUri(parser, root); return;
                case "autoStart": video.autoStart = readTextAsBoolean(parser); return;
                case "autoStartDelay": video.autoStartDelay = readMillis(parser); return;
            }
        }
        else if (overlay instanceof AudioOverlay)
        {
            AudioOverlay audio = (AudioOverlay) overlay;
            switch (name)
            {
                case "url": audio.uri = readUri(parser, root); return;
                case "autoStart": audio.autoStart = readTextAsBoolean(parser); return;
                case "autoStartDelay": audio.autoStartDelay = readMillis(parser); return;
                case "playImage": audio.playImage = readUri(parser, root); return;
                case "pauseImage": audio.pauseImage = readUri(parser, root); return;
            }
        }
        else if (overlay instanceof ScrollableFrameOverlay)
        {
            ScrollableFrameOverlay frame = (ScrollableFrameOverlay) overlay;
            switch (name)
            {
                case "portraitAsset": frame.portraitAsset = readOverlayAsset(parser, root); return;
                case "landscapeAsset": frame.landscapeAsset = readOverlayAsset(parser, root); return;
            }
        }
        else if (overlay instanceof ImageSequenceOverlay)
        {
            ImageSequenceOverlay sequence = (ImageSequenceOverlay) overlay;
            switch (name)
            {
                case "frame": sequence.frames.add(readUri(parser, root)); return;
                case "framesPerSecond": sequence.framesPerSecond = readTextAsInt(parser); return;
                case "autoStart": sequence.autoStart = readTextAsBoolean(parser); return;
                case "autoStartDelay": sequence.autoStartDelay = readMillis(parser); return;
                case "loop": sequence.loop = readTextAsBoolean(parser); return;
            }
        }
        else if (overlay instanceof ImagePanOverlay)
        {
            ImagePanOverlay pan = (ImagePanOverlay) overlay;
            switch (name)
            {
                case "portraitAsset": pan.portraitAsset = readOverlayAsset(parser, root); return;
                case "landscapeAsset": pan.landscapeAsset = readOverlayAsset(parser, root); return;
                case "portraitInitialViewport": pan.portraitInitialViewport = readRect(parser); return;
                case "landscapeInitialViewport": pan.landscapeInitialViewport = readRect(parser); return;
                case "anchorPoint":
                    // Both fractions are required. skipTag then consumes the rest of the element.
                    pan.anchorPoint = new PointF(readFloatAttribute(parser, "x"), readFloatAttribute(parser, "y"));
                    skipTag(parser);
                    return;
            }
        }
        skipTag(parser);
    }

    /**
     * Reads a binding element and its action; null (and the element skipped) for an event or an
     * action it does not know.
     */
    private static OnEventOverlayBinding readBinding(XmlPullParser parser, File root) throws XmlPullParserException, IOException
    {
        String event = parser.getAttributeValue(null, "event");
        // Only click is known. For any other event, the children are still read so the parser
        // stays in place, and null is returned.
        OnEventOverlayBinding binding = "click".equals(event) ? new OnEventOverlayBinding(OnEventOverlayBinding.Type.CLICK) : null;
        while (parser.nextTag() == XmlPullParser.START_TAG)
        {
            // The attributes are read on each child before skipTag consumes it.
            String url = parser.getAttributeValue(null, "url");
            String overlayId = parser.getAttributeValue(null, "overlay");
            String stateId = parser.getAttributeValue(null, "state");
            if (binding != null && "openLink".equals(parser.getName()) && url != null)
            {
                binding.action = new OpenLinkAction(toUri(url, root), convertToBoolean(parser.getAttributeValue(null, "requestNavigationConfirmation")));
            }
            else if (binding != null && "goToState".equals(parser.getName()) && overlayId != null && stateId != null)
            {
                binding.action = new GoToStateAction(overlayId, stateId);
            }
            // Every child is consumed, whether it gave an action or not.
            skipTag(parser);
        }
        // Of several usable actions, the last one wins. A binding without one is dropped.
        return binding != null && binding.action != null ? binding : null;
    }

    /**
     * An asset of an overlay: a raster image unless its type says otherwise.
     */
    private static Asset readOverlayAsset(XmlPullParser parser, File root) throws XmlPullParserException, IOException
    {
        String type = parser.getAttributeValue(null, "type");
        return readAsset(parser, root, type != null ? type : "raster");
    }

    /**
     * An element with the attributes x, y, width and height.
     */
    private static Rect readRect(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        int x = readIntAttribute(parser, "x");
        int y = readIntAttribute(parser, "y");
        // x="40" y="100" width="300" height="200" gives the Rect from (40, 100) to (340, 300).
        Rect rect = new Rect(x, y, x + readIntAttribute(parser, "width"), y + readIntAttribute(parser, "height"));
        // The rest of the element, if any, is consumed.
        skipTag(parser);
        return rect;
    }

    private static float readFloatAttribute(XmlPullParser parser, String name)
    {
        String value = parser.getAttributeValue(null, name);
        if (value == null)
        {
            throw new IllegalArgumentException("An element " + parser.getName() + " has no " + name);
        }
        // A value that is no number throws NumberFormatException, which is an
        // IllegalArgumentException.
        return Float.parseFloat(value.trim());
    }

    /**
     * A number of seconds, as milliseconds.
     */
    private static int readMillis(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        // 1.5 seconds gives 1500 milliseconds, and 0.0004 rounds to 0. Text that is no number
        // throws NumberFormatException.
        return Math.round(Float.parseFloat(readXmlTextNoFail(parser).trim()) * 1000);
    }

    private static Uri readUri(XmlPullParser parser, File root) throws XmlPullParserException, IOException
    {
        String text = readXmlText(parser);
        if (text == null)
        {
            throw new IllegalArgumentException("An element has no URL");
        }
        return toUri(text, root);
    }

    /**
     * An absolute URI as it is, a path as the file in the article's folder.
     */
    private static Uri toUri(String text, File root)
    {
        String value = text.trim();
        return UriUtils.isUriValid(value) ? Uri.parse(value) : Uri.fromFile(new File(root, value));
    }

    private static int readIntAttribute(XmlPullParser parser, String name)
    {
        String value = parser.getAttributeValue(null, name);
        if (value == null)
        {
            throw new IllegalArgumentException("An element " + parser.getName() + " has no " + name);
        }
        // A non-integer such as "12.5" throws NumberFormatException, which is an
        // IllegalArgumentException.
        return Integer.parseInt(value.trim());
    }
}
