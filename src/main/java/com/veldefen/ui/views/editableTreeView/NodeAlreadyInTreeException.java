package com.veldefen.ui.views.editableTreeView;

/**
 * Thrown when a node is added to a tree that already holds a node with the same id.
 */
public class NodeAlreadyInTreeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public NodeAlreadyInTreeException(String id, String oldNode) {
        super("The node has already been added to the tree: " + id + ". Old node is:" + oldNode);
    }
}
