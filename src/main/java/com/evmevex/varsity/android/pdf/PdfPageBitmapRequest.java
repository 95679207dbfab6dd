package com.evmevex.varsity.android.pdf;

import android.graphics.Rect;

import com.evmevex.varsity.android.foliomodel.Dimension;
import com.evmevex.varsity.android.foliomodel.HorizontalJustification;
import com.evmevex.varsity.android.foliomodel.ScalingBehavior;
import com.evmevex.varsity.android.foliomodel.VerticalJustification;

/**
 * The service request for getting an Pdf Bitmap
 */
public class PdfPageBitmapRequest {
  /**
   * <b>Required.</b> The full path to the PDF file. <b>Not</b> the path relative to the PDF override
   * directory.
   */
  public String filePath = null;

  /**
   * <b>Required.</b> Zero based page number in the range [0..numPages-1] that should be rendered.
   */
  public int pageNum = -1;

  /**
   * <b>Required.</b> The zoom level of the requested bitmap
   */
  public double zoomLevel = 1.0;

  /**
   * <b>Required.</b> The initial zoom scale that the admin specifies. It is used as a reference point for determining the upper
   * bound for rendering.
   */
  public double anchorZoomLevel = 1.0;

  /**
   * <b>Required.</b> this is the portion of the thumbnail that will be rendered
   */
  public Rect viewportRect = null;

  /**
   * <b>Required.</b> The size specified (in points) for the rendered thumbnail that is desired (before applying any scaling behavior
   * override)
   */
  public Dimension declaredSize = null;

  /**
   * <b>Required.</b> The current size of the content window (width x height). This is either the W x H of webview container if webview
   * is rendering the PDF element, or the window size of the device if the PDF render is not of type 'webview'
   */
  public Dimension windowSize = null;

  public Rect srcRect = null;

  /**
   * Whether or not this has overlays. This is just a way to mark the collection of bitmaps as something that should go into a specific
   * overlays cache.
   */
  public boolean isOverlay = false;
  
  /**
   * Fields without the Required tag are optional. scalingBehavior is null unless it is set.
   */
  public ScalingBehavior scalingBehavior = null;

  /**
   * When not set, content is aligned to the left and top edges.
   */
  public HorizontalJustification horizontalJustification = HorizontalJustification.LEFT;

  public VerticalJustification verticalJustification = VerticalJustification.TOP;

}
