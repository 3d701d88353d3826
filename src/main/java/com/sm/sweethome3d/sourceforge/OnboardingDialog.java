/*
 * Shows a modal, screen-filling series of onboarding slides, with localized text in a left column
 * and a cross-fading picture on the right, plus an optional last slide that points to a full
 * version page. The constructor builds the text widgets, the SlideImage and an optional
 * FullVersionSlide, then calls updateSlide to set the text, the active dot and the image for the
 * current index. The Continue button and the Enter key both call showNextSlide, which advances to
 * the next slide or, after the last one, disposes the dialog. SlideImage reads images from class
 * resources into a shared cache, preloads later slides on a background thread, and caches cropped
 * copies at device resolution. TextPanel and ContentPanel use a null layout, so each places its
 * children by hand in doLayout.
 */
package com.sm.sweethome3d.sourceforge;

import com.eteks.sweethome3d.model.UserPreferences;
import com.eteks.sweethome3d.swing.SwingTools;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.Timer;

/**
 * Dialog presenting onboarding slides.
 */
class OnboardingDialog extends JDialog {
    static final Color BACKGROUND = new Color(0xF5F5F5);
    private static final Color IMAGE_BACKGROUND = new Color(0xF0F0F0);
    static final Color ACCENT = new Color(0x1D5FF9);
    private static final Color ACCENT_ROLLOVER = new Color(0x1B59EA);
    private static final Color ACCENT_PRESSED = new Color(0x1850D2);
    static final Color TITLE_COLOR = new Color(0x434343);
    /**
     * Black at alpha 77 of 255, about 30% opacity, so inactive dots read as grey against the panel
     * background.
     */
    private static final Color DOT_COLOR = new Color(0, 0, 0, 77);

    // Spacing constants in pixels
    static final int PADDING_X = 40;
    static final int PADDING_Y = 30;
    static final float TAG_FONT_SIZE = 24;
    private static final int TAG_MARGIN_BOTTOM = 10;
    static final float TITLE_FONT_SIZE = 32;
    private static final int TITLE_MARGIN_BOTTOM = 48;
    static final float DESCRIPTION_FONT_SIZE = 16;
    private static final int DESCRIPTION_MARGIN = 20;
    static final float BUTTON_FONT_SIZE = 20;
    private static final int BUTTON_PADDING_Y = 17;
    private static final int BUTTON_PADDING_X = 20;
    // Button occupies 90% of text panel width, positioned 10% of the panel height from its bottom
    static final float BUTTON_WIDTH_RATIO = 0.9f;
    static final float BUTTON_BOTTOM_RATIO = 0.1f;
    // Pagination dots are 35px from the bottom of the panel
    static final int DOTS_BOTTOM = 35;
    private static final int DOT_SIZE = 12;
    private static final int DOT_MARGIN = 5;
    /**
     * Durations in milliseconds, as fed to Swing timers: 300 for the fade when a slide changes, a
     * 2500 pause between carousel images, and 500 for each carousel cross-fade.
     */
    private static final int FADE_DURATION = 300;
    private static final int CAROUSEL_DELAY = 2500;
    private static final int CAROUSEL_FADE_DURATION = 500;

    /**
     * Each row pairs a localization key with an image file under resources/onboarding; the key is
     * also used with the suffixes _title and _description. Row order is slide order, and the row
     * count is the index of the full version slide.
     */
    private static final String[][] SLIDES = {
        {"PRECISE", "1.png"},
        {"EXHAUSTIVE", "2.png"},
        {"ACCESSIBLE", "3.png"},
        {"ACCURATE", "4.png"}
    };

    private final UserPreferences preferences;
    private final String fullVersionUrl;
    /**
     * Four, or five when a full version URL is given; currentSlide stays in 0..slideCount-1.
     */
    private final int slideCount;
    private final JLabel tagLabel;
    private final JTextArea titleTextArea;
    private final JTextArea descriptionTextArea;
    private final ShapedButton continueButton;
    private final PaginationDots paginationDots;
    private final SlideImage slideImage;
    private final JPanel textPanel;
    private final FullVersionSlide fullVersionSlide;
    private int currentSlide;

