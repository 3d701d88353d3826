/*
 * Paints a button as a rounded rectangle filled with its background colour, with no border, focus
 * ring or look-and-feel fill, then lets JButton draw its text on top.
 */
package com.sm.eteks.sweethome3d.pro.banner;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JButton;

public class RoundedButton extends JButton {
    private float cornerRadius;
    private Insets customMargin;

    public RoundedButton(String text, float cornerRadius, Insets customMargin) {
        super(text);
        this.cornerRadius = cornerRadius;
        // A null margin falls back to 10 pixels on every side.
        this.customMargin = customMargin != null ? customMargin : new Insets(10, 10, 10, 10); // Default margin if null

        // With opacity and content fill off, paintComponent alone draws the background, so the
        // parent shows through the rounded corners.
        setOpaque(false);
        setContentAreaFilled(false);
        setBorderPainted(false);
        setFocusPainted(false);

        setForeground(Color.BLACK);
        setFont(getFont().deriveFont(Font.BOLD, 13));

        setMargin(this.customMargin);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Draws on a copy of the graphics so the antialiasing hint and colour do not reach
        // super.paintComponent. cornerRadius is passed as the arc width and height, so a value of
        // 4 gives corner arcs 4 pixels across.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int width = getWidth();
        int height = getHeight();
        g2.setColor(getBackground());
        g2.fill(new RoundRectangle2D.Float(0, 0, width, height, cornerRadius, cornerRadius));
        g2.dispose();
        // Runs after the fill, so the text is drawn over the rounded shape.
        super.paintComponent(g);
    }
}
