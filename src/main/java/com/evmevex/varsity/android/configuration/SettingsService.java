package com.evmevex.varsity.android.configuration;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The publisher's settings, bundled with the app as the asset settings.properties, by their
 * slash-separated keys (for example "Analytics/ShowOptInDialog").
 * A JVM system property named like a key overrides the bundled value.
 */
@Singleton
public class SettingsService
{
    private final Properties _settings = new Properties();

    @Inject
    public SettingsService(Context context)
    {
        // The settings asset ships with the app. If it cannot be read, construction fails, because
        // no setting could be answered.
        try (InputStream inputStream = context.getAssets().open("settings.properties"))
        {
            // Read through a UTF-8 reader. Properties.load on the bare stream would decode the
            // bytes as ISO-8859-1.
            _settings.load(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Cannot read the bundled settings", e);
        }
    }

    /**
     * This build is a publisher's own app with its settings bundled, so it never runs in the
     * shared viewer's mode.
     */
    public boolean isAdobeContentViewer()
    {
        return false;
    }

    /**
     * The value of the key, or null when it is not set.
     */
    public String getString(String key)
    {
        // A system property wins. Otherwise the bundled value is used, or null if neither is set.
        return System.getProperty(key, _settings.getProperty(key));
    }

    /**
     * "true" (in any case) is true, any other value false, and an absent key null.
     */
    public Boolean getBoolean(String key)
    {
        String value = getString(key);
        // Boolean.valueOf ignores case: "TRUE" gives true, while "yes" or "1" give false.
        return value == null ? null : Boolean.valueOf(value);
    }
}
