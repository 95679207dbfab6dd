// Stand-in for the analytics backend, which cannot be had here: it sends nothing and logs each
// event TrackerService hands it, with its values, as it would be sent.
package com.evmevex.varsity.android.analytics;

import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;

import java.util.Map;

public class AnalyticsBackend
{
    public void send(String eventName, Map<String, String> values)
    {
        DpsLog.i(DpsLogCategory.ANALYTICS, "Analytics event %s %s", eventName, values);
    }
}
