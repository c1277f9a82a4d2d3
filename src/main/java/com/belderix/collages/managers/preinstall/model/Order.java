/*
 * Holds an integer array that is exposed only through a getter.
 */
package com.belderix.collages.managers.preinstall.model;

public class Order {

    private int[] order;

    public int[] getOrder() {
        return order;
    }
}
