package com.eteks.sweethome3d.swing;

/**
 * Stand-in for the host program's photo panel, whose package holds the banner icons.
 */
public class PhotoPanel {
}
