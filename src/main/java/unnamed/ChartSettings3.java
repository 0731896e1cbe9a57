/*
 * Holds mutable display settings for a chart element, plus an ordered list of ChartRenderer2
 * items. The constructor fills most fields with fixed defaults, and the static block at the end
 * supplies the shared typeface those defaults read. Callers then change settings through the
 * setters or the public fields, and manage the items with the insert, add, remove and clear
 * methods. Nothing here checks ranges or validates input: values are stored exactly as given.
 */
package unnamed;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartSettings3 {
    public float scaleFactor = 1.0F;
    /**
     * The constructor does not set this, so a new instance reports isEnabled() false until
     * setEnabled(true) is called.
     */
    public boolean enabled;
    /**
     * Static and not final, so a change here affects every instance. The constructor's fillColor
     * and borderColor defaults repeat grayColor's initial value as literals and do not read this
     * field, so changing grayColor does not change them.
     */
    public static int blueColor = -16776961;
    public static int grayColor = -3355444;
    /**
     * Assigned in the static block at the end of the class. Class initialization runs that block
     * before any constructor, so the constructor's defaultTypeface.toString() never sees null.
     */
    public static final Typeface defaultTypeface;
    public boolean locked;
    public boolean rounded;
    public int fillColor;
    public boolean outlined;
    public boolean dashed;
    public int selectedIndex;
    public String fontName;
    public int alignment;
    public float lineSpacing;
    public boolean shadow;
    public boolean hidden;
    public boolean selectable = false;
    public float strokeWidth;
    /**
     * Four ints per instance. The getter and setter pass the same array reference in and out, so
     * changing an element changes this object's padding.
     */
    public int[] padding;
    public boolean highlighted;
    public boolean animated;
    public int maxLength;
    public int borderColor;
    public boolean sticky;
    /**
     * A raw list. Only ChartRenderer2 values are added through the methods, but the field is
     * public. Any other element makes getItem throw ClassCastException and getItems throw
     * ArrayStoreException.
     */
    public List items;
    public boolean wrapText;
    public float cornerRadius;
    public boolean editable;
    public float titleSize;
    public boolean visible;
    public float rotation;
    public boolean filled;
    public String text;
    public float textSize;
    public int flags;
    /**
     * Background of the whole chart; drawn only while backgroundEnabled is set.
     */
    public int backgroundColor;
    /**
     * The constructor sets neither this nor backgroundColor, so they start at false and 0.
     */
    public boolean backgroundEnabled;

    /**
     * Fields not assigned here keep Java defaults: enabled and backgroundEnabled start false, and
     * backgroundColor starts at 0.
     */
    public ChartSettings3() {
        this.sticky = true;
        this.fontName = defaultTypeface.toString();
        this.fillColor = -3355444;
        this.dashed = false;
        this.lineSpacing = 1.5F;
        this.shadow = true;
        this.strokeWidth = 1.0F;
        // A new array for each instance, so instances do not share padding unless setPadding
        // passes the same array to several of them.
        this.padding = new int[]{20, 30, 10, 20};
        this.selectedIndex = 0;
        this.flags = 0;
        this.alignment = 0;
        this.maxLength = 15;
        this.hidden = false;
        this.borderColor = -3355444;
        this.items = new ArrayList();
        this.text = "";
        this.textSize = 15.0F;
        this.visible = true;
        this.filled = false;
        this.outlined = false;
        this.rounded = true;
        this.animated = true;
        this.editable = true;
        this.rotation = 0.0F;
        this.highlighted = false;
        this.titleSize = 12.0F;
        this.wrapText = true;
        this.cornerRadius = 10.0F;
        this.locked = false;
    }
    
    public void setBackgroundColor(final int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundEnabled(final boolean backgroundEnabled) {
        this.backgroundEnabled = backgroundEnabled;
    }

    public boolean isBackgroundEnabled() {
        return backgroundEnabled;
    }

    public void setBorderColor(final int borderColor) {
        this.borderColor = borderColor;
    }
    
    public void setSelectedIndex(final int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
    
    public void setText(final String text) {
        this.text = text;
    }
    
    public void setTextSize(final float textSize) {
        this.textSize = textSize;
    }
    
    public void setHighlighted(final boolean highlighted) {
        this.highlighted = highlighted;
    }
    
    public void setWrapText(final boolean wrapText) {
        this.wrapText = wrapText;
    }
    
    public final void setFillColor(final int fillColor) {
        this.fillColor = fillColor;
    }
    
    public void setCornerRadius(final float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }
    
    public void setAlignment(final int alignment) {
        this.alignment = alignment;
    }
    
    public void setTitleSize(final float titleSize) {
        this.titleSize = titleSize;
    }
    
    /**
     * Stores the caller's array without copying it, so later writes by the caller show up here. A
     * null or shorter array is accepted as-is.
     */
    public void setPadding(final int[] padding) {
        this.padding = padding;
    }
    
    public void setVisible(final boolean visible) {
        this.visible = visible;
    }
    
    /**
     * Goes through the two setters rather than the fields, so a subclass that overrides
     * setOutlined or setFilled still has its logic applied.
     */
    public void setOutlinedAndFilled(final boolean b) {
        this.setOutlined(b);
        this.setFilled(b);
    }
    
    public void setOutlined(final boolean outlined) {
        this.outlined = outlined;
    }
    
    public void setFilled(final boolean filled) {
        this.filled = filled;
    }
    
    public void setSticky(final boolean sticky) {
        this.sticky = sticky;
    }
    
    public void setShadow(final boolean shadow) {
        this.shadow = shadow;
    }
    
    public void setRounded(final boolean rounded) {
        this.rounded = rounded;
    }
    
    /**
     * Follows List.add(int, Object): an index equal to the size appends, and an index below 0 or
     * above the size throws IndexOutOfBoundsException.
     */
    public void insertItem(final int index, final ChartRenderer2 chartRenderer) {
        this.items.add(index, chartRenderer);
    }
    
    public void addItem(final ChartRenderer2 chartRenderer) {
        this.items.add(chartRenderer);
    }
    
    public int getBorderColor() {
        return this.borderColor;
    }
    
    public int getSelectedIndex() {
        return this.selectedIndex;
    }
    
    public String getText() {
        return this.text;
    }
    
    public float getTextSize() {
        return this.textSize;
    }
    
    public int getFillColor() {
        return this.fillColor;
    }
    
    public float getCornerRadius() {
        return this.cornerRadius;
    }
    
    public int getAlignment() {
        return this.alignment;
    }
    
    public float getTitleSize() {
        return this.titleSize;
    }
    
    public int[] getPadding() {
        return this.padding;
    }
    
    /**
     * Returns null only when the index is at or past the end; with 3 items, index 3 gives null. A
     * negative index still reaches List.get and throws.
     */
    public ChartRenderer2 getItem(final int index) {
        if (this.items.size() <= index) {
            return null;
        }
        return (ChartRenderer2) this.items.get(index);
    }
    
    public int getItemCount() {
        return this.items.size();
    }
    
    /**
     * Copies into a new array, so changing the array does not change the list.
     */
    public ChartRenderer2[] getItems() {
        return (ChartRenderer2[]) items.toArray(new ChartRenderer2[0]);
    }
    
    public boolean isEditable() {
        return this.editable;
    }
    
    public boolean isEnabled() {
        return this.enabled;
    }
    
    public boolean isHighlighted() {
        return this.highlighted;
    }
    
    public boolean isWrapText() {
        return this.wrapText;
    }
    
    public boolean isVisible() {
        return this.visible;
    }
    
    public boolean isLocked() {
        return this.locked;
    }
    
    public boolean isOutlined() {
        return this.outlined;
    }
    
    public boolean isFilled() {
        return this.filled;
    }
    
    public boolean isSticky() {
        return this.sticky;
    }
    
    public boolean hasShadow() {
        return this.shadow;
    }
    
    public void clearItems() {
        this.items.clear();
    }
    
    /**
     * Removes the first element that equals the argument, and does nothing if none does.
     */
    public void removeItem(final ChartRenderer2 chartRenderer) {
        this.items.remove(chartRenderer);
    }
    
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }
    
    static {
        // Style 0 is Typeface.NORMAL, so the default is plain serif.
        defaultTypeface = Typeface.create(Typeface.SERIF, 0);
    }
}
