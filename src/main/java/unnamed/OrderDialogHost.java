package unnamed;

/**
 * Holds an order form's submit action: the form's fields tell it whether their values allow the
 * order to be sent.
 */
public interface OrderDialogHost {
    void setOrderEnabled(boolean enabled);
}
