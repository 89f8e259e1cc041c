// Stands in for AMap's INaviInfoCallback: the route page's callbacks; this route page makes none.
package com.amap.api.navi;

public interface INaviInfoCallback {
}
