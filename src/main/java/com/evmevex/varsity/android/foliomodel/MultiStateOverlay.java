package com.evmevex.varsity.android.foliomodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A multi-state overlay (a slideshow): one of its states shows at a time, the first one at start.
 * When playing it moves to the next state every {@code interval} milliseconds (2000 unless set),
 * from the last back to the first when {@code loop} is set; it plays by itself
 * {@code autoStartDelay} milliseconds after it comes into view when {@code autoStart} is set, and
 * a horizontal swipe changes the state when {@code swipeEnabled} is set.
 */
public class MultiStateOverlay extends Overlay
{
    /**
     * One state: the overlays it shows, with bounds in the multi-state overlay's frame.
     */
    public static class State
    {
        public final String id;
        public final List<Overlay> overlays = new ArrayList<>();

        public State(String id)
        {
            this.id = id;
        }
    }

    /**
     * Order matters: the first entry is the starting state, and playing follows list order.
     */
    public final List<State> states = new ArrayList<>();
    public boolean autoStart;
    public int autoStartDelay;
    /**
     * In milliseconds. With the default 2000 and four states, one full loop takes 8 seconds.
     */
    public int interval = 2000;
    public boolean loop;
    public boolean swipeEnabled;

    public MultiStateOverlay(String id)
    {
        super(id);
    }
}
