/*
 * Stand-in for the publisher's content distribution server (see PublisherServer for the URL layout
 * and the data folder): the library list built from the folio entries of the data folder, one
 * product's folios, preview images, and each folio's files with Range support.
 */
package com.evmevex.varsity.stubs.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class DistributionHandler implements HttpHandler
{
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final File _dataFolder;
    private final EntitlementHandler _entitlement;

    DistributionHandler(File dataFolder, EntitlementHandler entitlement)
    {
        _dataFolder = dataFolder;
        _entitlement = entitlement;
    }

    /**
     * The library entries by folio id, in id order.
     */
    static Map<String, Element> readLibrary(File dataFolder) throws IOException
    {
        Map<String, Element> entries = new TreeMap<>();
        File[] files = new File(dataFolder, "library").listFiles();
        if (files != null)
        {
            for (File file : files)
            {
                if (file.getName().endsWith(".xml"))
                {
                    Element entry = PublisherServer.readXml(file);
                    entries.put(PublisherServer.text(entry, "id"), entry);
                }
            }
        }
        return entries;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            String path = exchange.getRequestURI().getPath().substring("/distribution/".length());
            Map<String, List<String>> parameters = PublisherServer.readParameters(exchange);
            if (!"GET".equals(exchange.getRequestMethod()))
            {
                PublisherServer.sendError(exchange, 405, "METHOD_NOT_ALLOWED", "Only GET is served here");
            }
            else if (path.equals("library"))
            {
                sendFolioList(exchange, parameters, null);
            }
            else if (path.equals("folios"))
            {
                String productId = PublisherServer.first(parameters, "productId");
                if (productId == null)
                {
                    PublisherServer.sendError(exchange, 400, "BAD_REQUEST", "productId is missing");
                }
                else
                {
                    sendFolioList(exchange, parameters, productId);
                }
            }
            else if (path.startsWith("previews/"))
            {
                sendFile(exchange, new File(_dataFolder, "previews"), path.substring("previews/".length()));
            }
            else if (path.startsWith("content/"))
            {
                sendFile(exchange, new File(_dataFolder, "folios"), path.substring("content/".length()));
            }
            else
            {
                PublisherServer.sendError(exchange, 404, "NOT_FOUND", "Nothing at " + path);
            }
        }
        finally
        {
            exchange.close();
        }
    }

    /**
     * The folio list, of every folio or of those with the product id. Each entry gets its
     * downloadSize (the size of its files) and, unless it gives one, lastUpdated (the time its
     * entry or files last changed). The Last-Modified time is the latest change of the library.
     */
    private void sendFolioList(HttpExchange exchange, Map<String, List<String>> parameters, String productId) throws IOException
    {
        String ticket = PublisherServer.first(parameters, "ticket");
        Document document = PublisherServer.newDocument("folioList");
        Element root = document.getDocumentElement();
        if (ticket != null && !_entitlement.isTicketKnown(ticket))
        {
            PublisherServer.append(root, "ticketExpired", "true");
            PublisherServer.sendXml(exchange, 200, document);
            return;
        }
        PublisherServer.append(root, "ticketExpired", "false");

        long libraryModified = new File(_dataFolder, "library").lastModified();
        for (Element entry : readLibrary(_dataFolder).values())
        {
            String id = PublisherServer.text(entry, "id");
            long[] sizeAndModified = new long[] { 0, new File(_dataFolder, "library/" + id + ".xml").lastModified() };
            measure(new File(_dataFolder, "folios/" + id), sizeAndModified);
            libraryModified = Math.max(libraryModified, sizeAndModified[1]);
            if (productId == null || productId.equals(PublisherServer.text(entry, "productId")))
            {
                Element folio = (Element) document.importNode(entry, true);
                PublisherServer.append(folio, "downloadSize", Long.toString(sizeAndModified[0]));
                if (PublisherServer.text(folio, "lastUpdated") == null)
                {
                    PublisherServer.append(folio, "lastUpdated", PublisherServer.isoDate(sizeAndModified[1]));
                }
                root.appendChild(folio);
            }
        }

        String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
        if (since != null)
        {
            try
            {
                if (libraryModified / 1000 <= ZonedDateTime.parse(since, PublisherServer.HTTP_DATE).toEpochSecond())
                {
                    PublisherServer.sendEmpty(exchange, 304);
                    return;
                }
            }
            catch (DateTimeParseException e)
            {
                // An unreadable date asks for the whole list.
            }
        }
        exchange.getResponseHeaders().set("Last-Modified", PublisherServer.HTTP_DATE.format(Instant.ofEpochMilli(libraryModified)));
        PublisherServer.sendXml(exchange, 200, document);
    }

    /**
     * Adds the sizes of the files under the folder to [0] and raises [1] to their latest change.
     */
    private static void measure(File folder, long[] sizeAndModified)
    {
        File[] files = folder.listFiles();
        if (files == null)
        {
            return;
        }
        sizeAndModified[1] = Math.max(sizeAndModified[1], folder.lastModified());
        for (File file : files)
        {
            if (file.isDirectory())
            {
                measure(file, sizeAndModified);
            }
            else
            {
                sizeAndModified[0] += file.length();
                sizeAndModified[1] = Math.max(sizeAndModified[1], file.lastModified());
            }
        }
    }

    /**
     * Sends a file below the root, all of it or, for "Range: bytes=N-" or "bytes=N-M", that part
     * with 206 (416 when N is past the end). Paths leading out of the root are not found.
     */
    private static void sendFile(HttpExchange exchange, File root, String relativePath) throws IOException
    {
        File file = new File(root, relativePath).getCanonicalFile();
        if (!file.getPath().startsWith(root.getCanonicalPath() + File.separator) || !file.isFile())
        {
            PublisherServer.sendError(exchange, 404, "NOT_FOUND", "No file " + relativePath);
            return;
        }
        long length = file.length();
        long start = 0;
        long end = length - 1;
        int status = 200;
        Headers headers = exchange.getResponseHeaders();
        headers.set("Accept-Ranges", "bytes");
        headers.set("Last-Modified", PublisherServer.HTTP_DATE.format(Instant.ofEpochMilli(file.lastModified())));
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher matcher = range == null ? null : RANGE.matcher(range.trim());
        if (matcher != null && matcher.matches())
        {
            start = Long.parseLong(matcher.group(1));
            if (!matcher.group(2).isEmpty())
            {
                end = Math.min(end, Long.parseLong(matcher.group(2)));
            }
            if (start >= length || start > end)
            {
                headers.set("Content-Range", "bytes */" + length);
                PublisherServer.sendEmpty(exchange, 416);
                return;
            }
            status = 206;
            headers.set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        String name = file.getName();
        headers.set("Content-Type", name.endsWith(".png") ? "image/png" : name.endsWith(".xml") ? "application/xml"
                : name.endsWith(".pdf") ? "application/pdf" : "application/octet-stream");
        long count = end - start + 1;
        exchange.sendResponseHeaders(status, count == 0 ? -1 : count);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody())
        {
            in.seek(start);
            byte[] buffer = new byte[8192];
            while (count > 0)
            {
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, count));
                if (read < 0)
                {
                    break;
                }
                out.write(buffer, 0, read);
                count -= read;
            }
        }
    }
}
