/*
 * Stand-in for the publisher's servers, which can't be had here: the content distribution server
 * and the sign-in/entitlement server that the app's DistributionService and EntitlementService
 * talk to. It serves a data folder, read afresh on every request:
 *
 *   accounts.xml                   the accounts sign-in accepts, with the products each is entitled to
 *   library/<folioId>.xml          one <folio> entry of the library list each
 *   previews/<folioId>/<portrait|landscape>.png
 *   folios/<folioId>/...           the folio's files (manifest, parts), served as they are
 *
 * URL layout (answers are XML unless they are files; parameters go in the query or a form body):
 *   GET  /distribution/library       [ticket] [accountId] [integratorId]  the library list; it has a
 *        Last-Modified header and answers 304 to an If-Modified-Since not older than that
 *   GET  /distribution/folios        productId [ticket]      the list of that product's folios
 *   GET  /distribution/previews/<folioId>/<portrait|landscape>.png
 *   GET  /distribution/content/<folioId>/<path>              a file; "Range: bytes=N-" (or N-M) gives 206
 *   POST /entitlement/signin         userName password [uid] [deviceId]
 *   POST /entitlement/signout        ticket
 *   GET  /entitlement/entitlements   productId (repeated) [ticket] [deviceId]
 *   POST /entitlement/receipts       type (SINGLE|SUBSCRIPTION) productId [folioId] [endDate] [ticket] [deviceId]
 *   POST /entitlement/devices        ticket deviceId          re-registers a device
 * A failure is a 4xx status with <error><code>CODE</code><message>text</message></error>. A ticket the
 * server did not issue (or has dropped at sign-out or restart) is expired: the lists answer
 * <ticketExpired>true</ticketExpired>, the entitlement requests fail with INVALID_TICKET.
 *
 * Run: PublisherServer <dataFolder> [port]  (port 0 or none: a free one); it prints the base URL.
 * From a test: PublisherServer server = PublisherServer.start(dataFolder, 0); server.getUrl(); server.stop().
 */
package com.evmevex.varsity.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class PublisherServer
{
    static final DateTimeFormatter HTTP_DATE = DateTimeFormatter.RFC_1123_DATE_TIME.withZone(ZoneOffset.UTC);

    private final HttpServer _server;
    private final ExecutorService _executor;

    private PublisherServer(HttpServer server, ExecutorService executor)
    {
        _server = server;
        _executor = executor;
    }

    /**
     * Starts serving the data folder on 127.0.0.1 at the given port, 0 for a free one.
     */
    public static PublisherServer start(File dataFolder, int port) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        EntitlementHandler entitlement = new EntitlementHandler(dataFolder);
        server.createContext("/entitlement/", entitlement);
        server.createContext("/distribution/", new DistributionHandler(dataFolder, entitlement));
        ExecutorService executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return new PublisherServer(server, executor);
    }

    public int getPort()
    {
        return _server.getAddress().getPort();
    }

    /**
     * The base URL, e.g. http://127.0.0.1:41234, to which the paths above are appended.
     */
    public String getUrl()
    {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop()
    {
        _server.stop(0);
        _executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException
    {
        if (args.length < 1)
        {
            System.err.println("Usage: PublisherServer <dataFolder> [port]");
            System.exit(2);
        }
        PublisherServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("PublisherServer serving " + args[0] + " at " + server.getUrl());
    }

    // ---- helpers shared by the handlers

    /**
     * The query parameters and, for a form POST, the body parameters, each name with all its values.
     */
    static Map<String, List<String>> readParameters(HttpExchange exchange) throws IOException
    {
        Map<String, List<String>> parameters = new HashMap<>();
        addParameters(parameters, exchange.getRequestURI().getRawQuery());
        InputStream body = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        body.transferTo(bytes);
        addParameters(parameters, bytes.toString(StandardCharsets.UTF_8));
        return parameters;
    }

    private static void addParameters(Map<String, List<String>> parameters, String encoded)
    {
        if (encoded == null || encoded.isEmpty())
        {
            return;
        }
        for (String pair : encoded.split("&"))
        {
            int equals = pair.indexOf('=');
            String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
            String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
            if (!parameters.containsKey(name))
            {
                parameters.put(name, new ArrayList<String>());
            }
            parameters.get(name).add(value);
        }
    }

    /**
     * The first value of the parameter, or null when it is missing or empty.
     */
    static String first(Map<String, List<String>> parameters, String name)
    {
        List<String> values = parameters.get(name);
        return values == null || values.get(0).isEmpty() ? null : values.get(0);
    }

    static Document newDocument(String rootName)
    {
        try
        {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            document.appendChild(document.createElement(rootName));
            return document;
        }
        catch (ParserConfigurationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The root element of an XML file of the data folder, or null when the file does not exist.
     */
    static Element readXml(File file) throws IOException
    {
        if (!file.isFile())
        {
            return null;
        }
        try
        {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        }
        catch (ParserConfigurationException | SAXException e)
        {
            throw new IOException("Bad XML in " + file, e);
        }
    }

    /**
     * The text of the first child element of that name, or null.
     */
    static String text(Element parent, String name)
    {
        NodeList children = parent.getElementsByTagName(name);
        return children.getLength() == 0 ? null : children.item(0).getTextContent().trim();
    }

    static Element append(Element parent, String name, String text)
    {
        Element child = parent.getOwnerDocument().createElement(name);
        if (text != null)
        {
            child.setTextContent(text);
        }
        parent.appendChild(child);
        return child;
    }

    static String isoDate(long millis)
    {
        return Instant.ofEpochSecond(millis / 1000).toString();
    }

    static void sendXml(HttpExchange exchange, int status, Document document) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try
        {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.transform(new DOMSource(document), new StreamResult(bytes));
        }
        catch (TransformerException e)
        {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.size());
        try (OutputStream out = exchange.getResponseBody())
        {
            bytes.writeTo(out);
        }
    }

    static void sendError(HttpExchange exchange, int status, String code, String message) throws IOException
    {
        Document document = newDocument("error");
        append(document.getDocumentElement(), "code", code);
        append(document.getDocumentElement(), "message", message);
        sendXml(exchange, status, document);
    }

    /**
     * A bodiless answer: 304 or a plain 200 "done".
     */
    static void sendEmpty(HttpExchange exchange, int status) throws IOException
    {
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }
}
