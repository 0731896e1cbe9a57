/*
 * Serializable base for a labeled item with a checked flag; its text doubles as its string form.
 */
package com.veldefen.ui.views;

import java.io.Serializable;

public abstract class CheckableItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String text;
    public boolean isChecked;

    public CheckableItem(String text, boolean isChecked) {
        this.text = text;
        this.isChecked = isChecked;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
