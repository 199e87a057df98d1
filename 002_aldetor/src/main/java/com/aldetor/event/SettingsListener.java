/*
 * Single callback a component implements to react when a setting changes.
 */
package com.aldetor.event;

public interface SettingsListener  {
    
    public void settingChanged(SettingsEvent event);
}
