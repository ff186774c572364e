package com.melmenia.watchface.swissclock.dials;

import com.melmenia.watchface.swissclock.watch.SwissWatch;

/**
 * The minute hand: a little thinner than an hour tick, {@link SwissWatch#MNT_DIAL_LENGTH} units
 * long, its tail {@link SwissWatch#MNT_DIAL_DISPLACEMENT} units behind the centre. The angle is in
 * degrees.
 */
public class MinuteDial extends HandDial {
    public MinuteDial() {
        super(SwissWatch.MNT_DIAL_LENGTH, SwissWatch.MNT_DIAL_DISPLACEMENT, 0.8f * SwissWatch.HOUR_TICK_WIDTH);
    }
}
