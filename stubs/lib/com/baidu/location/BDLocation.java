// Stand-in for the Baidu location SDK's BDLocation: a network fix that carries no address (empty city).
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final Address address = new Address();

    public Address getAddress() {
        return address;
    }

    public int getLocType() {
        return TypeNetWorkLocation;
    }

    public static class Address {
        public final String city = "";
    }
}
