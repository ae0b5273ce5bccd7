/*
 * Stand-in for SmartRefreshLayout's refresh layout type: what a refresh listener is handed.
 */
package com.scwang.smartrefresh.layout.api;

/**
 * Empty here, unlike the library's interface, which declares finishRefresh() and more.
 */
public interface RefreshLayout {
}
