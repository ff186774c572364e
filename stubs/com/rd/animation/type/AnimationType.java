// Stand-in for the PageIndicatorView library (not served here): the animation style picked for
// the indicator. The stand-in view only stores the chosen value.
package com.rd.animation.type;

public enum AnimationType {
    NONE,
    SCALE
}
