/*
 * Stand-in for the app store's billing service, which can't be had here. Its products come from the
 * app asset "store_products.properties". It takes no payment: purchase(...) completes nothing
 * (Response.ERROR) and getReceipts() lists no receipts, unless a test has called
 * setAnswersPaid(true); then a purchase completes and its receipt is listed.
 */
package com.evmevex.varsity.android.purchasing;

import android.app.Activity;
import android.content.Context;

import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PurchasingService
{
    public enum Response
    {
        SUCCESSFUL,
        ERROR
    }

    public static class PurchaseResponse
    {
        public Response response;

        /** The receipt of the completed purchase; null when none completed. */
        public Receipt receipt;
    }

    private static final String PRODUCTS_ASSET = "store_products.properties";

    private final Context _context;
    private Map<String, Product> _products = null;
    private final List<Receipt> _receipts = new ArrayList<Receipt>();
    private boolean _answersPaid = false;

    @Inject
    public PurchasingService(Context context)
    {
        _context = context;
    }

    /**
     * Runs the store's purchase of the product and returns when it has ended. Unless a test has
     * made the store answer paid, nothing is bought and the answer is ERROR; so is it for a
     * product the store does not have.
     *
     * @param payload extra data the store would keep with the purchase; unused here
     */
    public synchronized PurchaseResponse purchase(Activity activity, String productId, String payload)
    {
        PurchaseResponse purchaseResponse = new PurchaseResponse();
        purchaseResponse.response = Response.ERROR;
        Product product = getProductMap().get(productId);
        if (product == null || !_answersPaid)
        {
            DpsLog.i(DpsLogCategory.PURCHASING, "The store took no payment; %s not bought", productId);
            return purchaseResponse;
        }
        // A product already bought keeps its receipt.
        for (Receipt receipt : _receipts)
        {
            if (receipt.productId.equals(productId))
            {
                purchaseResponse.receipt = receipt;
            }
        }
        if (purchaseResponse.receipt == null)
        {
            purchaseResponse.receipt = new Receipt();
            purchaseResponse.receipt.type = product.type;
            purchaseResponse.receipt.productId = productId;
            _receipts.add(purchaseResponse.receipt);
        }
        purchaseResponse.response = Response.SUCCESSFUL;
        return purchaseResponse;
    }

    /**
     * The store's data of those of the products it has.
     */
    public synchronized List<Product> getProducts(List<String> productIds) throws InterruptedException
    {
        List<Product> products = new ArrayList<Product>();
        for (String productId : productIds)
        {
            if (getProductMap().containsKey(productId))
            {
                products.add(getProductMap().get(productId));
            }
        }
        return products;
    }

    /**
     * The receipts of the purchases that completed.
     */
    public synchronized List<Receipt> getReceipts() throws InterruptedException
    {
        return new ArrayList<Receipt>(_receipts);
    }

    /**
     * For tests only: makes the store take payment (true), so purchases complete, or refuse it
     * again (false).
     */
    public synchronized void setAnswersPaid(boolean answersPaid)
    {
        _answersPaid = answersPaid;
    }

    private Map<String, Product> getProductMap()
    {
        if (_products == null)
        {
            _products = new HashMap<String, Product>();
            Properties properties = new Properties();
            try
            {
                InputStream stream = _context.getAssets().open(PRODUCTS_ASSET);
                try
                {
                    properties.load(stream);
                }
                finally
                {
                    stream.close();
                }
            }
            catch (IOException e)
            {
                DpsLog.e(DpsLogCategory.PURCHASING, e, "The store has no products (%s)", PRODUCTS_ASSET);
            }
            for (String productId : properties.getProperty("products", "").split("\\s*,\\s*"))
            {
                if (!productId.isEmpty())
                {
                    Product product = new Product();
                    product.productId = productId;
                    product.type = Product.Type.valueOf(properties.getProperty(productId + ".type"));
                    product.price = properties.getProperty(productId + ".price");
                    product.description = properties.getProperty(productId + ".description");
                    _products.put(productId, product);
                }
            }
        }
        return _products;
    }
}
