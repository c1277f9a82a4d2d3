/*
 * Model holding one version string, exposed through a getter only.
 */
package com.belderix.collages.api.model;

public class VersionData {
    private String version;

    public VersionData() {
    }

    public String getVersion() {
        return version;
    }
}
