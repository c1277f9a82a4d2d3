/*
 * Holds a running integer count that callers raise and lower in pairs; getResumed only reads it.
 */
package com.belderix.collages.utils.view;

/**
 * Counter of currently resumed activities
 */
public class ActivitiesListener {

    private int resumed = 0;

    public void descResumed() {
        resumed--;
    }

    public int getResumed() {
        return resumed;
    }

    public void incResumed() {
        resumed++;
    }
}
