/*
 * Stand-in for the publisher's sign-in and entitlement server (see PublisherServer for the URL
 * layout and the data folder): signs in the accounts of accounts.xml and issues tickets, signs out,
 * answers entitlements per product (from the account's entitlements and the registered store
 * receipts), registers receipts and re-registers devices (a registered device's receipts count for
 * its account). Tickets, receipts and devices live in memory, so a restart expires every ticket.
 */
package com.evmevex.varsity.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class EntitlementHandler implements HttpHandler
{
    /** A registered store receipt. */
    private static class Receipt
    {
        String type;
        String productId;
        Instant endDate;
    }

    private final File _dataFolder;
    /** User name by the ticket issued at sign-in. */
    private final Map<String, String> _tickets = new ConcurrentHashMap<>();
    /** Receipts by owner: "user:" + user name when signed in, else "device:" + device id. */
    private final Map<String, List<Receipt>> _receipts = new HashMap<>();
    /** User name by registered device id. */
    private final Map<String, String> _devices = new ConcurrentHashMap<>();

    EntitlementHandler(File dataFolder)
    {
        _dataFolder = dataFolder;
    }

    boolean isTicketKnown(String ticket)
    {
        return _tickets.containsKey(ticket);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            String path = exchange.getRequestURI().getPath().substring("/entitlement/".length());
            Map<String, List<String>> parameters = PublisherServer.readParameters(exchange);
            String ticket = PublisherServer.first(parameters, "ticket");
            String user = ticket == null ? null : _tickets.get(ticket);
            String expectedMethod = path.equals("entitlements") ? "GET" : "POST";
            if (!Arrays.asList("signin", "signout", "entitlements", "receipts", "devices").contains(path))
            {
                PublisherServer.sendError(exchange, 404, "NOT_FOUND", "Nothing at " + path);
            }
            else if (!expectedMethod.equals(exchange.getRequestMethod()))
            {
                PublisherServer.sendError(exchange, 405, "METHOD_NOT_ALLOWED", path + " takes " + expectedMethod);
            }
            else if (path.equals("signin"))
            {
                signIn(exchange, parameters);
            }
            else if (path.equals("signout"))
            {
                if (ticket != null)
                {
                    _tickets.remove(ticket);
                }
                PublisherServer.sendEmpty(exchange, 204);
            }
            else if ((ticket != null || path.equals("devices")) && user == null)
            {
                PublisherServer.sendError(exchange, 401, "INVALID_TICKET", "The sign-in ticket has expired");
            }
            else if (path.equals("entitlements"))
            {
                sendEntitlements(exchange, parameters, user);
            }
            else if (path.equals("receipts"))
            {
                registerReceipt(exchange, parameters, user);
            }
            else
            {
                String deviceId = PublisherServer.first(parameters, "deviceId");
                if (deviceId == null)
                {
                    PublisherServer.sendError(exchange, 400, "BAD_REQUEST", "deviceId is missing");
                    return;
                }
                _devices.put(deviceId, user);
                PublisherServer.sendEmpty(exchange, 204);
            }
        }
        finally
        {
            exchange.close();
        }
    }

    private Element findAccount(String userName) throws IOException
    {
        Element accounts = PublisherServer.readXml(new File(_dataFolder, "accounts.xml"));
        NodeList list = accounts == null ? null : accounts.getElementsByTagName("account");
        for (int i = 0; list != null && i < list.getLength(); i++)
        {
            Element account = (Element) list.item(i);
            if (account.getAttribute("userName").equals(userName))
            {
                return account;
            }
        }
        return null;
    }

    /**
     * Issues a ticket and an auth token for an account of the data folder whose password matches.
     */
    private void signIn(HttpExchange exchange, Map<String, List<String>> parameters) throws IOException
    {
        String userName = PublisherServer.first(parameters, "userName");
        Element account = userName == null ? null : findAccount(userName);
        if (account == null || !account.getAttribute("password").equals(PublisherServer.first(parameters, "password")))
        {
            PublisherServer.sendError(exchange, 401, "INVALID_CREDENTIALS", "The user name or password is not correct.");
            return;
        }
        String ticket = UUID.randomUUID().toString();
        _tickets.put(ticket, userName);
        String deviceId = PublisherServer.first(parameters, "deviceId");
        if (deviceId != null)
        {
            _devices.put(deviceId, userName);
        }
        Document document = PublisherServer.newDocument("signIn");
        PublisherServer.append(document.getDocumentElement(), "ticket", ticket);
        PublisherServer.append(document.getDocumentElement(), "authToken", UUID.randomUUID().toString());
        PublisherServer.append(document.getDocumentElement(), "userName", userName);
        PublisherServer.sendXml(exchange, 200, document);
    }

    /**
     * One entitlement per requested product that the account lists, that a registered single
     * receipt bought, or, for a folio that is not free, that a running registered subscription
     * covers.
     */
    private void sendEntitlements(HttpExchange exchange, Map<String, List<String>> parameters, String user) throws IOException
    {
        Element account = user == null ? null : findAccount(user);
        List<Receipt> receipts = receiptsOf(user, PublisherServer.first(parameters, "deviceId"));
        Map<String, Boolean> freeByProduct = new HashMap<>();
        for (Element entry : DistributionHandler.readLibrary(_dataFolder).values())
        {
            freeByProduct.put(PublisherServer.text(entry, "productId"), "true".equals(PublisherServer.text(entry, "isFree")));
        }

        Document document = PublisherServer.newDocument("entitlements");
        List<String> productIds = parameters.containsKey("productId") ? parameters.get("productId") : new ArrayList<String>();
        for (String productId : new LinkedHashSet<>(productIds))
        {
            String type = null;
            if (account != null && hasEntitlement(account, productId))
            {
                type = "account";
            }
            for (Receipt receipt : receipts)
            {
                if (type == null && receipt.type.equals("SINGLE") && receipt.productId.equals(productId))
                {
                    type = "receipt";
                }
                else if (type == null && receipt.type.equals("SUBSCRIPTION") && Boolean.FALSE.equals(freeByProduct.get(productId))
                        && (receipt.endDate == null || receipt.endDate.isAfter(Instant.now())))
                {
                    type = "subscription";
                }
            }
            if (type != null)
            {
                Element entitlement = PublisherServer.append(document.getDocumentElement(), "entitlement", null);
                PublisherServer.append(entitlement, "productId", productId);
                PublisherServer.append(entitlement, "type", type);
                PublisherServer.append(entitlement, "subscriberId", type.equals("account") ? account.getAttribute("subscriberId") : "");
                PublisherServer.append(entitlement, "subscriberType", type.equals("account") ? account.getAttribute("subscriberType") : "");
            }
        }
        PublisherServer.sendXml(exchange, 200, document);
    }

    private static boolean hasEntitlement(Element account, String productId)
    {
        NodeList entitlements = account.getElementsByTagName("entitlement");
        for (int i = 0; i < entitlements.getLength(); i++)
        {
            if (((Element) entitlements.item(i)).getAttribute("productId").equals(productId))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The receipts registered for the device, for the signed-in user and for the devices
     * registered to that user (bought there before signing in).
     */
    private synchronized List<Receipt> receiptsOf(String user, String deviceId)
    {
        List<String> owners = new ArrayList<>();
        owners.add("device:" + deviceId);
        if (user != null)
        {
            owners.add("user:" + user);
            for (Map.Entry<String, String> device : _devices.entrySet())
            {
                owners.add(device.getValue().equals(user) ? "device:" + device.getKey() : "");
            }
        }
        List<Receipt> receipts = new ArrayList<>();
        for (String owner : new LinkedHashSet<>(owners))
        {
            if (_receipts.containsKey(owner))
            {
                receipts.addAll(_receipts.get(owner));
            }
        }
        return receipts;
    }

    /**
     * Checks a store receipt against the library and keeps it for the user, or the device when
     * nobody is signed in: a single-issue receipt must name a folio of the library (NOT_FOUND) with
     * the receipt's product (INVALID_PURCHASE) that is not free (PUBLICATION_CONFIGURATION); a
     * subscription receipt must name a product that is no folio's (INVALID_PURCHASE).
     */
    private void registerReceipt(HttpExchange exchange, Map<String, List<String>> parameters, String user) throws IOException
    {
        Receipt receipt = new Receipt();
        receipt.type = String.valueOf(PublisherServer.first(parameters, "type"));
        receipt.productId = PublisherServer.first(parameters, "productId");
        String deviceId = PublisherServer.first(parameters, "deviceId");
        Map<String, Element> library = DistributionHandler.readLibrary(_dataFolder);
        Element folio = library.get(String.valueOf(PublisherServer.first(parameters, "folioId")));
        boolean folioProduct = false;
        for (Element entry : library.values())
        {
            folioProduct |= PublisherServer.text(entry, "productId").equals(receipt.productId);
        }
        try
        {
            String endDate = PublisherServer.first(parameters, "endDate");
            receipt.endDate = endDate == null ? null : Instant.parse(endDate);
        }
        catch (DateTimeParseException e)
        {
            PublisherServer.sendError(exchange, 400, "BAD_REQUEST", "Bad endDate");
            return;
        }

        if (user == null && deviceId == null)
        {
            PublisherServer.sendError(exchange, 400, "BAD_REQUEST", "A ticket or a deviceId is needed");
        }
        else if (receipt.productId == null || !(receipt.type.equals("SINGLE") || receipt.type.equals("SUBSCRIPTION")))
        {
            PublisherServer.sendError(exchange, 400, "INVALID_PURCHASE", "The receipt names no product or no known type");
        }
        else if (receipt.type.equals("SINGLE") && folio == null)
        {
            PublisherServer.sendError(exchange, 404, "NOT_FOUND", "No such folio");
        }
        else if (receipt.type.equals("SINGLE") && !receipt.productId.equals(PublisherServer.text(folio, "productId")))
        {
            PublisherServer.sendError(exchange, 400, "INVALID_PURCHASE", "The receipt is for another product");
        }
        else if (receipt.type.equals("SINGLE") && "true".equals(PublisherServer.text(folio, "isFree")))
        {
            PublisherServer.sendError(exchange, 409, "PUBLICATION_CONFIGURATION", "The folio is free and is not sold");
        }
        else if (receipt.type.equals("SUBSCRIPTION") && folioProduct)
        {
            PublisherServer.sendError(exchange, 400, "INVALID_PURCHASE", "The product is a single folio, not a subscription");
        }
        else
        {
            String owner = user != null ? "user:" + user : "device:" + deviceId;
            synchronized (this)
            {
                if (!_receipts.containsKey(owner))
                {
                    _receipts.put(owner, new ArrayList<Receipt>());
                }
                _receipts.get(owner).add(receipt);
            }
            PublisherServer.sendEmpty(exchange, 204);
        }
    }
}
