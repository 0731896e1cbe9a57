package unnamed;

import org.achartengine.model.Line;

/**
 * A drawing line that stands for an alert; o() gives the plain line it was made from.
 */
public interface SeriesLine
{
    Line o();
}
