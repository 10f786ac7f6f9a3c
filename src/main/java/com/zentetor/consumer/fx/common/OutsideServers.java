package com.zentetor.consumer.fx.common;

/**
 * The addresses of the outside servers (marketing content, firmware versions, where to buy), read
 * when they are used: runs and tests on one machine point each at a stand-in with its system
 * property, as Params does for the camera; unset, the given address stays.
 */
public class OutsideServers {

    public static String address(String property, String givenAddress) {
        // With the property unset, the given address is returned.
        return System.getProperty(property, givenAddress);
    }
}
