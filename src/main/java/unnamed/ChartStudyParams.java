/*
 * Holds one chart study's settings: constructor defaults, which parse then overwrites position by
 * position from a semicolon-separated string.
 */
package unnamed;

import android.graphics.Color;

import java.net.URLDecoder;

public class ChartStudyParams {
    public int level;
    public int limit;
    public int width;
    public int color;
    public String text;
    public String symbol;

    public ChartStudyParams(String symbol) {
        this.symbol = symbol;
        this.text = "";
        this.level = 1;
        this.limit = 999;
        this.width = 20;
        this.color = AppGlobals.getConfig().getSizeConfigG();
    }

    public void parse(String parm) {
        if (parm == null) {
            return;
        }
        // Missing trailing parts keep their current values; for example, "ABC;5" sets only symbol
        // and width.
        String[] arr = parm.split(";");
        int len = arr.length;
        if (len >= 1) {
            this.symbol = arr[0];
        }
        if (len >= 2) {
            // A non-numeric width throws NumberFormatException.
            this.width = Integer.valueOf(arr[1]);
        }
        if (len >= 3) {
            this.text = URLDecoder.decode(arr[2]);
        }
        if (len >= 4) {
            // The hex digits get a "#" prefix; an unparsable value makes parseColor throw
            // IllegalArgumentException.
            this.color = Color.parseColor("#" + arr[3]);
        }
    }
}
