package unnamed;

import com.veldefen.utils.Pair;

import java.util.List;

/**
 * A multichart as MultiChartFragment saves it and MultiChartXmlWriter writes it: the id of the list it
 * belongs to, the border width, and per cell a Pair of its SelectableRow.SelectionState and its
 * TradingChartView (null for a cell without a chart).
 */
public class MultiChartLayout {
    /**
     * Stored format version of the layout.
     */
    public int version;
    public int bw;
    public String id;
    public List<Pair<SelectableRow.SelectionState, TradingChartView>> items;
}
