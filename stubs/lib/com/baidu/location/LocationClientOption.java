// Stand-in for the Baidu location SDK's LocationClientOption. The stand-in LocationClient has no positioning
// to tune, so the options change nothing.
package com.baidu.location;

public class LocationClientOption {

    public void setIsNeedAddress(boolean isNeedAddress) {
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void disableCache(boolean disableCache) {
    }

    public void setScanSpan(int scanSpan) {
    }
}
