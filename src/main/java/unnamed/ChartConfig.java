/*
 * Holds the settings of one chart: type, size, tick scale, point count, name, symbol, source,
 * title, scale factors, a legend flag and a list of study parameters. The three-string constructor
 * fills in defaults. applyParams then overrides some of them from an ampersand-separated option
 * string, changing the config it is given and returning that same object.
 */
package unnamed;

import android.content.res.Resources;

import java.util.Vector;

public class ChartConfig
{
    /**
     * Holds one ChartStudyParams for each study token that applyParams accepts; it starts empty.
     */
    public Vector studies;
    public int type;
    public int width;
    public int height;
    public int tickScale;
    public int points;
    public String name;
    public String symbol;
    public String source;
    public String title;
    public boolean visible;
    public float scaleX;
    public float scaleY;
    public boolean legend;
    
    /**
     * Leaves name, symbol and source null but still sets every other default.
     */
    public ChartConfig() {
        this(null, null, null);
    }
    
    public ChartConfig(final String name, final String symbol, final String source) {
        this.name = name;
        this.symbol = symbol;
        this.source = source;
        this.type = 3;
        this.width = 200;
        this.height = 200;
        this.tickScale = 86400;
        this.points = 100;
        this.visible = true;
        this.scaleX = 1.0f;
        // scaleY starts at -1 while scaleX starts at 1.
        this.scaleY = -1.0f;
        this.studies = new Vector();
    }
    
    public void addStudy(final ChartStudyParams studySetting) {
        this.studies.add(studySetting);
    }
    
    public int getPoints() {
        return this.points;
    }
    
    public int getTickScale() {
        return this.tickScale;
    }
    
    public int getType() {
        return this.type;
    }
    
    public void setLegend(final boolean legend) {
        this.legend = legend;
    }
    
    public void setPoints(final int points) {
        this.points = points;
    }
    
    public void setTickScale(final int tickScale) {
        this.tickScale = tickScale;
    }
    
    public void setType(final int type) {
        this.type = type;
    }
    
    public void setTitle(final String title) {
        this.title = title;
    }
    
    public static void loadResources(final Resources resources) {
    }
    
    // Applies "&"-separated options such as type=, tscale=, points=, vol, legend and study=
    public static ChartConfig applyParams(final ChartConfig chartConfig, final String s) {
        // A null option string returns the config unchanged.
        if (s == null) {
            return chartConfig;
        }
        final String[] split = s.split("&");
        for (int i = 0; i < split.length; ++i) {
            final String s2 = split[i];
            if (s2.startsWith("type=")) {
                // "type=" with no value is skipped: split drops the trailing empty piece, so the
                // array has length 1 and s3 is null.
                final String s3 = s2.split("=").length > 1 ? s2.split("=")[1] : null;
                if (s3 == null) {
                    continue;
                }
                // A value that is not a number makes parseInt throw NumberFormatException out of
                // this method, and options later in the string are not applied.
                chartConfig.setType(Integer.parseInt(s3));
            }
            else if (s2.startsWith("tscale=")) {
                final String s4 = s2.split("=")[1];
                if (s4 == null) {
                    continue;
                }
                chartConfig.setTickScale(Integer.parseInt(s4));
            }
            else if (s2.startsWith("points=")) {
                final String s5 = s2.split("=")[1];
                if (s5 == null) {
                    continue;
                }
                chartConfig.setPoints(Integer.parseInt(s5));
            }
            else if ("vol".equals(s2)) {
                // The exact token "vol" sets the title to an empty string.
                chartConfig.setTitle("");
            }
            else if (s2.startsWith("legend")) {
                chartConfig.setLegend(true);
            }
            else {
                // Tokens that match no known option are ignored.
                if (!s2.startsWith("study")) {
                    continue;
                }
                // Each study token adds a new ChartStudyParams. Only the text between the first
                // and second '=' is parsed, so "study=a=b" parses "a". A bare "study" adds an
                // unparsed entry.
                final ChartStudyParams tachartSettings = new ChartStudyParams("1");
                final String s6 = s2.split("=").length > 1 ? s2.split("=")[1] : null;
                if (s6 != null) {
                    tachartSettings.parse(s6);
                }
                chartConfig.addStudy(tachartSettings);
            }
        }
        return chartConfig;
    }
}
