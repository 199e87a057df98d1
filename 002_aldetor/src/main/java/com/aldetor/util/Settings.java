package com.aldetor.util;

import com.aldetor.event.SettingsEvent;
import com.aldetor.event.SettingsListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The program's settings, named by paths such as /xplorer/graph/hzoom and held in memory for the
 * run. A setting never set reads as "".
 */
public class Settings {
    private static Settings settings;
    private HashMap<String, String> values = new HashMap<>();
    private List<SettingsListener> listeners = new ArrayList<>();

    private Settings() {
    }

    public static Settings getInstance() {
        if (settings == null) {
            settings = new Settings();
        }

        return settings;
    }

    public String get(String setting) {
        String value = values.get(setting);
        return value == null ? "" : value;
    }

    public boolean getBoolean(String setting, boolean defaultValue) {
        return values.containsKey(setting) ? Boolean.parseBoolean(values.get(setting)) : defaultValue;
    }

    /**
     * Stores the value and tells every listener.
     */
    public void set(String setting, String value) {
        values.put(setting, value);

        for (SettingsListener listener : new ArrayList<>(listeners)) {
            listener.settingChanged(new SettingsEvent(setting, value));
        }
    }

    public void addSettingsListener(SettingsListener listener) {
        listeners.add(listener);
    }
}
