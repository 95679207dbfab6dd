/*
 * Answers questions about a folio descriptor: which orientations all its articles share, whether
 * the matching folio in the injected library model is viewable, and whether the descriptor names a
 * subpath.
 */
package com.evmevex.varsity.android.utils;

import com.google.common.base.Strings;
import com.evmevex.varsity.android.foliomodel.SupportedOrientations;
import com.evmevex.varsity.android.library.model.LibraryModel;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.model.vo.ArticleDescriptor;
import com.evmevex.varsity.android.model.vo.FolioDescriptor;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FolioDescriptorUtils
{
    @Inject 
    LibraryModel _libraryModel;
    
    @Inject
    public FolioDescriptorUtils()
    {
        
    }
    
    /**
     * Examines the article descriptors within the given folio descriptor to see which orientations it supports.
     */
    public SupportedOrientations evaluateSupportedOrientations(FolioDescriptor fd)
    {
        
        // Null is returned when the descriptor has no articles. Otherwise the first article seeds
        // the result and is combined with itself again in the loop, and articles with null
        // orientations are skipped.
        SupportedOrientations supportedOrientations = null;
        
        if(!fd.articleDescriptors.isEmpty())
        {
            supportedOrientations = fd.articleDescriptors.get(0).orientations;
            
            for (ArticleDescriptor ad : fd.articleDescriptors)
            {
                if (ad.orientations != null)
                {
                    supportedOrientations = SupportedOrientations.lowestCommonSupportedOrientation(supportedOrientations, ad.orientations);
                    // NONE means no orientation is shared by all articles, so the remaining
                    // articles are not checked once it is reached.
                    if (supportedOrientations == SupportedOrientations.NONE)
                    {
                        break; // shortcut to catch an invalid (and completely unsupported) orientation
                    }
                }
            }
        }
        
        return supportedOrientations;
    }
    
    public boolean isViewable(FolioDescriptor fd)
    {
        boolean viewable = false;
        // Looked up by descriptor id; a descriptor with no folio in the model counts as not
        // viewable.
        Folio folio = _libraryModel.getFolios().get(fd.id);
        if (folio != null)
        {
            viewable = folio.isViewable();
        }
        return viewable;
    }
    
    public boolean isStage(FolioDescriptor fd) {
        // A null or empty subpath gives false; any other subpath gives true.
        return !(Strings.isNullOrEmpty(fd.subpath));
    }
}
