/*
 * Builds the onboarding slide that promotes the full version, as a panel with no layout manager
 * whose texts all come from localized strings named from KEY_PREFIX. doLayout places every child
 * by hand. It first anchors the button, the continue link and the dots from the bottom. It then
 * stacks the title, description, subtitle and feature rows between the tag and the button,
 * shrinking the gaps when room is short and pushing the bottom controls down if the content still
 * overruns. FeatureIcon draws each feature's symbol as strokes on a 24-unit grid, and getImages
 * probes the classpath for numbered slide images.
 */
package com.sm.sweethome3d.sourceforge;

import com.eteks.sweethome3d.model.UserPreferences;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

class FullVersionSlide extends JPanel {
    /**
     * Base of every localization key used here, for example "FULL_VERSION_title" or
     * "FULL_VERSION_feature3".
     */
    static final String KEY_PREFIX = "FULL_VERSION";

    /**
     * Resolved through OnboardingDialog.class.getResource, so the path is relative to that class's
     * package; getImages appends a number and ".png", as in "resources/onboarding/slide_1.png".
     */
    private static final String IMAGES_PATH = "resources/onboarding/slide_";
    /**
     * Upper bound on how many numbered images getImages will probe.
     */
    private static final int MAX_IMAGE_COUNT = 20;

    /**
     * Fraction of the panel height where the title would like to start, for example round(600 *
     * 0.196) = 118 px for a 600 px panel.
     */
    private static final float CONTENT_TOP_RATIO = 0.196f;
    /**
     * These gap sizes are the unscaled values; doLayout multiplies all of them, except the icon
     * size and icon gap, by one shared contentScale.
     */
    private static final int CONTENT_MIN_GAP = 24;
    private static final int TITLE_MARGIN = 19;
    private static final int DESCRIPTION_MARGIN = 38;
    private static final float SUBTITLE_FONT_SIZE = 20f;
    private static final int SUBTITLE_MARGIN = 22;
    private static final int FEATURE_ICON_SIZE = 18;
    private static final int FEATURE_ICON_GAP = 12;
    private static final int FEATURE_SPACING = 20;

    /**
     * getFittingFont stops shrinking the discover button font once its size reaches this value.
     */
    private static final float BUTTON_MIN_FONT_SIZE = 12f;
    private static final int LINK_MIN_GAP = 14;
    /**
     * Lower bound on the gap scale, so gaps never shrink below 30% of their normal size.
     */
    private static final float MIN_GAP_SCALE = 0.3f;

    private final UserPreferences preferences;

    private final JTextArea tagTextArea;
    private final JTextArea titleTextArea;
    private final JTextArea descriptionTextArea;
    private final JTextArea subtitleTextArea;

    private final FeatureIcon[] featureIcons;
    private final JTextArea[] featureTextAreas;

    private final ShapedButton discoverButton;
    /**
     * The button's font as first created, kept because doLayout replaces the font on every pass;
     * restoring it first stops the shrinking from compounding and lets the text grow back when the
     * panel widens.
     */
    private final Font discoverButtonFont;
    private final JLabel continueLabel;
    private final OnboardingDialog.PaginationDots paginationDots;

