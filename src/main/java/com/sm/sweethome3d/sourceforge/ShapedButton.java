/*
 * Draws a JButton as a filled rounded rectangle whose color follows the button model: pressed,
 * rollover or normal. paintComponent fills the shape from getButtonShape before the text is drawn
 * over it. contains reuses the same shape, so clicks register only inside the visible outline.
 */
package com.sm.sweethome3d.sourceforge;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * A button painted as a rounded rectangle.
 */
class ShapedButton extends JButton {
  private final Color background;
  private final Color rolloverBackground;
  private final Color pressedBackground;

  ShapedButton(String text, Color background, Color rolloverBackground,
               Color pressedBackground, Color foreground) {
    super(text);
    this.background = background;
    this.rolloverBackground = rolloverBackground;
    this.pressedBackground = pressedBackground;

    setForeground(foreground);
    // The default background and border are turned off because paintComponent draws the shape
    // itself.
    setContentAreaFilled(false);
    setBorderPainted(false);
    setFocusPainted(false);
    setFocusable(false);
    setOpaque(false);
    setRolloverEnabled(true);
    setBorder(BorderFactory.createEmptyBorder(4, 14, 4, 14));
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }

  @Override
  public void updateUI() {
    // Forces the basic UI whatever the look and feel, so no platform painting competes with the
    // custom shape.
    setUI(new BasicButtonUI());
  }

  /**
   * Returns the shape of this button, a rounded rectangle fitting the given size
   * with ends as round as its height.
   */
  protected Shape getButtonShape(float width, float height) {
    // An arc size equal to the height makes round ends: a 100 by 24 button gets end radii of 12.
    return new RoundRectangle2D.Float(0, 0, width, height, height, height);
  }

  @Override
  protected void paintComponent(Graphics g) {
    Graphics2D g2D = (Graphics2D)g.create();
    try {
      g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      ButtonModel buttonModel = getModel();
      // Requiring armed as well means a press dragged outside the button no longer shows the
      // pressed color.
      if (buttonModel.isPressed() && buttonModel.isArmed()) {
        g2D.setColor(this.pressedBackground);
      } else if (buttonModel.isRollover()) {
        g2D.setColor(this.rolloverBackground);
      } else {
        g2D.setColor(this.background);
      }
      g2D.fill(getButtonShape(getWidth(), getHeight()));
    } finally {
      g2D.dispose();
    }
    // Called after the fill so the text is painted on top of the shape.
    super.paintComponent(g);
  }

  @Override
  public boolean contains(int x, int y) {
    // Make the hit test match the drawn shape
    return getButtonShape(getWidth(), getHeight()).contains(x, y);
  }
}
