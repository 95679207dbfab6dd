package com.evmevex.varsity.android.pdf;

import android.graphics.Rect;

import com.evmevex.varsity.android.image.RefCountedPdfBitmap;

/**
 * The Service response
 */
public class PdfPageBitmapResponse {
  // the status of the request
  public int status = -1;

  // The page number the thumbnail was rendered for
  public int pageNum = -1;

  // The bitmap that was rendered for the thumbnail
  public RefCountedPdfBitmap refPdfBitmap = null;

  /**
   * Stays null unless assigned. status and pageNum likewise keep -1 until they are set.
   */
  public Rect cropBox = null;
}
