/* Stand-in for AndroidAutoSize (me.jessyan.autosize), not served by Maven Central: the per-screen design size an activity declares. */
package me.jessyan.autosize.internal;

public interface CustomAdapt {
    boolean isBaseOnWidth();

    float getSizeInDp();
}
