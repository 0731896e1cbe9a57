package unnamed;

/**
 * One colour of a drawn series: the ARGB colour and, optionally, its name (written as the "nam"
 * attribute of a colour list, see ChartXmlWriter.writeColorList).
 */
public class IndicatorValue {

    private final int color;
    private final String name;

    public IndicatorValue(int color, String name) {
        this.color = color;
        this.name = name;
    }

    public int getColor() {
        return color;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "IndicatorValue [color=" + Integer.toHexString(color) + ", name=" + name + "]";
    }
}
