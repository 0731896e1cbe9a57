/*
 * Mutable settings for one chart-like group: a title, a size, a period, display flags and a
 * symbol, plus two lists of series (RequestOptions) and overlays (FilterSettings). The with*
 * methods set a field and return this so calls can be chained, while the set* methods return
 * nothing. Series are added to a list and looked up later by label.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class NewsSourceGroup {
    public String title;

    public int width;
    public int height;

    public int period;
    public boolean showVolume;
    public boolean showGrid;


    public String symbolName;
    public String symbolCode;
    public String label;

    /**
     * Both lists are public and are created in the constructor; they stay non-null unless a caller
     * reassigns the field.
     */
    public List<RequestOptions> series;
    public List<FilterSettings> overlays;


    public boolean pinned;
    public boolean hidden;
    public boolean frozen;
    public boolean visible;
    public boolean enabled;
    public boolean dirty;

    /**
     * Only the lists are initialised; every other field keeps the Java default, so visible and
     * enabled start as false and the strings start as null.
     */
    public NewsSourceGroup(){
        series = new ArrayList<>();
        overlays = new ArrayList();
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    public boolean isShowVolume() {
        return showVolume;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isFrozen() {
        return frozen;
    }

    public boolean isDirty() {
        return dirty;
    }

    public int getPeriod() {
        return period;
    }

    public String getTitle() {
        return title;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getSymbolName() {
        return symbolName;
    }

    public String getSymbolCode() {
        return symbolCode;
    }

    public String getLabel() {
        return label;
    }




    /**
     * Returns the live list, not a copy, so changes made by callers affect this group.
     */
    public List<RequestOptions> getSeries() {
        return series;
    }


    public List<FilterSettings> getOverlays() {
        return overlays;
    }




    /**
     * Chainable, for example new
     * NewsSourceGroup().withWidth(300).withHeight(200).withVisible(true).
     */
    public NewsSourceGroup withWidth(int width){
        this.width = width;
        return this;
    }
    public NewsSourceGroup withHeight(int height){
        this.height = height;
        return this;
    }
    public NewsSourceGroup withLabel(String label){
        this.label = label;
        return this;
    }
    public NewsSourceGroup withSymbolName(String symbolName){
        this.symbolName = symbolName;
        return this;
    }
    public NewsSourceGroup withSymbolCode(String symbolCode){
        this.symbolCode = symbolCode;
        return this;
    }

    public NewsSourceGroup withVisible(boolean visible){
        this.visible = visible;
        return this;
    }
    public NewsSourceGroup withEnabled(boolean enabled){
        this.enabled = enabled;
        return this;
    }


    public void setTitle(String val){
        this.title = val;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public void setShowVolume(boolean showVolume) {
        this.showVolume = showVolume;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * No duplicate or null check is done; the same series can be added twice.
     */
    public void addSeries(RequestOptions series){
        getSeries().add(series);
    }

    /**
     * A linear scan that returns the first series whose label equals the argument, or null if none
     * does. A null label argument throws a NullPointerException, and series with a null label
     * never match.
     */
    public RequestOptions findSeries(String label){
        for (RequestOptions item : series) {
            String s = item.getLabel();
            if(label.equals(s)){
                return item;
            }
        }

        return null;
    }

    public void addOverlay(FilterSettings overlay){
        getOverlays().add(overlay);
    }
}