    /**
     * Creates the onboarding dialog.
     *
     * @param parent            the parent frame
     * @param preferences       the application preferences used for localization
     * @param fullVersionUrl    optional full version page to show as last slide,
     *                          or null
     */
    OnboardingDialog(Frame parent, UserPreferences preferences,
                     String fullVersionUrl) {
        // Modal with an empty title, so showing the dialog blocks the caller until it is disposed.
        super(parent, "", true);
        this.preferences = preferences;
        this.fullVersionUrl = fullVersionUrl;
        this.slideCount = SLIDES.length + (fullVersionUrl != null ? 1 : 0);

        this.tagLabel = new JLabel();
        this.tagLabel.setFont(loadInterFont("Inter-Bold-24.ttf", TAG_FONT_SIZE, true));
        this.tagLabel.setForeground(ACCENT);

        this.titleTextArea = createTextArea(
            loadInterFont("Inter-Bold-32.ttf", TITLE_FONT_SIZE, true), TITLE_COLOR);
        this.descriptionTextArea = createTextArea(
            loadInterFont("Inter-Regular-16.ttf", DESCRIPTION_FONT_SIZE, false), Color.BLACK);

        this.continueButton = createButton(getLocalizedString("continue"));
        this.continueButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    showNextSlide();
                }
            });

        this.paginationDots = new PaginationDots(this.slideCount);
        this.slideImage = new SlideImage();
        // Starts at index 1 because updateSlide(0), at the end of the constructor, reads slide 0
        // synchronously. The rest are read in the background into the same cache, so later slide
        // changes find them already decoded.
        List<String> slideResources = new ArrayList<String>();
        for (int i = 1; i < SLIDES.length; i++) {
            slideResources.add("resources/onboarding/" + SLIDES[i][1]);
        }
        if (fullVersionUrl != null) {
            slideResources.addAll(Arrays.asList(FullVersionSlide.getImages()));
        }
        this.slideImage.preloadImages(slideResources);

        this.textPanel = new TextPanel();
        this.textPanel.add(this.tagLabel);
        this.textPanel.add(this.titleTextArea);
        this.textPanel.add(this.descriptionTextArea);
        this.textPanel.add(this.continueButton);
        this.textPanel.add(this.paginationDots);

        // Both listeners call back into this dialog: one opens fullVersionUrl in the browser, the
        // other closes the dialog.
        if (fullVersionUrl != null) {
            this.fullVersionSlide = new FullVersionSlide(preferences, this.slideCount,
                new ActionListener() {
                    public void actionPerformed(ActionEvent ev) {
                        showFullVersionPage();
                    }
                },
                new ActionListener() {
                    public void actionPerformed(ActionEvent ev) {
                        dispose();
                    }
                });
        } else {
            this.fullVersionSlide = null;
        }

        JPanel contentPane = new ContentPanel();
        setContentPane(contentPane);
        // Bound on the content pane for the whole focused window, so Enter advances even though
        // the text areas are not focusable. On the last slide it closes the dialog, just as the
        // button does.
        contentPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
            KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "continue");
        contentPane.getActionMap().put("continue", new AbstractAction() {
                public void actionPerformed(ActionEvent ev) {
                    showNextSlide();
                }
            });

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(false);
        // Covers the screen work area of the parent's display. updateSlide(0) then fills in the
        // first slide, once every component it touches exists.
        setBounds(getScreenBounds(parent));
        updateSlide(0);
    }

    /**
     * Shared with other classes of the package. The empty border adds 17 px of vertical and 20 px
     * of horizontal padding around the label, which sets the preferred height that TextPanel uses
     * for the button.
     */
    static ShapedButton createButton(String text) {
        ShapedButton button = new ShapedButton(text, ACCENT, ACCENT_ROLLOVER,
                                                    ACCENT_PRESSED, Color.WHITE);
        button.setFont(loadInterFont("Inter-Bold-20.ttf", BUTTON_FONT_SIZE, true));
        button.setBorder(BorderFactory.createEmptyBorder(
            BUTTON_PADDING_Y, BUTTON_PADDING_X, BUTTON_PADDING_Y, BUTTON_PADDING_X));
        return button;
    }

    /**
     * Makes a wrapping, read-only label. Word wrap lets TextPanel measure its height for a given
     * width. With no focus, highlighter, border or margin, it neither selects text nor adds space
     * to that measured height.
     */
    static JTextArea createTextArea(Font font, Color color) {
        JTextArea textArea = new JTextArea();
        textArea.setFont(font);
        textArea.setForeground(color);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setEditable(false);
        textArea.setFocusable(false);
        textArea.setOpaque(false);
        textArea.setHighlighter(null);
        textArea.setBorder(null);
        textArea.setMargin(new Insets(0, 0, 0, 0));
        return textArea;
    }

    /**
     * Reads a TrueType font from resources/fonts and sizes it. If the resource is missing or
     * unreadable, a sans-serif font of the requested weight at the same size is used instead.
     * Kerning and ligatures are then requested through TextAttribute fields looked up by
     * reflection; if that lookup fails, the font is returned without those attributes.
     */
    static Font loadInterFont(String resourceName, float size, boolean bold) {
        Font font = null;
        try {
            InputStream fontStream = OnboardingDialog.class.getResourceAsStream(
                "resources/fonts/" + resourceName);
            if (fontStream != null) {
                try {
                    font = Font.createFont(Font.TRUETYPE_FONT, fontStream).deriveFont(size);
                } finally {
                    fontStream.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (font == null) {
            // Only this fallback uses the bold flag; a loaded font file carries its own weight.
            font = new Font(Font.SANS_SERIF, bold ? Font.BOLD : Font.PLAIN, 12).deriveFont(size);
        }
        try {
            Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();
            attributes.put((TextAttribute)TextAttribute.class.getField("KERNING").get(null),
                           TextAttribute.class.getField("KERNING_ON").get(null));
            attributes.put((TextAttribute)TextAttribute.class.getField("LIGATURES").get(null),
                           TextAttribute.class.getField("LIGATURES_ON").get(null));
            return font.deriveFont(attributes);
        } catch (Exception ex) {
            return font;
        }
    }

    /**
     * Returns the screen bounds minus insets such as a task bar: a 1920x1080 screen with a 40 px
     * bottom inset gives 1920x1040 at the same origin. With no parent, the default screen's
     * configuration is used.
     */
    private static Rectangle getScreenBounds(Frame parent) {
        GraphicsConfiguration configuration = parent != null
            ? parent.getGraphicsConfiguration()
            : GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getDefaultScreenDevice().getDefaultConfiguration();
        Rectangle bounds = configuration.getBounds();
        Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(configuration);
        return new Rectangle(bounds.x + insets.left, bounds.y + insets.top,
            bounds.width - insets.left - insets.right, bounds.height - insets.top - insets.bottom);
    }

    private String getLocalizedString(String key) {
        return this.preferences.getLocalizedString(OnboardingDialog.class, key);
    }

    /**
     * Called by both the button and Enter. At index slideCount-1 it disposes instead of advancing,
     * so Continue on the last slide closes the dialog.
     */
    private void showNextSlide() {
        if (this.currentSlide < this.slideCount - 1) {
            updateSlide(this.currentSlide + 1);
        } else {
            dispose();
        }
    }

    /**
     * A malformed fullVersionUrl is only printed, and the dialog stays open.
     */
    private void showFullVersionPage() {
        try {
            SwingTools.showDocumentInBrowser(new URL(this.fullVersionUrl));
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Matches index 4, one past the last row of SLIDES. That index is reachable only when
     * slideCount is 5, that is, when a full version URL was given.
     */
    private boolean isFullVersionSlide(int slideIndex) {
        return slideIndex == SLIDES.length;
    }

    /**
     * On the full version slide, the text panel is hidden, FullVersionSlide is shown in its place,
     * and its images run top-left aligned as a carousel; the pagination dots are left unchanged.
     * On other slides, the tag, title and description come from the slide key and its suffixed
     * keys, and the single image is centered. Both paths revalidate so that TextPanel measures the
     * new texts again.
     */
    private void updateSlide(int slideIndex) {
        this.currentSlide = slideIndex;
        boolean fullVersionSlideSelected = isFullVersionSlide(slideIndex);
        this.textPanel.setVisible(!fullVersionSlideSelected);
        if (this.fullVersionSlide != null) {
            this.fullVersionSlide.setVisible(fullVersionSlideSelected);
        }
        if (fullVersionSlideSelected) {
            this.slideImage.setImages(FullVersionSlide.getImages(), true);
            ((JComponent)getContentPane()).revalidate();
            getContentPane().repaint();
            return;
        }
        String slideKey = SLIDES[slideIndex][0];
        this.tagLabel.setText(getLocalizedString(slideKey));
        this.titleTextArea.setText(getLocalizedString(slideKey + "_title"));
        this.descriptionTextArea.setText(getLocalizedString(slideKey + "_description"));
        this.paginationDots.setActiveDot(slideIndex);
        this.slideImage.setImage("resources/onboarding/" + SLIDES[slideIndex][1], false);
        ((JComponent)getContentPane()).revalidate();
        getContentPane().repaint();
    }

    /**
     * Draws one image or a carousel of images, cropped to fill its bounds, and cross-fades from
     * the previous image to the current one. images holds the decoded sources and scaledImages the
     * matching cropped copies at device pixel size. loadedImages holds every decoded resource
     * keyed by path; the preload thread writes to it too, hence the synchronized map.
     */
    private static class SlideImage extends JComponent {
        private BufferedImage[] images = new BufferedImage[0];
        private BufferedImage[] scaledImages = new BufferedImage[0];
        private boolean topLeftAligned;
        private int currentImage;
        /**
         * -1 when no fade is running; otherwise the index drawn fully opaque beneath the fading
         * current image.
         */
        private int previousImage = -1;
        /**
         * Alpha of the current image, rising from 0 at fade start to 1.
         */
        private float opacity;
        private long fadeStart;
        private int fadeDuration;
        /**
         * Size in device pixels from the last paint; scaledImages entries are rebuilt when it
         * changes.
         */
        private int deviceWidth;
        private int deviceHeight;
        private final Timer fadeTimer;
        private final Timer carouselTimer;
        private final Map<String, BufferedImage> loadedImages
            = Collections.synchronizedMap(new HashMap<String, BufferedImage>());

        public SlideImage() {
            // Ticks every 15 ms while fading. opacity is elapsed time over duration, so 150 ms
            // into a 300 ms fade gives 0.5. At 1 the timer stops and previousImage is dropped, so
            // only the current image is painted.
            this.fadeTimer = new Timer(15, new ActionListener() {
                    public void actionPerformed(ActionEvent ev) {
                        opacity = Math.min(1, (System.currentTimeMillis() - fadeStart)
                            / (float)fadeDuration);
                        if (opacity >= 1) {
                            fadeTimer.stop();
                            previousImage = -1;
                        }
                        repaint();
                    }
                });
            this.carouselTimer = new Timer(CAROUSEL_DELAY, new ActionListener() {
                    public void actionPerformed(ActionEvent ev) {
                        showNextImage();
                    }
                });
        }

        public void setImage(String imageResource, boolean topLeftAligned) {
            setImages(new String[] {imageResource}, topLeftAligned);
        }

        /**
         * Unreadable resources are skipped, so images may end up shorter than imageResources, or
         * empty, in which case only the background is painted. Each call stops any running
         * carousel, restarts at image 0 with a fade in from the background, and runs the carousel
         * again only for two or more images.
         */
        public void setImages(String[] imageResources, boolean topLeftAligned) {
            this.carouselTimer.stop();
            List<BufferedImage> readImages = new ArrayList<BufferedImage>();
            for (String imageResource : imageResources) {
                BufferedImage image = readImage(imageResource);
                if (image != null) {
                    readImages.add(image);
                }
            }
            this.images = readImages.toArray(new BufferedImage[readImages.size()]);
            this.scaledImages = new BufferedImage[this.images.length];
            this.topLeftAligned = topLeftAligned;
            this.currentImage = 0;
            this.previousImage = -1;
            startFade(FADE_DURATION);
            if (this.images.length > 1) {
                this.carouselTimer.start();
            }
        }

        /**
         * Runs on a daemon thread at the lowest priority, so it neither competes with the Swing
         * thread nor keeps the program alive. Its results land in loadedImages, where setImages
         * later finds them.
         */
        public void preloadImages(final List<String> imageResources) {
            Thread preloadThread = new Thread(new Runnable() {
                    public void run() {
                        for (String imageResource : imageResources) {
                            readImage(imageResource);
                        }
                    }
                }, "OnboardingImages");
            preloadThread.setDaemon(true);
            preloadThread.setPriority(Thread.MIN_PRIORITY);
            preloadThread.start();
        }

        /**
         * Returns the cached image when present; otherwise it decodes the resource and caches the
         * result. A missing resource or undecodable data returns null and caches nothing.
         */
        private BufferedImage readImage(String imageResource) {
            BufferedImage image = this.loadedImages.get(imageResource);
            if (image == null) {
                try {
                    InputStream imageStream = OnboardingDialog.class.getResourceAsStream(imageResource);
                    if (imageStream != null) {
                        try {
                            image = ImageIO.read(imageStream);
                            if (image != null) {
                                this.loadedImages.put(imageResource, image);
                            }
                        } finally {
                            imageStream.close();
                        }
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            return image;
        }

        /**
         * Wraps with modulo, so with three images the order is 0, 1, 2, 0. Scaling the next image
         * before the fade starts keeps that work out of the first fading paint, once the device
         * size is known.
         */
        private void showNextImage() {
            this.previousImage = this.currentImage;
            this.currentImage = (this.currentImage + 1) % this.images.length;
            getScaledImage(this.currentImage);
            startFade(CAROUSEL_FADE_DURATION);
        }

        private void startFade(int duration) {
            this.opacity = 0;
            this.fadeDuration = duration;
            this.fadeStart = System.currentTimeMillis();
            this.fadeTimer.restart();
            repaint();
        }

        /**
         * Stops both timers so neither fires after the component leaves its window, and empties
         * the cache so the decoded images can be freed.
         */
        public void removeNotify() {
            this.fadeTimer.stop();
            this.carouselTimer.stop();
            this.loadedImages.clear();
            super.removeNotify();
        }

        /**
         * Fills with the image background first; that fill also shows through while a new slide
         * fades in from nothing. The device size comes from the graphics scale: at a scale of 2,
         * an 800x600 component caches 1600x1200 copies, which are drawn back into 800x600 user
         * units.
         */
        protected void paintComponent(Graphics g) {
            int width = getWidth();
            int height = getHeight();
            g.setColor(IMAGE_BACKGROUND);
            g.fillRect(0, 0, width, height);
            if (this.images.length == 0 || width <= 0 || height <= 0) {
                return;
            }
            AffineTransform deviceTransform = ((Graphics2D)g).getTransform();
            this.deviceWidth = (int)Math.ceil(width * deviceTransform.getScaleX());
            this.deviceHeight = (int)Math.ceil(height * deviceTransform.getScaleY());

            if (this.previousImage >= 0) {
                g.drawImage(getScaledImage(this.previousImage), 0, 0, width, height, null);
            }
            Graphics2D g2D = (Graphics2D)g.create();
            try {
                g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, this.opacity));
                g2D.drawImage(getScaledImage(this.currentImage), 0, 0, width, height, null);
            } finally {
                g2D.dispose();
            }
        }

        /**
         * Rebuilds the cached copy only when the device size is known and differs from the copy's
         * size. Before the first paint it returns whatever is cached, possibly null.
         */
        private BufferedImage getScaledImage(int index) {
            BufferedImage scaledImage = this.scaledImages[index];
            if (this.deviceWidth > 0 && this.deviceHeight > 0
                    && (scaledImage == null
                        || scaledImage.getWidth() != this.deviceWidth
                        || scaledImage.getHeight() != this.deviceHeight)) {
                scaledImage = getCoverImage(this.images[index], this.deviceWidth, this.deviceHeight,
                                            this.topLeftAligned);
                this.scaledImages[index] = scaledImage;
            }
            return scaledImage;
        }

        /**
         * Cover scaling: taking the larger of the two ratios makes the image fill both sides and
         * crops the overflow. A 2000x1000 source into 800x600 uses 0.6, giving 1200x600 placed at
         * x -200, so 200 px are cut from each side; top-left alignment cuts all 400 px from the
         * right instead.
         */
        private static BufferedImage getCoverImage(BufferedImage source, int width, int height,
                                                   boolean topLeftAligned) {
            float scale = Math.max((float)width / source.getWidth(), (float)height / source.getHeight());
            int scaledWidth = Math.round(source.getWidth() * scale);
            int scaledHeight = Math.round(source.getHeight() * scale);
            // Downscale by halves before drawing the final size
            BufferedImage scaledSource = source;
            // Halves while both halves stay at least the target size: 4000x3000 into 400x300 steps
            // to 2000x1500, 1000x750 and 500x375, then stops. The last bicubic draw therefore
            // shrinks by less than half, and fewer source pixels are skipped.
            while (scaledSource.getWidth() / 2 >= scaledWidth
                    && scaledSource.getHeight() / 2 >= scaledHeight) {
                scaledSource = resize(scaledSource, scaledSource.getWidth() / 2,
                                      scaledSource.getHeight() / 2, 0, 0);
            }
            return resize(scaledSource, width, height,
                          topLeftAligned ? 0 : (width - scaledWidth) / 2,
                          topLeftAligned ? 0 : (height - scaledHeight) / 2,
                          scaledWidth, scaledHeight);
        }

        private static BufferedImage resize(BufferedImage source, int width, int height,
                                            int x, int y) {
            return resize(source, width, height, x, y, width, height);
        }

        /**
         * Draws source at x,y with the given size onto a transparent ARGB canvas of width by
         * height. Anything outside the canvas is clipped, which is how getCoverImage crops.
         */
        private static BufferedImage resize(BufferedImage source, int width, int height,
                                            int x, int y, int scaledWidth, int scaledHeight) {
            BufferedImage resizedImage = new BufferedImage(width, height,
                BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2D = resizedImage.createGraphics();
            try {
                g2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                g2D.setRenderingHint(RenderingHints.KEY_RENDERING,
                    RenderingHints.VALUE_RENDER_QUALITY);
                g2D.drawImage(source, x, y, scaledWidth, scaledHeight, null);
            } finally {
                g2D.dispose();
            }
            return resizedImage;
        }
    }

    /** Draws the pagination dots. */
    static class PaginationDots extends JComponent {
        /**
         * activeDot is a 0-based index; a value outside 0..count-1 leaves every dot inactive.
         */
        private final int count;
        private int activeDot;

        public PaginationDots(int count) {
            this.count = count;
        }

        public void setActiveDot(int activeDot) {
            this.activeDot = activeDot;
            repaint();
        }

        /**
         * Each dot takes its size plus a margin on both sides, so 5 dots give 5 x 22 = 110 px wide
         * by 12 px high.
         */
        public Dimension getPreferredSize() {
            return new Dimension(this.count * (DOT_SIZE + DOT_MARGIN * 2), DOT_SIZE);
        }

        protected void paintComponent(Graphics g) {
            Graphics2D g2D = (Graphics2D)g.create();
            try {
                g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
                for (int i = 0; i < this.count; i++) {
                    g2D.setColor(i == this.activeDot ? Color.BLACK : DOT_COLOR);
                    // Dot i starts at 5 + 22i, so the first margin falls inside the component and
                    // the last dot ends 5 px before its right edge.
                    g2D.fillOval(DOT_MARGIN + i * (DOT_SIZE + DOT_MARGIN * 2), 0, DOT_SIZE, DOT_SIZE);
                }
            } finally {
                g2D.dispose();
            }
        }
    }

    /**
     * Positions the tag, title, description, button and dots by hand from the current texts. It
     * must be laid out again after those texts change, which updateSlide triggers through
     * revalidate.
     */
    private class TextPanel extends JPanel {
        public TextPanel() {
            super(null);
            setBackground(BACKGROUND);
        }

        public void doLayout() {
            int width = getWidth();
            int height = getHeight();
            int contentWidth = Math.max(0, width - PADDING_X * 2);
            int x = PADDING_X;
            int y = PADDING_Y;

            Dimension tagSize = OnboardingDialog.this.tagLabel.getPreferredSize();
            int tagBlockHeight = tagSize.height + TAG_MARGIN_BOTTOM;
            int titleHeight = getWrappedHeight(OnboardingDialog.this.titleTextArea, contentWidth);
            int descriptionHeight = getWrappedHeight(OnboardingDialog.this.descriptionTextArea, contentWidth);
            // Space left after the padding and the fixed blocks; a quarter of it separates the tag
            // from the title. With a height of 1000, a 39 px tag block, an 80 px title and a 60 px
            // description, this is 693, giving a 173 px gap. Negative space gives no gap.
            int flexibleHeight = height - PADDING_Y * 2 - tagBlockHeight
                - (titleHeight + TITLE_MARGIN_BOTTOM + descriptionHeight + DESCRIPTION_MARGIN);
            int spacing = Math.max(0, flexibleHeight / 4);

            OnboardingDialog.this.tagLabel.setBounds(x, y, contentWidth, tagSize.height);
            y += tagBlockHeight + spacing;
            OnboardingDialog.this.titleTextArea.setBounds(x, y, contentWidth, titleHeight);
            y += titleHeight + TITLE_MARGIN_BOTTOM;
            OnboardingDialog.this.descriptionTextArea.setBounds(x, y, contentWidth, descriptionHeight);
            y += descriptionHeight + DESCRIPTION_MARGIN;

            Dimension dotsSize = OnboardingDialog.this.paginationDots.getPreferredSize();
            int dotsY = height - DOTS_BOTTOM - dotsSize.height;
            int buttonWidth = Math.round(width * BUTTON_WIDTH_RATIO);
            int buttonHeight = OnboardingDialog.this.continueButton.getPreferredSize().height;
            // The button's bottom sits 10% of the panel height above the panel's bottom: at 1000
            // px high, a 58 px tall button starts at 842. If that would overlap the description,
            // the button moves down to follow it, and the dots move at least 20 px below the
            // button.
            int buttonY = height - Math.round(height * BUTTON_BOTTOM_RATIO) - buttonHeight;
            if (buttonY < y) {
                buttonY = y;
                dotsY = Math.max(dotsY, buttonY + buttonHeight + DESCRIPTION_MARGIN);
            }
            OnboardingDialog.this.continueButton.setBounds((width - buttonWidth) / 2, buttonY,
                                                  buttonWidth, buttonHeight);
            OnboardingDialog.this.paginationDots.setBounds((width - dotsSize.width) / 2, dotsY,
                                                  dotsSize.width, dotsSize.height);
        }

        /**
         * With line wrap on, the preferred height follows the current width, so setting the width
         * first yields the wrapped height. The height passed is only a large placeholder.
         */
        private int getWrappedHeight(JTextArea textArea, int width) {
            textArea.setSize(width, Short.MAX_VALUE);
            return textArea.getPreferredSize().height;
        }
    }

    /**
     * Splits the window into the text column on the left and the image on the right. When present,
     * FullVersionSlide takes the same bounds as the text panel, and updateSlide keeps only one of
     * the two visible.
     */
    private class ContentPanel extends JPanel {
        public ContentPanel() {
            super(null);
            add(OnboardingDialog.this.textPanel);
            if (OnboardingDialog.this.fullVersionSlide != null) {
                add(OnboardingDialog.this.fullVersionSlide);
            }
            add(OnboardingDialog.this.slideImage);
        }

        public void doLayout() {
            int width = getWidth();
            int height = getHeight();
            // Half the width up to 800 px, otherwise 38%: a 1920 px window gives a 730 px text
            // column and a 1190 px image.
            int textWidth = Math.round(width * (width <= 800 ? 0.5f : 0.38f));
            OnboardingDialog.this.textPanel.setBounds(0, 0, textWidth, height);
            if (OnboardingDialog.this.fullVersionSlide != null) {
                OnboardingDialog.this.fullVersionSlide.setBounds(0, 0, textWidth, height);
            }
            OnboardingDialog.this.slideImage.setBounds(textWidth, 0, width - textWidth, height);
        }
    }
}
