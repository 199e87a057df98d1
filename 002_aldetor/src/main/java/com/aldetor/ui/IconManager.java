/*
 * Caches ImageIcons loaded from the /images/ resource folder in a lazily created singleton, so
 * repeated lookups of a name return the same icon. The sized variant scales the cached image into
 * a new icon on every call.
 */
package com.aldetor.ui;

import java.awt.Image;
import java.util.HashMap;

import javax.swing.ImageIcon;

public class IconManager {
    //Icon registry for resource reuse
    private HashMap<String, ImageIcon> storedIcons;
    private static IconManager manager;

    private IconManager() {
        super();
        storedIcons = new HashMap<>();
    }

    public static IconManager getInstance() {
        if (manager == null) {
            manager = new IconManager();
        }

        return manager;
    }

    public ImageIcon getIcon(String name) {
        // The name is lower-cased before caching and loading, so lookups ignore case and resource
        // files must use lower-case names.
        name = name.toLowerCase();

        if (!storedIcons.containsKey(name)) {
            ImageIcon i = new ImageIcon(getClass().getResource("/images/" + name));
            storedIcons.put(name, i);
        }

        return storedIcons.get(name);
    }

    public ImageIcon getIcon(String name, int width, int height) {
        // Scaled icons are not cached; each call creates a new scaled image.
        return new ImageIcon(getIcon(name).getImage()
                .getScaledInstance(width, height, Image.SCALE_SMOOTH));
    }
}
