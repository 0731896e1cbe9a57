package unnamed;

/**
 * Something on the chart that a tap can select: drawing lines and their points.
 */
public interface SelectableChart
{
    void h(boolean selected);

    boolean l();
}
