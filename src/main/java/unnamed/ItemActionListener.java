/*
 * Defines a listener with separate no-argument callbacks for confirming and cancelling.
 */
package unnamed;

public interface ItemActionListener {

    public void onConfirm();
    public void onCancel();
}
