package com.company;

import java.awt.Dimension;
import java.awt.Toolkit;

/**
 * Screen facts read through AWT, so they answer before the JavaFX toolkit has started.
 */
public class DisplayInfo {
    // The primary screen's size in pixels.
    public static Dimension getMonitorResolution() {
        // Throws HeadlessException where no display is present.
        return Toolkit.getDefaultToolkit().getScreenSize();
    }
}
