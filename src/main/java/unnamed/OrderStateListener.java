package unnamed;

/**
 * Listener interface of order status.
 *
 */
public interface OrderStateListener extends OrderDialogHost {
    /**
     * Set order enabled state callback.
     *
     * @param enabled value of order enabled state.
     */
    void setOrderEnabled(boolean enabled);
}
