/*
 * Holds the remote configuration that ConfigManager reads: a signed status pair, the gmv switch
 * and token, and upgrade banner data. Only the gmv fields have setters; the other getters return
 * whatever the fields hold.
 */
package com.belderix.collages.api.model;

public class ConfigData {
    private FrConfig frConfig;
    /**
     * Boxed so an absent value stays null, which ConfigManager takes as "keep the stored gmv
     * setting unchanged".
     */
    private Boolean gmvDisabled;
    private String gmvToken;
    private ProBannerData upgrade;

    public ConfigData() {
    }

    public FrConfig getFrConfig() {
        return frConfig;
    }

    public Boolean getGmvDisabled() {
        return gmvDisabled;
    }

    public String getGmvToken() {
        return gmvToken;
    }

    public ProBannerData getUpgrade() {
        return upgrade;
    }

    public void setGmvDisabled(Boolean gmvDisabled) {
        this.gmvDisabled = gmvDisabled;
    }

    public void setGmvToken(String gmvToken) {
        this.gmvToken = gmvToken;
    }
}
