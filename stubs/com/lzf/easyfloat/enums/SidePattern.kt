/* Stand-in for EasyFloat (com.lzf.easyfloat), not served by Maven Central: where a float snaps after a drag. */
package com.lzf.easyfloat.enums

enum class SidePattern {
    /** After a drag the float moves to the nearer of the left and right edges. */
    RESULT_HORIZONTAL
}