    FullVersionSlide(UserPreferences preferences, int pageNumber,
            ActionListener discoverActionListener, final ActionListener continueActionListener) {
        // A null layout leaves all positioning to the doLayout override.
        super(null);
        this.preferences = preferences;
        setBackground(OnboardingDialog.BACKGROUND);

        this.tagTextArea = OnboardingDialog.createTextArea(
                OnboardingDialog.loadInterFont("Inter-Bold-24.ttf", OnboardingDialog.TAG_FONT_SIZE, true),
                OnboardingDialog.ACCENT);
        this.tagTextArea.setText(getLocalizedString(KEY_PREFIX));

        // Shared by the description, every feature text and, underlined, the continue label.
        Font smallFont = OnboardingDialog.loadInterFont("Inter-Regular-16.ttf",
                OnboardingDialog.DESCRIPTION_FONT_SIZE, false);
        this.titleTextArea = OnboardingDialog.createTextArea(
                OnboardingDialog.loadInterFont("Inter-Bold-32.ttf", OnboardingDialog.TITLE_FONT_SIZE, true),
                OnboardingDialog.TITLE_COLOR);
        this.titleTextArea.setText(getLocalizedString(KEY_PREFIX + "_title"));
        this.descriptionTextArea = OnboardingDialog.createTextArea(smallFont, Color.BLACK);
        this.descriptionTextArea.setText(getLocalizedString(KEY_PREFIX + "_description"));
        this.subtitleTextArea = OnboardingDialog.createTextArea(
                OnboardingDialog.loadInterFont("Inter-Bold-20.ttf", SUBTITLE_FONT_SIZE, true), Color.BLACK);
        this.subtitleTextArea.setText(getLocalizedString(KEY_PREFIX + "_subtitle"));

        // One feature row per FeatureIcon.Type constant, so the nth constant pairs with the key
        // suffix "_feature" + n; adding a constant needs a matching localized string.
        FeatureIcon.Type[] featureTypes = FeatureIcon.Type.values();
        this.featureIcons = new FeatureIcon[featureTypes.length];
        this.featureTextAreas = new JTextArea[featureTypes.length];
        for (int i = 0; i < featureTypes.length; i++) {
            this.featureIcons[i] = new FeatureIcon(featureTypes[i]);
            this.featureTextAreas[i] = OnboardingDialog.createTextArea(smallFont, Color.BLACK);
            this.featureTextAreas[i].setText(getLocalizedString(KEY_PREFIX + "_feature" + (i + 1)));
        }

        this.discoverButton = OnboardingDialog.createButton(getLocalizedString(KEY_PREFIX + "_discover"));
        this.discoverButtonFont = this.discoverButton.getFont();
        this.discoverButton.addActionListener(discoverActionListener);

        // Underlining is applied through a TextAttribute map because Font.deriveFont(Map) has no
        // plain underline flag.
        Map<TextAttribute, Object> underline = new HashMap<TextAttribute, Object>();
        underline.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        this.continueLabel = new JLabel(getLocalizedString(KEY_PREFIX + "_continue"), SwingConstants.CENTER);
        this.continueLabel.setFont(smallFont.deriveFont(underline));
        this.continueLabel.setForeground(Color.BLACK);
        this.continueLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        this.continueLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent ev) {
                    // The listener receives a null event, so it must not read the event.
                    continueActionListener.actionPerformed(null);
                }
            });

        this.paginationDots = new OnboardingDialog.PaginationDots(pageNumber);
        this.paginationDots.setActiveDot(pageNumber - 1);

        add(this.tagTextArea);
        add(this.titleTextArea);
        add(this.descriptionTextArea);
        add(this.subtitleTextArea);
        for (int i = 0; i < this.featureIcons.length; i++) {
            add(this.featureIcons[i]);
            add(this.featureTextAreas[i]);
        }
        add(this.discoverButton);
        add(this.continueLabel);
        add(this.paginationDots);
    }

    @Override
    public void doLayout() {
        int width = getWidth();
        int height = getHeight();
        int labelMargin = OnboardingDialog.PADDING_X;
        int labelTopMargin = OnboardingDialog.PADDING_Y;
        int labelWidth = Math.max(0, width - 2 * labelMargin);
        int featureTextWidth = Math.max(0, labelWidth - FEATURE_ICON_SIZE - FEATURE_ICON_GAP);
        // The button width is a fixed share of the panel width; its text must then fit inside that
        // width minus the button insets.
        int buttonWidth = Math.round(width * OnboardingDialog.BUTTON_WIDTH_RATIO);
        // Restores the original font before measuring, so the button height does not follow a font
        // shrunk on an earlier pass.
        this.discoverButton.setFont(this.discoverButtonFont);
        int buttonHeight = this.discoverButton.getPreferredSize().height;
        this.discoverButton.setFont(getFittingFont(this.discoverButtonFont,
                this.discoverButton.getText(),
                buttonWidth - this.discoverButton.getInsets().left - this.discoverButton.getInsets().right));
        Dimension dotsSize = this.paginationDots.getPreferredSize();
        int linkHeight = this.continueLabel.getPreferredSize().height;
        // The dots sit DOTS_BOTTOM px above the panel bottom, and everything else in the bottom
        // group is measured from them.
        int dotsY = height - OnboardingDialog.DOTS_BOTTOM - dotsSize.height;
        int buttonY = dotsY - 28 - linkHeight - buttonHeight;
        // The button top is also capped so that at least BUTTON_BOTTOM_RATIO of the height lies
        // below the button; the smaller y, that is the higher position, wins.
        int maxButtonY = height - Math.round(height * OnboardingDialog.BUTTON_BOTTOM_RATIO) - buttonHeight;
        buttonY = Math.min(maxButtonY, buttonY);
        // Centres the link between the button bottom and the dots top; with the button ending at
        // 500, the dots starting at 560 and a 20 px link, linkY = 500 + (560 - 500 - 20) / 2 =
        // 520.
        int linkY = buttonY + buttonHeight + (dotsY - buttonY - buttonHeight - linkHeight) / 2;

        int y = labelTopMargin;
        // The tag always sits at the top padding and is never moved by the gap scaling below.
        int tagHeight = getWrappedHeight(this.tagTextArea, labelWidth);
        this.tagTextArea.setBounds(labelMargin, y, labelWidth, tagHeight);
        y += tagHeight;

        int titleHeight = getWrappedHeight(this.titleTextArea, labelWidth);
        int descriptionHeight = getWrappedHeight(this.descriptionTextArea, labelWidth);
        int subtitleHeight = getWrappedHeight(this.subtitleTextArea, labelWidth);
        int[] featureHeights = new int[this.featureTextAreas.length];
        int featuresHeight = 0;
        for (int i = 0; i < featureHeights.length; i++) {
            // Feature texts are measured at the narrower width that remains after the icon and its
            // gap.
            featureHeights[i] = getWrappedHeight(this.featureTextAreas[i], featureTextWidth);
            featuresHeight += featureHeights[i];
        }

        int contentHeight = titleHeight + descriptionHeight + subtitleHeight + featuresHeight;
        // Shrink gaps proportionally when the space above the button is too small for them
        int normalGapHeight = 2 * CONTENT_MIN_GAP + TITLE_MARGIN + DESCRIPTION_MARGIN + SUBTITLE_MARGIN
                + (featureHeights.length - 1) * FEATURE_SPACING;
        // This can be negative when the content alone exceeds the space; the scale then falls to
        // MIN_GAP_SCALE. With four features the normal gaps total 48 + 19 + 38 + 22 + 60 = 187 px,
        // so 120 px available gives a scale of about 0.64 and a title margin of round(19 * 0.64) =
        // 12.
        int availableGapHeight = buttonY - y - contentHeight;
        float contentScale = availableGapHeight < normalGapHeight
                ? Math.max(MIN_GAP_SCALE, (float)availableGapHeight / normalGapHeight)
                : 1f;
        int minGap = Math.round(CONTENT_MIN_GAP * contentScale);
        int titleMargin = Math.round(TITLE_MARGIN * contentScale);
        int descriptionMargin = Math.round(DESCRIPTION_MARGIN * contentScale);
        int subtitleMargin = Math.round(SUBTITLE_MARGIN * contentScale);
        int featureSpacing = Math.round(FEATURE_SPACING * contentScale);
        // Covers the content from the title top to the last feature bottom; the minGap above and
        // below is added separately.
        int totalContentHeight = contentHeight + titleMargin + descriptionMargin
                + subtitleMargin + (featureHeights.length - 1) * featureSpacing;
        int preferredTitleY = Math.round(height * CONTENT_TOP_RATIO);
        // The title prefers CONTENT_TOP_RATIO of the height but rises so the content ends minGap
        // above the button; the outer max keeps it at least minGap below the tag, and that
        // clearance wins when both cannot hold.
        y = Math.max(y + minGap, Math.min(preferredTitleY, buttonY - minGap - totalContentHeight));
        this.titleTextArea.setBounds(labelMargin, y, labelWidth, titleHeight);
        y += titleHeight + titleMargin;
        this.descriptionTextArea.setBounds(labelMargin, y, labelWidth, descriptionHeight);
        y += descriptionHeight + descriptionMargin;
        this.subtitleTextArea.setBounds(labelMargin, y, labelWidth, subtitleHeight);
        y += subtitleHeight + subtitleMargin;

        for (int i = 0; i < featureHeights.length; i++) {
            if (i > 0) {
                y += featureSpacing;
            }
            // The icon is centred on the first text line, not the whole wrapped block. With a 20
            // px line height it sits 1 px below y.
            int textHeight = this.featureTextAreas[i].getFontMetrics(this.featureTextAreas[i].getFont()).getHeight();
            this.featureIcons[i].setBounds(labelMargin,
                    y + (textHeight - FEATURE_ICON_SIZE) / 2,
                    FEATURE_ICON_SIZE, FEATURE_ICON_SIZE);
            this.featureTextAreas[i].setBounds(labelMargin + FEATURE_ICON_SIZE + FEATURE_ICON_GAP,
                    y, featureTextWidth, featureHeights[i]);
            // Rows advance by the full wrapped height, so a multi-line feature pushes the
            // following rows down.
            y += featureHeights[i];
        }

        // Push the bottom controls down if the content still doesn't fit
        int overflow = y + minGap - buttonY;
        // This happens only when the tag clearance forced the content below the button line;
        // button, link and dots then shift down by the same amount, with no clamp to the panel
        // height.
        if (overflow > 0) {
            buttonY += overflow;
            linkY += overflow;
            dotsY += overflow;
        }

        // The button is centred horizontally; the link spans the label width and centres its own
        // text.
        this.discoverButton.setBounds((width - buttonWidth) / 2, buttonY, buttonWidth, buttonHeight);
        this.continueLabel.setBounds(labelMargin, linkY, labelWidth, linkHeight);
        this.paginationDots.setBounds((width - dotsSize.width) / 2, dotsY, dotsSize.width, dotsSize.height);
    }

    /**
     * Collects slide_1.png, slide_2.png and so on up to MAX_IMAGE_COUNT, stopping at the first
     * missing number, so a gap hides every later image and a missing slide_1 gives an empty array.
     */
    static String[] getImages() {
        List<String> imagePaths = new ArrayList<String>();
        for (int i = 1; i <= MAX_IMAGE_COUNT; i++) {
            String imagePath = IMAGES_PATH + i + ".png";
            if (OnboardingDialog.class.getResource(imagePath) == null) {
                break;
            }
            imagePaths.add(imagePath);
        }
        return imagePaths.toArray(new String[imagePaths.size()]);
    }

    private String getLocalizedString(String key) {
        return this.preferences.getLocalizedString(OnboardingDialog.class, key);
    }

    private static int getWrappedHeight(JTextArea textArea, int width) {
        // Fixing the width makes the text area's preferred height describe the text laid out at
        // that width; Short.MAX_VALUE only keeps the height from constraining the measurement.
        textArea.setSize(width, Short.MAX_VALUE);
        return textArea.getPreferredSize().height;
    }

    /**
     * Returns the given font reduced in size until the text fits in the width,
     * without going under the minimum button font size.
     */
    private Font getFittingFont(Font font, String text, int maxWidth) {
        Font fittingFont = font;
        FontMetrics metrics = getFontMetrics(fittingFont);
        // Shrinks 1 point per step; if the text still overflows when the minimum size is reached,
        // that font is returned anyway.
        while (metrics.stringWidth(text) > maxWidth
                && fittingFont.getSize2D() > BUTTON_MIN_FONT_SIZE) {
            fittingFont = fittingFont.deriveFont(fittingFont.getSize2D() - 1f);
            metrics = getFontMetrics(fittingFont);
        }
        return fittingFont;
    }

    private static class FeatureIcon extends JComponent {
        /**
         * All drawing coordinates below lie on a 24 x 24 grid that paintComponent scales to the
         * component.
         */
        private static final float GRID_SIZE = 24f;
        private static final float STROKE_WIDTH = 1.8f;

        private final Type type;

        public FeatureIcon(Type type) {
            this.type = type;
        }

        @Override
        protected void paintComponent(Graphics g) {
            // Works on a copy so the scale, hints and stroke do not leak into the caller's
            // Graphics; the finally block disposes of it even if drawing throws.
            Graphics2D g2D = (Graphics2D)g.create();
            try {
                g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2D.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
                // Scaling by the smaller side keeps the grid square; at the 18 px icon size the
                // scale is 0.75, so the 1.8 stroke draws at 1.35 px.
                float scale = Math.min(getWidth(), getHeight()) / GRID_SIZE;
                g2D.scale(scale, scale);
                g2D.setColor(OnboardingDialog.ACCENT);
                g2D.setStroke(new BasicStroke(
                        STROKE_WIDTH, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                switch (this.type) {
                    case LAYOUT:
                        // A frame with a header bar and a left column.
                        g2D.draw(new Rectangle2D.Float(3, 3, 18, 18));
                        g2D.draw(new Line2D.Float(3, 8, 21, 8));
                        g2D.draw(new Line2D.Float(9, 8, 9, 21));
                        break;
                    case CUBE:
                        // A hexagonal outline plus the three inner edges that meet at the centre
                        // point (12, 11.5).
                        GeneralPath cube = new GeneralPath();
                        cube.moveTo(12, 2.5f);
                        cube.lineTo(20.5f, 7);
                        cube.lineTo(20.5f, 17);
                        cube.lineTo(12, 21.5f);
                        cube.lineTo(3.5f, 17);
                        cube.lineTo(3.5f, 7);
                        cube.closePath();
                        cube.moveTo(3.5f, 7);
                        cube.lineTo(12, 11.5f);
                        cube.lineTo(20.5f, 7);
                        cube.moveTo(12, 11.5f);
                        cube.lineTo(12, 21.5f);
                        g2D.draw(cube);
                        break;
                    case LIST:
                        g2D.draw(new Line2D.Float(4, 6.5f, 20, 6.5f));
                        g2D.draw(new Line2D.Float(4, 12, 20, 12));
                        g2D.draw(new Line2D.Float(4, 17.5f, 20, 17.5f));
                        break;
                    case HOUSE:
                        GeneralPath house = new GeneralPath();
                        // Starts at the left foot of the door, runs around the outline and back up
                        // the door's right side.
                        house.moveTo(9, 21);
                        house.lineTo(3.5f, 21);
                        house.lineTo(3.5f, 10);
                        house.lineTo(12, 3);
                        house.lineTo(20.5f, 10);
                        house.lineTo(20.5f, 21);
                        house.lineTo(15, 21);
                        house.lineTo(15, 17);
                        // The arc runs from 0 to 180 degrees around (12, 17) with radius 3, so it
                        // starts at (15, 17) and joins the path there before ending at (9, 17).
                        house.append(new Arc2D.Float(9, 14, 6, 6, 0, 180, Arc2D.OPEN), true);
                        house.lineTo(9, 21);
                        g2D.draw(house);
                        break;
                }
            } finally {
                g2D.dispose();
            }
        }

        /**
         * The constant order sets the feature numbering used for the localized keys.
         */
        enum Type {
            LAYOUT, CUBE, LIST, HOUSE
        }
    }
}
