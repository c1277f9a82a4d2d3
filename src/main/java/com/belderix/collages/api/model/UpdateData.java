/*
 * Holds an update's integer id and zip string, exposed through getters only.
 */
package com.belderix.collages.api.model;

public class UpdateData {
    private int id;
    private String zip;

    public UpdateData() {
    }

    public int getId() {
        return id;
    }

    public String getZip() {
        return zip;
    }
}
