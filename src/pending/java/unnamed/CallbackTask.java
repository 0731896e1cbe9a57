/*
 * Processes the wrapped task's trade update through handleUpdate with its listener's trading
 * session; UpdateTask passes it to the pending-orders manager.
 */
package unnamed;

public class CallbackTask
implements Runnable {
    public final UpdateTask task;

    public CallbackTask(UpdateTask updateTask) {
        this.task = updateTask;
    }

    @Override
    public void run() {
        UpdateTask updateTask = this.task;
        TradeUpdateListener2.handleUpdate(updateTask.tradeBean, TradeUpdateListener2.getTrading(updateTask.listener));
    }
}
