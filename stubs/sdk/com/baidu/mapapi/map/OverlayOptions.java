package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's overlay description (the SDK is not served): what
 * {@link BaiduMap#addOverlay} puts on the map.
 */
public abstract class OverlayOptions {
}
