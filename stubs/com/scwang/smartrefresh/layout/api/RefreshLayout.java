/* Stand-in for SmartRefreshLayout v1's RefreshLayout (com.scwang.smartrefresh.layout), not served by Maven Central: the layout handed to the refresh and load-more listeners (the app calls nothing on it). */
package com.scwang.smartrefresh.layout.api;

/**
 * Empty in this stub, unlike the library's interface, which declares the layout's control methods.
 */
public interface RefreshLayout {
}
