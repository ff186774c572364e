// Stand-in for the PageIndicatorView library (not served here): lays the dots out in a row
// (HORIZONTAL) or in a column (VERTICAL).
package com.rd.draw.data;

public enum Orientation {
    HORIZONTAL,
    VERTICAL
}
