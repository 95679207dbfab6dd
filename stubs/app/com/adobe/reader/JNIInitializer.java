/*
 * Stand-in for the native PDF renderer: the native library that this class loads is not
 * available here; the PDF pages are drawn in Java (see PageView), so there is nothing to load.
 */
package com.adobe.reader;

/**
 * Loads the PDF renderer once.
 */
public class JNIInitializer
{
    private JNIInitializer()
    {
    }

    /**
     * @param libraryPath where the native library would be; nothing is loaded from it
     * @return whether the renderer is usable: always, as it needs no native library
     */
    public static boolean ensureInit(String libraryPath)
    {
        return true;
    }
}
