/*
 * Exercises the distribution, entitlement and purchasing clients against the publisher server that
 * AppTestSupport starts before each test. The fields are filled by AppTestSupport.inject once that
 * server is running, and AppTestSupport.endProcess runs after each test. The library test checks
 * three things: parsing, the not-modified answer to a repeated request, and the expired flag for a
 * ticket written straight into the EntitlementPrefs preferences. The sign-in tests check the
 * stored ticket, the authentication signal and a rejected password. The purchase test checks that
 * the store answers with an error and keeps no receipt.
 */
package com.evmevex.varsity.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.evmevex.varsity.android.distribution.DistributionService;
import com.evmevex.varsity.android.entitlement.EntitlementService;
import com.evmevex.varsity.android.purchasing.PurchasingService;
import com.evmevex.varsity.android.purchasing.PurchasingServiceFactory;
import com.evmevex.varsity.android.signal.Signal;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The service clients against the publisher's server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest
{
    @Inject
    EntitlementService _entitlementService;
    @Inject
    DistributionService _distributionService;
    @Inject
    PurchasingServiceFactory _purchasingServiceFactory;

    @Before
    public void start() throws Exception
    {
        AppTestSupport.startServer();
        // Runs after startServer, so the clients handed to the fields are created while the server
        // is already running.
        AppTestSupport.inject(this);
    }

    @After
    public void endProcess() throws Exception
    {
        AppTestSupport.endProcess();
    }

    @Test
    public void libraryListIsParsedAnUnchangedOneToldApartAndAnExpiredTicketReported() throws Exception
    {
        DistributionService.GetFoliosResponse library = _distributionService.getLibrary(null);
        assertEquals(200, library.responseCode);
        assertEquals(2, library.descriptors.size());
        assertEquals("Summer Issue", library.descriptors.get(1).issueTitle);
        // Passing back the first answer's lastModified makes the same request conditional; 304
        // means the server judged the list unchanged and sent no new descriptors.
        assertEquals(304, _distributionService.getLibrary(library.lastModified).responseCode);

        // Writes the ticket under the same preferences file and key that the sign-in test reads,
        // so the next library request carries a ticket the server reports as expired.
        RuntimeEnvironment.getApplication().getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE).edit()
                .putString("entitlementTicket", "expired-ticket").commit();
        assertTrue(_distributionService.getLibrary(null).ticketIsExpired);
    }

    @Test
    public void signInStoresTheTicketAndSignalsAndSignOutClearsIt() throws Exception
    {
        // Collects every value the authentication-changed signal dispatches, in order, so the end
        // can compare the whole sequence.
        final List<Boolean> changes = new ArrayList<>();
        _entitlementService.getAuthenticationChangedSignal().add(new Signal.Handler<Boolean>()
        {
            @Override
            public void onDispatch(Boolean isAuthenticated)
            {
                changes.add(isAuthenticated);
            }
        });

        _entitlementService.signIn("reader@example.com", "varsity-reader", null);
        assertNotNull(RuntimeEnvironment.getApplication().getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE)
                .getString("entitlementTicket", null));
        assertEquals("reader@example.com", _entitlementService.getUserName());

        _entitlementService.signOut();
        assertFalse(_entitlementService.isAuthenticated());
        // Exactly one dispatch per state change: true from signIn, then false from signOut; a
        // missing or repeated dispatch fails this list comparison.
        assertEquals(List.of(true, false), changes);
    }

    @Test
    public void wrongPasswordFailsAndStoresNothing() throws Exception
    {
        try
        {
            // signIn must throw ViewerException on a rejected password; reaching fail means it
            // returned normally.
            _entitlementService.signIn("reader@example.com", "wrong", null);
            fail("signed in with a wrong password");
        }
        catch (ViewerException expected)
        {
            // The failed sign-in must leave no ticket behind, not even a partial one.
            assertNull(_entitlementService.getTicket());
        }
    }

    @Test
    public void purchaseThroughTheStoreComesBackUnpaid() throws Exception
    {
        PurchasingService store = _purchasingServiceFactory.getPurchasingService();

        // The purchase is made with a null first argument and an empty last argument; the answer
        // must be ERROR rather than a completed purchase.
        PurchasingService.PurchaseResponse response = store.purchase(null, "com.evmevex.varsity.sample.issue2", "");

        assertEquals(PurchasingService.Response.ERROR, response.response);
        // An unpaid purchase must leave the receipt list empty.
        assertTrue(store.getReceipts().isEmpty());
    }
}
