package unnamed;

/**
 * Fragment base for screens that get results while they are not shown: such a result is handed
 * over when the fragment is resumed.
 */
public abstract class BaseFragment extends AppFragment {

    /**
     * Carries the result it is created with and receives it in onResult when it runs.
     */
    public abstract static class ResultCallback implements Runnable {
        public final Object result;

        public ResultCallback(Object result) {
            this.result = result;
        }

        public abstract void onResult(Object result);

        @Override
        public void run() {
            onResult(result);
        }
    }

    /**
     * True while the fragment is added to a resumed activity, so dialogs can be shown now.
     */
    public boolean isAttachedToUi() {
        return isAdded() && getActivity() != null && isResumed();
    }

    /**
     * The callback runs with its result when the fragment is resumed; the message is the one the
     * callback's result carries and shows then.
     */
    public void showResultDialog(ResultCallback callback, String message) {
        postOnResume(callback);
    }
}
