package com.evmevex.varsity.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.SharedPreferences;

import com.evmevex.varsity.android.model.Folio;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
    @After
    public void endProcess() throws Exception
    {
        AppTestSupport.endProcess();
    }

    @Test
    public void freshInstallBuildsTheGraphAndStoresTheViewerVersion() throws Exception
    {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

        assertNotNull(app.getApplicationGraph());
        assertNotNull(Folio.getDao());
        SharedPreferences upgradePrefs = app.getSharedPreferences("UpgradePrefs", Context.MODE_PRIVATE);
        assertEquals("31.3.0", upgradePrefs.getString("oldViewerVersion", null));
    }
}
