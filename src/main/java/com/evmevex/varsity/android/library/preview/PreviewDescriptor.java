package com.evmevex.varsity.android.library.preview;

import com.evmevex.varsity.android.foliomodel.Dimension;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.model.Orientation;

/**
 * Identifies one preview image: the folio's, in one orientation, at one pixel size. Previews have
 * the shape of a page: 3:4 in portrait and 4:3 in landscape, so the width decides the height.
 */
public class PreviewDescriptor
{
    public final Folio folio;
    public final Orientation orientation;
    public final Dimension dimensions;

    public PreviewDescriptor(Folio folio, Orientation orientation, int width)
    {
        this.folio = folio;
        this.orientation = orientation;
        this.dimensions = new Dimension(width, getPreviewHeight(orientation, width));
    }

    /**
     * The height of a preview of this width in the orientation.
     */
    public static int getPreviewHeight(Orientation orientation, int width)
    {
        // Integer division rounds down. Width 300 gives 400 in portrait and 225 in landscape;
        // width 301 gives 1204 / 3 = 401 in portrait.
        return orientation == Orientation.PORTRAIT ? width * 4 / 3 : width * 3 / 4;
    }

    /**
     * Folios are told apart by their id, the key of the library.
     */
    @Override
    public boolean equals(Object object)
    {
        if (!(object instanceof PreviewDescriptor))
        {
            return false;
        }
        PreviewDescriptor other = (PreviewDescriptor) object;
        // Two Folio objects with the same id give equal descriptors, so a preview cached for one
        // serves the other.
        return folio.getId().equals(other.folio.getId()) && orientation == other.orientation
                && dimensions.width == other.dimensions.width && dimensions.height == other.dimensions.height;
    }

    @Override
    public int hashCode()
    {
        // Uses exactly the fields of equals; change the two together, or map lookups will miss.
        return ((folio.getId().hashCode() * 31 + orientation.hashCode()) * 31 + dimensions.width) * 31 + dimensions.height;
    }

    @Override
    public String toString()
    {
        return folio.getId() + " " + orientation + " " + dimensions.width + "x" + dimensions.height;
    }
}
