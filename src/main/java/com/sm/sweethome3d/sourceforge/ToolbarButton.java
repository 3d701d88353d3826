/*
 * Sets up a ShapedButton with fixed blue shades, white bold text and wider padding for the
 * toolbar.
 */
package com.sm.sweethome3d.sourceforge;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;

/**
 * The rounded button shown at the end of the toolbar.
 */
class ToolbarButton extends ShapedButton {
  private static final Color BACKGROUND = new Color(0x1D5FF9);
  private static final Color ROLLOVER_BACKGROUND = new Color(0x1B59EA);
  private static final Color PRESSED_BACKGROUND = new Color(0x1850D2);

  private static final int PADDING_Y = 6;
  private static final int PADDING_X = 18;

  private static final float FONT_SIZE_DELTA = -1.5f;

  ToolbarButton(String text) {
    super(text, BACKGROUND, ROLLOVER_BACKGROUND, PRESSED_BACKGROUND, Color.WHITE);
    // Bold and 1.5 points smaller than the default font; for instance, 12 becomes 10.5.
    setFont(getFont().deriveFont(Font.BOLD, getFont().getSize2D() + FONT_SIZE_DELTA));
    // Replaces the 4 by 14 padding set by ShapedButton.
    setBorder(BorderFactory.createEmptyBorder(PADDING_Y, PADDING_X, PADDING_Y, PADDING_X));
  }
}
