package com.aldetor.event;

/**
 * Tells a SettingsListener which setting changed and its new value.
 */
public class SettingsEvent {

    private String setting;
    private String value;

    public SettingsEvent(String setting, String value) {
        this.setting = setting;
        this.value = value;
    }

    public String getSetting() {
        return setting;
    }

    public String getValue() {
        return value;
    }
}
