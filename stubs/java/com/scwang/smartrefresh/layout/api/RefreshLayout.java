// Stand-in for SmartRefreshLayout (not served by Maven Central): the layout type handed to the refresh callbacks.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
