package com.melmenia.watchface.swissclock.dials;

import com.melmenia.watchface.swissclock.watch.SwissWatch;

/**
 * The hour hand: as wide as an hour tick, {@link SwissWatch#HOUR_DIAL_LENGTH} units long, its tail
 * {@link SwissWatch#HOUR_DIAL_DISPLACEMENT} units behind the centre. The angle is in degrees.
 */
public class HourDial extends HandDial {
    public HourDial() {
        super(SwissWatch.HOUR_DIAL_LENGTH, SwissWatch.HOUR_DIAL_DISPLACEMENT, SwissWatch.HOUR_TICK_WIDTH);
    }
}
