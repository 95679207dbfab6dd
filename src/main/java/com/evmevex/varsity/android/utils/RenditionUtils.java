package com.evmevex.varsity.android.utils;

import com.evmevex.varsity.android.foliomodel.Dimension;
import com.evmevex.varsity.android.foliomodel.TargetDimension;
import com.evmevex.varsity.android.model.vo.FolioDescriptor;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Chooses among the renditions of a folio, each made for one screen size (its
 * {@link FolioDescriptor#targetDimensions}), the one for this device.
 */
public class RenditionUtils
{
    /**
     * Coverages closer than this count as equal, so same-shaped renditions are told apart by
     * their size.
     */
    private static final double SAME_COVERAGE = 0.01;

    private final DeviceUtils _deviceUtils;

    @Inject
    public RenditionUtils(DeviceUtils deviceUtils)
    {
        _deviceUtils = deviceUtils;
    }

    /**
     * Keeps the descriptors whose rendition fits this device, best first: those made for the
     * target that suits the usable screen best, then those that name no target (they fit any
     * screen). The result is empty only when the list is.
     * <p/>
     * A target is compared with the screen side for side, longer with longer, so either
     * orientation counts. The best target is the one that, scaled to fit the screen whole, covers
     * the most of it (the closest shape); of targets that cover as much, the one nearest the
     * screen's size (the least scaling). On a 1280x752 screen, 1280x800 (94%) beats 1024x768
     * (78%), and 2048x1536 beats 1024x768 on a 2048x1440 screen.
     */
    public List<FolioDescriptor> filterFolioByRenditions(List<FolioDescriptor> descriptors)
    {
        Dimension screen = _deviceUtils.getUsableScreenDimensions();
        int screenLong = Math.max(screen.width, screen.height);
        int screenShort = Math.min(screen.width, screen.height);

        // best stays null only when no descriptor names a target. The second loop then reads it
        // for no descriptor, since it compares only targeted ones.
        TargetDimension best = null;
        double bestCoverage = 0;
        double bestScaling = 0;
        for (FolioDescriptor descriptor : descriptors)
        {
            TargetDimension target = descriptor.targetDimensions;
            if (target == null)
            {
                continue;
            }
            int targetLong = Math.max(target.width, target.height);
            int targetShort = Math.min(target.width, target.height);
            // The scale that fits the target into the screen, and the share of the screen it then covers.
            double scale = Math.min((double) screenLong / targetLong, (double) screenShort / targetShort);
            // For a 1280x752 screen and a 1024x768 target: scale = min(1.25, 0.979) = 0.979, so
            // the target covers about 1003x752, or 0.78 of the screen.
            double coverage = scale * targetLong * scale * targetShort / ((double) screenLong * screenShort);
            // The log makes scaling up by 2 and scaling down by 2 count alike, since |log 2| =
            // |log 0.5|.
            double scaling = Math.abs(Math.log(scale));
            // Within the SAME_COVERAGE band, a target wins only by strictly less scaling, so the
            // earlier one keeps an exact tie.
            if (best == null
                    || coverage > bestCoverage + SAME_COVERAGE
                    || (coverage >= bestCoverage - SAME_COVERAGE && scaling < bestScaling))
            {
                best = target;
                bestCoverage = coverage;
                bestScaling = scaling;
            }
        }

        List<FolioDescriptor> fitting = new ArrayList<>();
        List<FolioDescriptor> untargeted = new ArrayList<>();
        for (FolioDescriptor descriptor : descriptors)
        {
            TargetDimension target = descriptor.targetDimensions;
            if (target == null)
            {
                untargeted.add(descriptor);
            }
            else if (Math.max(target.width, target.height) == Math.max(best.width, best.height)
                    && Math.min(target.width, target.height) == Math.min(best.width, best.height))
            {
                fitting.add(descriptor);
            }
        }
        // Untargeted descriptors come last; each group keeps the input order.
        fitting.addAll(untargeted);
        return fitting;
    }
}
