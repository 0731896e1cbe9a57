/*
 * Fragment base that tracks whether it is resumed and shows a message either at once as an OK
 * dialog or, when not resumed, as a long toast whose dialog is shown on the next resume. The
 * resumed flag and pendingAction are the shared state: onResume sets the flag, runs the subclass
 * hook onResumeReady, then posts any pending action to the list view. Attach and detach register
 * and drop one FlagSet listener on the app event bus.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Toast;

public abstract class ListFragmentBase extends BaseFragment {
    public ListView listView;
    public boolean resumed = false;
    public Runnable pendingAction;
    public FlagSet resumeListener;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registers only when no listener is held, so a repeated attach without a detach adds no
        // second listener.
        if (this.resumeListener == null) {
            this.resumeListener = new FlagSet();
            AppEventBus.getInstance().addListener(this.resumeListener);
        }

    }

    @Override
    public final void onDetach() {
        super.onDetach();
        AppEventBus.getInstance().removeListener(this.resumeListener);
        this.resumeListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Subclasses overriding onPause must call super, or messages keep going straight to
        // dialogs while paused.
        this.resumed = false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.resumed = true;
        this.onResumeReady();
        // A pending action needs listView to be assigned; View.post runs it later on the UI
        // thread, after onResumeReady.
        Runnable pendingAction = this.pendingAction;
        if (pendingAction != null) {
            this.listView.post(pendingAction);
            this.pendingAction = null;
        }

    }

    public abstract void onResumeReady();

    public final boolean isFragmentResumed() {
        return this.resumed;
    }

    public final void showMessage(String message) {
        if (this.isFragmentResumed()) {
            this.showDialog(message);
        } else {
            this.showToastAndDefer(new ValueRunnable(message) {
                @Override
                public void accept(Object value) {
                    this.showDialogMessage((String) value);
                }

                public void showDialogMessage(String message) {
                    ListFragmentBase.this.showDialog(message);
                }
            }, message);
        }

    }

    public final void showToastAndDefer(Runnable action, String message) {
        // Only one action is kept: a second message before the next resume replaces the first
        // one's dialog, though both toasts show.
        this.pendingAction = action;
        Toast.makeText(this.getActivity(), message, Toast.LENGTH_LONG).show();
    }

    public final void showDialog(String message) {
        ThemedAlertDialog dialog = new ThemedAlertDialog(this.getActivity());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle(this.getFragmentTag());
        dialog.setMessage(message);
        // -1 is DialogInterface.BUTTON_POSITIVE.
        dialog.setButton(-1, this.getActivity().getString(StringRes.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The button only dismisses the dialog.
            }
        });
        dialog.show();
    }

    /**
     * Captures a value at construction and passes it to accept when run.
     */
    public abstract static class ValueRunnable implements Runnable {
        public final Object value;

        public ValueRunnable(Object value) {
            this.value = value;
        }

        public abstract void accept(Object value);

        @Override
        public final void run() {
            this.accept(this.value);
        }
    }
}
