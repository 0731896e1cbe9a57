package unnamed;

/**
 * Panel arrangements for multi-chart views. Each SelectionState holds x, y, width and height as
 * fractions of the whole area, e.g. (0.5,0,0.5,1) is the right half. The largest or top-left panel
 * is listed first, then row by row.
 */
public abstract class ChartLayoutGrids {

    public static ChartPanelLayout.SelectionState[] layoutSingle = new ChartPanelLayout.SelectionState[]{
        new ChartPanelLayout.SelectionState(0,0,1,1)
    };

    public static ChartPanelLayout.SelectionState[] layoutTwoRows = new ChartPanelLayout.SelectionState[] {
        new ChartPanelLayout.SelectionState(0,0,1,0.5),
        new ChartPanelLayout.SelectionState(0,0.5,1,0.5)
    };

    public static ChartPanelLayout.SelectionState[] layoutTwoColumns = new ChartPanelLayout.SelectionState[] {
        new ChartPanelLayout.SelectionState(0,0,0.5,1),
        new ChartPanelLayout.SelectionState(0.5,0,0.5,1)
    };

    /**
     * The left half is full height. The right half is split into top and bottom.
     */
    public static ChartPanelLayout.SelectionState[] layoutThreeLeftSplit = new ChartPanelLayout.SelectionState[]{
        new ChartPanelLayout.SelectionState(0,0,0.5,1),
        new ChartPanelLayout.SelectionState(0.5,0.0,0.5,0.5),
        new ChartPanelLayout.SelectionState(0.5,0.5,0.5,0.5)
    };

    /**
     * The top half is full width. The bottom half is split into left and right.
     */
    public static ChartPanelLayout.SelectionState[] layoutThreeBottomSplit = new ChartPanelLayout.SelectionState[]{
            new ChartPanelLayout.SelectionState(0,0,1,0.5),
            new ChartPanelLayout.SelectionState(0.0,0.5,0.5,0.5),
            new ChartPanelLayout.SelectionState(0.5,0.5,0.5,0.5)
    };

    /**
     * The left half is full height. The right half holds three rows starting at 0, 0.33 and 0.66.
     */
    public static ChartPanelLayout.SelectionState[] layoutFourLeftSplit = new ChartPanelLayout.SelectionState[]{
        new ChartPanelLayout.SelectionState(0,0,0.5,1),
        new ChartPanelLayout.SelectionState(0.5,0,0.5,0.33),
        new ChartPanelLayout.SelectionState(0.5,0.33,0.5,0.33),
        new ChartPanelLayout.SelectionState(0.5,0.66,0.5,0.33)
    };

    public static ChartPanelLayout.SelectionState[] layoutFourBottomSplit = new ChartPanelLayout.SelectionState[]{
        new ChartPanelLayout.SelectionState(0,0,1,0.5),
        new ChartPanelLayout.SelectionState(0,0.5,0.33,0.5),
        new ChartPanelLayout.SelectionState(0.33,0.5,0.33,0.5),
        new ChartPanelLayout.SelectionState(0.66,0.5,0.33,0.5)
    };
    public static ChartPanelLayout.SelectionState[] layoutFourGrid = new ChartPanelLayout.SelectionState[]{
            new ChartPanelLayout.SelectionState(0,0,0.5,0.5),
            new ChartPanelLayout.SelectionState(0.5,0,0.5,0.5),
            new ChartPanelLayout.SelectionState(0,0.5,0.5,0.5),
            new ChartPanelLayout.SelectionState(0.5,0.5,0.5,0.5)
    };

    /**
     * Two rows of three columns. Thirds use 0.33 and 0.66, so the last column ends at 0.99 rather
     * than 1.
     */
    public static ChartPanelLayout.SelectionState[] layoutSixGrid = new ChartPanelLayout.SelectionState[]{
        new ChartPanelLayout.SelectionState(0,0,0.33,0.5),
            new ChartPanelLayout.SelectionState(0.33,0,0.33,0.5),
            new ChartPanelLayout.SelectionState(0.66,0.0,0.33,0.5),
            new ChartPanelLayout.SelectionState(0.0,0.5,0.33,0.5),
            new ChartPanelLayout.SelectionState(0.33,0.5,0.33,0.5),
            new ChartPanelLayout.SelectionState(0.66,0.5,0.33,0.5)
    };

    /**
     * Three rows of two columns. The rows start at 0, 0.33 and 0.66.
     */
    public static ChartPanelLayout.SelectionState[] layoutSixGridTall = new ChartPanelLayout.SelectionState[]{
        new ChartPanelLayout.SelectionState(0,0,0.5,0.33),
            new ChartPanelLayout.SelectionState(0.5,0,0.5,0.33),
            new ChartPanelLayout.SelectionState(0.0,0.33,0.5,0.33),
            new ChartPanelLayout.SelectionState(0.5,0.33,0.5,0.33),
            new ChartPanelLayout.SelectionState(0.0,0.66,0.5,0.33),
            new ChartPanelLayout.SelectionState(0.5,0.66,0.5,0.33)
    };
}
