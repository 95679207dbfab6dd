/*
 * Stand-in for the native PDF renderer: a handle on one of the native renderer's view managers,
 * of which the Java rasteriser (see PageView) has none.
 */
package com.adobe.reader;

/**
 * A view manager of the PDF renderer, whose cache {@link PdfLibrary#trimCache} may trim.
 */
public class ARDocViewManager
{
}
