package com.veldefen.ui.views.editableTreeView;

/**
 * Thrown when a node that the tree does not hold is asked for.
 */
public class NodeNotInTreeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public NodeNotInTreeException(String id) {
        super("The tree does not contain the node specified: " + id);
    }
}
