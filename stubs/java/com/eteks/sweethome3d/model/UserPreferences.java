package com.eteks.sweethome3d.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Stand-in for the host program's user preferences: localized strings and the language property.
 */
public class UserPreferences {
  /**
   * Sweet Home 3D's UserPreferences is abstract and has many properties, while this stub is
   * concrete and has only LANGUAGE.
   */
  public enum Property {LANGUAGE}

  private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
  private String language = Locale.getDefault().getLanguage();

  public void addPropertyChangeListener(Property property, PropertyChangeListener listener) {
    this.propertyChangeSupport.addPropertyChangeListener(property.name(), listener);
  }

  public void removePropertyChangeListener(Property property, PropertyChangeListener listener) {
    this.propertyChangeSupport.removePropertyChangeListener(property.name(), listener);
  }

  public void setLanguage(String language) {
    String oldLanguage = this.language;
    this.language = language;
    this.propertyChangeSupport.firePropertyChange(Property.LANGUAGE.name(), oldLanguage, language);
  }

  /**
   * Returns the string of the key <code>SimpleClassName.resourceKey</code> in the bundle
   * <code>package</code> of the given class's package, in the current language.
   */
  public String getLocalizedString(Class<?> resourceClass, String resourceKey) {
    String bundleName = resourceClass.getPackage().getName() + ".package";
    ResourceBundle bundle = ResourceBundle.getBundle(bundleName, new Locale(this.language),
        resourceClass.getClassLoader());
    // A missing key throws MissingResourceException here, whereas Sweet Home 3D throws
    // IllegalArgumentException.
    return bundle.getString(resourceClass.getSimpleName() + "." + resourceKey);
  }
}
