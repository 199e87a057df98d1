/*
 * Declares access to a main section and an ordered map of details.
 */
package com.aldetor.ui;

import java.util.LinkedHashMap;

public interface Details {
    public String getMainSection();
    public LinkedHashMap getDetails();
}
