/*
 * Connects the fragment's account to its current connect target on a background executor, after
 * SubaccountSelectListener has set that target.
 */
package unnamed;

final class ConnectSubaccountTask implements Runnable {

    private final SubaccountSelectListener listener;

    public ConnectSubaccountTask(SubaccountSelectListener listener) {
        this.listener = listener;
    }

    public void run() {
        listener.service.selectAccount(listener.fragment.account, listener.fragment.account.getAccountToConnect());
    }
}
