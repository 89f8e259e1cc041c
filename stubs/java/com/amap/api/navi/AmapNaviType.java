// Stands in for AMap's AmapNaviType.
package com.amap.api.navi;

/**
 * Only DRIVER exists here; AMap has further travel modes.
 */
public enum AmapNaviType { DRIVER }
