/*
 * Builds banners that point the user to an app store page, but only when SystemUtility reports a
 * supported Mac or Windows Swift bridge. ProToStoreBanner is itself a panel that paints a vertical
 * blue gradient behind its children. createSmallBanner stacks a square-cornered banner under a
 * given component. createBanner instead adds a top-rounded banner to the bottom row of a grid-bag
 * panel, with two empty spacer panels above it. Both builders read their texts from localized
 * strings and pass a text-refreshing listener to listenToLanguageWhileShowing, so the texts follow
 * language changes while the banner is on screen.
 */
package com.sm.eteks.sweethome3d.pro.banner;

import com.eteks.sweethome3d.analytics.AnalyticsData;
import com.eteks.sweethome3d.analytics.AnalyticsManager;
import com.eteks.sweethome3d.model.UserPreferences;
import com.eteks.sweethome3d.swing.PhotoPanel;
import com.sm.sweethome3d.review.ReviewUtility;
import com.sm.sweethome3d.utils.SystemUtility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicSeparatorUI;

public class ProToStoreBanner extends JPanel {
    /**
     * When true, paintComponent rounds only the two top corners; the no-argument constructor
     * leaves it true.
     */
    boolean topRoundedCorners = true;
    public ProToStoreBanner(boolean topRoundedCorners) {
        this.topRoundedCorners = topRoundedCorners;
    }
    public ProToStoreBanner(){
    }

    @Override
    protected void paintComponent(Graphics g) {
        // JPanel is opaque by default, so the superclass first fills the whole panel with its
        // background colour, and that colour is what shows in the rounded corners.
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        int width = getWidth();
        int height = getHeight();
        // Gradient stops at the top, middle and bottom, matched one-to-one with the three colours
        // below, going from a lighter to a deeper blue.
        float[] dist = { 0.0f, 0.5f, 1.0f };

        g2d.setPaint(new LinearGradientPaint(new Point2D.Float(0, 0), new Point2D.Float(0, height), dist, new Color[] { new Color(123, 166, 203), new Color( 82,135,181), new Color(19,109,187) }));
        if (topRoundedCorners){
            // Arcs of 10 pixels round all four corners, and the added rectangle from height - 40
            // downward squares the bottom ones again. For a 60-pixel banner the rectangle starts
            // at y = 20. For a 30-pixel banner it starts at y = -10, so the whole shape is square.
            Area area = new Area(new RoundRectangle2D.Float(0, 0, width, height, 10, 10));
            area.add(new Area(new Rectangle(0,height - 40, width, height)));
            g2d.fill(area);
        }else {
            // Zero arcs make this a plain rectangle over the whole panel.
            g2d.fill(new RoundRectangle2D.Float(0, 0, width, height, 0, 0));
        }
    }

    @Override
    public Insets getInsets() {
        // Fixed padding of 8 pixels top and bottom and 10 left and right; this replaces whatever
        // insets a border would give.
        return new Insets(8,10,8,10);
    }


