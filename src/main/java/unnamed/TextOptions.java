/*
 * Mutable holder for title, subtitle, tooltip and hint text plus an enabled flag, with plain
 * getters and setters.
 */
package unnamed;

public class TextOptions {
    public String title;
    public String subtitle;
    public String tooltip;
    public String hint;
    public boolean enabled;

    /**
     * The strings start null and enabled starts true, so new options stay enabled until
     * setEnabled(false) is called.
     */
    public TextOptions() {
        enabled = true;
    }

    public String getHint() {
        return hint;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getTooltip() {
        return tooltip;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
