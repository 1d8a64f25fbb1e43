package uiutil;

import main.Oscar;

/**
 * This abstract class illustrates the basic functionality required
 * for a dialog that modifies properties for a set of Observer objects
 */
public abstract class PropertySheet extends ImagePanel {
    
    /**
     * Create an empty property sheet
     */
    public PropertySheet() {
        super();
        // Every sheet takes the application's shared background colour.
        setBackground(Oscar.backgroundColor);
    }

    /**
     * Set the property sheet with values from the active observer
     */
    public abstract void setValues();

    /**
     * Set the values of the active observer
     * @see #setValues
     */
    public abstract boolean save();

    /**
     * Display modification instructions
     */
    public abstract boolean help();


    /**
     * Process if the change has already been made
     * @see #save
     */
    public abstract boolean changed();

    /**
     * Removes all child components before the sheet itself is removed.
     */
    public void removeNotify() {
        // The children go before super.removeNotify, while the sheet still holds them.
        removeAll();
        super.removeNotify();
    }  
}