    /**
     * If neither platform check passes, the component comes back unchanged. Otherwise the result
     * is a new vertical panel with the component on top and a banner below it, holding an info
     * icon and two white rows of text. Clicking the second row opens the store page.
     */
    public static JComponent createSmallBanner(UserPreferences preferences , JComponent componentToDecorate) {
        if (!SystemUtility.macSupportedBySwiftBridge() && !SystemUtility.windowsSupportedBySwiftBridge()) {
            return componentToDecorate;
        }
        ProToStoreBanner bannerJPanel = new ProToStoreBanner(false);
        bannerJPanel.setLayout(new GridBagLayout());
        GridBagConstraints middlePanelConstraints = new GridBagConstraints();


        JLabel infoIconLabel = new JLabel();
        ImageIcon infoIcon = new ImageIcon(PhotoPanel.class.getResource("resources/icons/info_icon_banner.png"));
        infoIconLabel.setIcon(infoIcon);
        middlePanelConstraints.gridx = 0;
        middlePanelConstraints.gridy = 0;
        // Grid-bag spreads spare width in proportion to weight, so this cell gets 0.04 / 1.04,
        // about 4%, and the text column takes the rest.
        middlePanelConstraints.weightx = 0.04;
        middlePanelConstraints.ipadx = 2;
        bannerJPanel.add(infoIconLabel, middlePanelConstraints);


        // Two equal rows, one per label; the panel is transparent so the gradient shows through.
        JPanel textPanel = new JPanel(new GridLayout(2, 1, 0, 0));
        textPanel.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 4));
        textPanel.setOpaque(false);

        JLabel label = new JLabel(preferences.getLocalizedString(ProToStoreBanner.class, "smallBanner.firstRow"));
        label.setForeground(Color.white);
        label.setFont(label.getFont().deriveFont(11f));
        textPanel.add(label);

        JLabel btnLabel = new JLabel(preferences.getLocalizedString(ProToStoreBanner.class, "smallBanner.secondRow"));
        btnLabel.setForeground(Color.white);
        btnLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                ReviewUtility.getInstance().openAppStorePage(false);
            }
        });
        btnLabel.setFont(btnLabel.getFont().deriveFont(11f));
        textPanel.add(btnLabel);
        // The constraints object is shared and still carries ipadx 2 from the icon. gridx 2 leaves
        // column 1 empty, and an empty grid-bag column takes no width, so the text sits right
        // after the icon.
        middlePanelConstraints.anchor = GridBagConstraints.WEST;
        middlePanelConstraints.gridx = 2;
        middlePanelConstraints.gridy = 0;
        middlePanelConstraints.weightx = 1;
        bannerJPanel.add(textPanel, middlePanelConstraints);
        // Caps the height at 90 pixels so the wrapper's vertical BoxLayout does not stretch the
        // banner, while the width stays unbounded.
        bannerJPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 90));

        // Keeps both rows in step with language changes while the banner shows.
        listenToLanguageWhileShowing(preferences, bannerJPanel, new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                label.setText( preferences.getLocalizedString(ProToStoreBanner.class, "smallBanner.firstRow"));
                btnLabel.setText(preferences.getLocalizedString(ProToStoreBanner.class, "smallBanner.secondRow"));
            }
        });
        // Wrapper Component
        JPanel wrapperPanel = new JPanel();
        wrapperPanel.setLayout(new BoxLayout(wrapperPanel, BoxLayout.Y_AXIS));
        // BoxLayout ignores the grid-bag constraints passed here, so the component is simply
        // placed first, above the banner.
        wrapperPanel.add(componentToDecorate,middlePanelConstraints);
        wrapperPanel.add(bannerJPanel);

        return wrapperPanel;
    }

    /**
     * If neither platform check passes, this returns null and leaves componentToDecorate
     * untouched. Otherwise it adds spacers and the banner to componentToDecorate and returns that
     * same panel. The banner holds a title row with a close icon, a white separator, a description
     * and a rounded download button.
     */
    public static JComponent createBanner(UserPreferences preferences , JPanel componentToDecorate) {
        if (!SystemUtility.macSupportedBySwiftBridge() && !SystemUtility.windowsSupportedBySwiftBridge()) {
            return null;
        }
        /*
         * Banner Panel
         */
        ProToStoreBanner bannerJPanel = new ProToStoreBanner(true);
        bannerJPanel.setLayout(new GridBagLayout());
        GridBagConstraints gBC = new GridBagConstraints();

        // Top Panel with Close Button
        JPanel topPanel = new JPanel(new GridBagLayout());
        topPanel.setOpaque(false);
        ImageIcon closeIcon = new ImageIcon(PhotoPanel.class.getResource("resources/icons/close_icon_banner.png"));
        JLabel title = new JLabel(preferences.getLocalizedString(ProToStoreBanner.class, "largeBanner.title"));
        title.setForeground(Color.white);
        title.setFont(title.getFont().deriveFont(15f).deriveFont(Font.BOLD));

        JLabel closeButton = new JLabel(closeIcon);

        // The click is reported to analytics, and then only the banner panel is hidden while the
        // wrapper stays in place. Once hidden, the banner stops showing, which removes its
        // language listener.
        closeButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                AnalyticsManager.getInstance().manageData(AnalyticsData.closeBanner());
                bannerJPanel.setVisible(false);
            }
        });
        gBC.gridx = 0;
        gBC.gridy = 0;
        gBC.weightx = 0.1;
        // A strut as wide as the close icon plus 4 pixels roughly balances the close button on the
        // right, keeping the title near the centre. The weights 0.1, 0.7 and 0.1 split spare width
        // in the ratio 1:7:1.
        topPanel.add(Box.createHorizontalStrut(closeIcon.getIconWidth() + 4), gBC);
        gBC.gridx = 1;
        gBC.gridy = 0;
        gBC.weightx = 0.7;
        topPanel.add(title, gBC);

        gBC.gridx = 2;
        gBC.gridy = 0;
        gBC.weightx = 0.1;
        topPanel.add(closeButton, gBC);

        // gBC is reused from here on, so fill HORIZONTAL and gridwidth 3 carry over to every later
        // cell. The download button never resets them, so it spans all three columns minus its
        // 8-pixel side insets.
        gBC.gridx = 0;
        gBC.gridy = 0;
        gBC.fill = GridBagConstraints.HORIZONTAL;
        gBC.gridwidth = 3;
        bannerJPanel.add(topPanel, gBC);

        // Horizontal Separator
        JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
        // Replaces the look-and-feel drawing with one white line, 1 pixel high, across the top of
        // the separator.
        separator.setUI(new BasicSeparatorUI() {
            @Override
            public void paint(Graphics g, JComponent c) {
                // Set the separator color to pure white
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, c.getWidth(), 1); // Draw only a 1px line
            }
        });

        gBC.gridx = 0;
        gBC.gridy = 1;
        // This inset also carries over until the description sets its own.
        gBC.insets = new Insets(4, 0, 0, 0);
        gBC.fill = GridBagConstraints.HORIZONTAL;
        bannerJPanel.add(separator, gBC);


        JLabel descriptionLabel = new JLabel(preferences.getLocalizedString(ProToStoreBanner.class, "largeBanner.description"));
        descriptionLabel.setForeground(Color.white);

        // With gridwidth still 3, the description spans three columns starting at column 1.
        gBC.gridx = 1;
        gBC.gridy = 2;
        gBC.weightx = 0;
        gBC.insets = new Insets(14, 0, 8, 0);
        gBC.fill = GridBagConstraints.HORIZONTAL;
        bannerJPanel.add(descriptionLabel, gBC);

        // The corner arcs are 4 pixels wide, with 5-pixel vertical and 10-pixel horizontal
        // margins.
        JButton downloadButton = new RoundedButton(preferences.getLocalizedString(ProToStoreBanner.class, "largeBanner.button"),4, new Insets(5,10,5,10) );

        downloadButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ReviewUtility.getInstance().openAppStorePage(true);
            }
        });

        gBC.gridx = 0;
        gBC.gridy = 3;
        gBC.insets = new Insets(10, 8, 4, 8);
        bannerJPanel.add(downloadButton, gBC);

         listenToLanguageWhileShowing(preferences, bannerJPanel, new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                title.setText(preferences.getLocalizedString(ProToStoreBanner.class, "largeBanner.title"));
                descriptionLabel.setText(preferences.getLocalizedString(ProToStoreBanner.class, "largeBanner.description"));
                downloadButton.setText(preferences.getLocalizedString(ProToStoreBanner.class, "largeBanner.button"));
            }
        });

        // Wrapper Panel for Banner to show at bottom of parent Panel
        JPanel wrapperJPanel = new JPanel();
        // The banner goes in BorderLayout's centre, so it fills the wrapper.
        wrapperJPanel.setLayout(new BorderLayout());
        wrapperJPanel.setOpaque(true);
        wrapperJPanel.setBackground(Color.red);
        wrapperJPanel.add(bannerJPanel);

        // Configuring banner to show at bottom of parent by adding placeholders above it

        GridBagConstraints contentConstraints = new GridBagConstraints();
        // Each spacer has weighty 0.4 and the banner row has 0, so all spare height goes above the
        // banner and pushes it to the bottom. With fill VERTICAL and anchor FIRST_LINE_START, each
        // cell keeps its preferred width and sits at the left.
        contentConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        contentConstraints.fill = GridBagConstraints.VERTICAL;
        contentConstraints.gridx = 0;
        contentConstraints.gridy = 0;
        contentConstraints.weightx = 1;
        contentConstraints.weighty = 0.4 ;

        JPanel componentPlaceHolder = new JPanel();
        componentPlaceHolder.setBackground(Color.green);
        componentPlaceHolder.setOpaque(false);
        JPanel secondPlaceHolder = new JPanel();
        secondPlaceHolder.setBackground(Color.black);
        secondPlaceHolder.setOpaque(false);
        // These constraints take effect only if componentToDecorate uses a GridBagLayout.
        componentToDecorate.add(componentPlaceHolder, contentConstraints);
        contentConstraints.gridy = 1;
        componentToDecorate.add(secondPlaceHolder, contentConstraints);
        contentConstraints.gridy = 2;
        contentConstraints.weighty = 0 ;
        // Only weighty and insets change for the banner row, so it keeps its preferred width and
        // sits 20 pixels in from the left edge.
        contentConstraints.insets = new Insets(0,20,0,0) ;
        componentToDecorate.add(wrapperJPanel, contentConstraints);

        return componentToDecorate;
    }

    /**
     * Registers the language listener to the preferences only while the banner shows, so that
     * the preferences don't keep a closed or discarded banner, and updates its texts each time it
     * shows again.
     */
    private static void listenToLanguageWhileShowing(UserPreferences preferences, JComponent banner,
                                                     PropertyChangeListener languageListener) {
        banner.addHierarchyListener(new HierarchyListener() {
            @Override
            public void hierarchyChanged(HierarchyEvent ev) {
                // Only changes in whether the banner is showing count; other hierarchy events,
                // such as a new parent, are ignored.
                if ((ev.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
                    // Removing first on every change means repeated shows never register the
                    // listener twice, and a hide just unregisters it.
                    preferences.removePropertyChangeListener(UserPreferences.Property.LANGUAGE, languageListener);
                    if (banner.isShowing()) {
                        preferences.addPropertyChangeListener(UserPreferences.Property.LANGUAGE, languageListener);
                        // Called with null to refresh the texts at once, catching up on any
                        // language change made while the banner was hidden; the listeners passed
                        // in never read the event.
                        languageListener.propertyChange(null);
                    }
                }
            }
        });
    }
}
