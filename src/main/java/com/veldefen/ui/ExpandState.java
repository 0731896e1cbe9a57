package com.veldefen.ui;

/**
 * The expand state of a fragment (see ExpandableFragment.ExpandState), under the name that the
 * quote list screens build it with.
 */
public class ExpandState extends ExpandableFragment.ExpandState {
    public ExpandState() {
        super();
    }

    public ExpandState(boolean expanded, boolean expandable, int expandInto, int collapseInto) {
        super(expanded, expandable, expandInto, collapseInto);
    }
}
