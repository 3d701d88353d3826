package com.eteks.sweethome3d;

/**
 * Stand-in for the host program's home frame pane, whose package holds the frame icons.
 */
public class HomeFramePane {
}
