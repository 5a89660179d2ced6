// Stand-in for the Baidu location SDK's BDLocation: a result with no fix, so no address parts.
package com.baidu.location;

public class BDLocation {
    public String getProvince() {
        return null;
    }

    public String getCity() {
        return null;
    }

    public String getDistrict() {
        return null;
    }
}
