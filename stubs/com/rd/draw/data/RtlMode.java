// Stand-in for the PageIndicatorView library (not served here): On mirrors the order of the dots,
// Off never does, Auto follows the view's layout direction.
package com.rd.draw.data;

public enum RtlMode {
    On,
    Off,
    Auto
}
