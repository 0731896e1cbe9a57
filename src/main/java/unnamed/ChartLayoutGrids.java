/*
 * Holds preset arrays of SelectableRow.SelectionState, one for each arrangement of one, two,
 * three, four or six cells, each entry built from four doubles between 0 and 1. The first and
 * third arguments step together, as do the second and fourth: layoutTwoColumns varies the first (0
 * then 0.5, with 0.5 as third), while layoutTwoRows varies the second. The arrays are public,
 * static and not final, so any caller can replace or edit them, and every other reader then sees
 * the change.
 */
package unnamed;

public abstract class ChartLayoutGrids {

    public static SelectableRow.SelectionState[] layoutSingle = new SelectableRow.SelectionState[]{
        new SelectableRow.SelectionState(0,0,1,1)
    };

    public static SelectableRow.SelectionState[] layoutTwoRows = new SelectableRow.SelectionState[] {
        new SelectableRow.SelectionState(0,0,1,0.5),
        new SelectableRow.SelectionState(0,0.5,1,0.5)
    };

    public static SelectableRow.SelectionState[] layoutTwoColumns = new SelectableRow.SelectionState[] {
        new SelectableRow.SelectionState(0,0,0.5,1),
        new SelectableRow.SelectionState(0.5,0,0.5,1)
    };

    /**
     * One full-height entry first, then two entries sharing the other half, split at 0.5 along the
     * second argument.
     */
    public static SelectableRow.SelectionState[] layoutThreeLeftSplit = new SelectableRow.SelectionState[]{
        new SelectableRow.SelectionState(0,0,0.5,1),
        new SelectableRow.SelectionState(0.5,0.0,0.5,0.5),
        new SelectableRow.SelectionState(0.5,0.5,0.5,0.5)
    };

    /**
     * The same three cells with the axes swapped: one full-span entry whose fourth argument is
     * 0.5, then two halves along the first argument.
     */
    public static SelectableRow.SelectionState[] layoutThreeBottomSplit = new SelectableRow.SelectionState[]{
            new SelectableRow.SelectionState(0,0,1,0.5),
            new SelectableRow.SelectionState(0.0,0.5,0.5,0.5),
            new SelectableRow.SelectionState(0.5,0.5,0.5,0.5)
    };

    /**
     * Three-way splits use 0.33 steps, so the entries start at 0, 0.33 and 0.66, and the last one
     * reaches 0.66 + 0.33 = 0.99 rather than 1.
     */
    public static SelectableRow.SelectionState[] layoutFourLeftSplit = new SelectableRow.SelectionState[]{
        new SelectableRow.SelectionState(0,0,0.5,1),
        new SelectableRow.SelectionState(0.5,0,0.5,0.33),
        new SelectableRow.SelectionState(0.5,0.33,0.5,0.33),
        new SelectableRow.SelectionState(0.5,0.66,0.5,0.33)
    };

    /**
     * Mirrors layoutFourLeftSplit: one wide entry, then three 0.33-wide entries starting at 0,
     * 0.33 and 0.66 along the first argument.
     */
    public static SelectableRow.SelectionState[] layoutFourBottomSplit = new SelectableRow.SelectionState[]{
        new SelectableRow.SelectionState(0,0,1,0.5),
        new SelectableRow.SelectionState(0,0.5,0.33,0.5),
        new SelectableRow.SelectionState(0.33,0.5,0.33,0.5),
        new SelectableRow.SelectionState(0.66,0.5,0.33,0.5)
    };
    public static SelectableRow.SelectionState[] layoutFourGrid = new SelectableRow.SelectionState[]{
            new SelectableRow.SelectionState(0,0,0.5,0.5),
            new SelectableRow.SelectionState(0.5,0,0.5,0.5),
            new SelectableRow.SelectionState(0,0.5,0.5,0.5),
            new SelectableRow.SelectionState(0.5,0.5,0.5,0.5)
    };

    /**
     * Three across by two down: first arguments 0, 0.33 and 0.66 with third 0.33, and second
     * arguments 0 and 0.5 with fourth 0.5.
     */
    public static SelectableRow.SelectionState[] layoutSixGrid = new SelectableRow.SelectionState[]{
        new SelectableRow.SelectionState(0,0,0.33,0.5),
            new SelectableRow.SelectionState(0.33,0,0.33,0.5),
            new SelectableRow.SelectionState(0.66,0.0,0.33,0.5),
            new SelectableRow.SelectionState(0.0,0.5,0.33,0.5),
            new SelectableRow.SelectionState(0.33,0.5,0.33,0.5),
            new SelectableRow.SelectionState(0.66,0.5,0.33,0.5)
    };

    /**
     * The same six cells with the axes swapped: two 0.5 steps along the first argument against
     * three 0.33 steps along the second.
     */
    public static SelectableRow.SelectionState[] layoutSixGridTall = new SelectableRow.SelectionState[]{
        new SelectableRow.SelectionState(0,0,0.5,0.33),
            new SelectableRow.SelectionState(0.5,0,0.5,0.33),
            new SelectableRow.SelectionState(0.0,0.33,0.5,0.33),
            new SelectableRow.SelectionState(0.5,0.33,0.5,0.33),
            new SelectableRow.SelectionState(0.0,0.66,0.5,0.33),
            new SelectableRow.SelectionState(0.5,0.66,0.5,0.33)
    };
}
