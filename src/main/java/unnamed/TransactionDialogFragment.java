/*
 * Shows a trade ticket for one quote, either as a dialog with Confirm and Cancel buttons or
 * embedded in the fragment's own view. It reports the built Transaction, or a cancel, to the
 * listener the caller supplied. While resumed, it asks the current session's stream handler for
 * updates on the quote. Messages with what == 1 reach a main-thread Handler, which forwards the
 * quote to the ticket view. onAttach must run first so the presenter is set, and onCreateView
 * creates the handler before onResume subscribes with it.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;

import com.veldefen.portfolio.model.Transaction;
import com.veldefen.ui.AbstractBaseApplication;

import java.util.Collections;

public class TransactionDialogFragment extends DialogFragment {
   /**
    * May be null; both button handlers check it before calling.
    */
   public final TransactionDialogFragment.Listener listener;
   /**
    * Set to null by the constructor, so getTitle picks the new-transaction title.
    */
   public final Transaction transaction;
   public final Quote2 target;
   public TradeTicketView view;
   /**
    * Taken from the application's current session in setApp. subscribe and unsubscribe both
    * dereference it.
    */
   public BaseTradingSession presenter;
   public AbstractBaseApplication app;
   /**
    * Created in onCreateView and cleared in onDestroyView; it runs on the main looper.
    */
   public Handler handler;

   /**
    * The constructor the framework calls when it re-creates the fragment after a rotation or a
    * process restore.
    */
   public TransactionDialogFragment() {
      this(null, null, null);
   }

   public TransactionDialogFragment(Quote2 target, String text, TransactionDialogFragment.Listener listener) {
      this.target = target;
      this.transaction = null;
      this.listener = listener;
   }

   private String getTitle() {
      return this.transaction != null
            ? AbstractBaseApplication.resources.getString(StringRes.transaction_title_existing)
            : AbstractBaseApplication.resources.getString(StringRes.transaction_title_new);
   }

   private void attachView(ViewGroup group) {
      // Both the dialog path and the embedded path build their ticket for target through here.
      this.view = new TradeTicketView(group.getContext(), this.target);
      group.addView(this.view.getView());
   }

   private void unsubscribe() {
      // Stops monitoring the target's full key for this handler; called on every onPause.
      this.getPresenter().getStreamHandler().stopMonitoringSet(this.handler, Collections.singleton(this.target.getBasicQuote().getFullKey()));
   }

   private void subscribe() {
      // Requests updates for the single target quote, with replies posted to handler; called on
      // every onResume.
      this.getPresenter().getStreamHandler().requestWorkspaces(this.handler, new WorkspaceDTO(""), Collections.singletonList(this.target));
   }

   public Transaction getTransaction() {
      // Reads the ticket's current state at call time. view is null after onDestroyView.
      return this.view.buildTransaction();
   }

   public final BaseTradingSession getPresenter() {
      return this.presenter;
   }

   public final void createHandler() {
      this.handler = new Handler(Looper.getMainLooper()) {
         @Override
         public void handleMessage(Message message) {
            // A what of 1 carries a Quote2 in obj. The null check covers messages still queued
            // after onDestroyView cleared view.
            if (message.what == 1) {
               Quote2 quote = (Quote2)message.obj;
               if (TransactionDialogFragment.this.view != null) {
                  TransactionDialogFragment.this.view.onResult(quote);
               }
            } else {
               super.handleMessage(message);
            }

         }
      };
   }

   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      // A copy that the framework re-created has lost its quote and the listener its caller set,
      // so it closes instead of showing a ticket for no quote.
      if (bundle != null) {
         this.dismissAllowingStateLoss();
      }
   }

   @Override
   public void onActivityCreated(Bundle bundle) {
      super.onActivityCreated(bundle);
      if (!this.getShowsDialog()) {
         // Embedded mode attaches the ticket to the layout inflated in onCreateView. Dialog mode
         // builds its ticket in onCreateDialog instead.
         this.attachView((ViewGroup)this.getView());
      }

   }

   @Override
   public void onAttach(Activity activity) {
      // Runs before super.onAttach so the presenter is set for the later lifecycle steps. The cast
      // requires the activity's Application to be an AbstractBaseApplication.
      this.setApp((AbstractBaseApplication)activity.getApplication());
      super.onAttach(activity);
   }

   @Override
   public Dialog onCreateDialog(Bundle bundle) {
      LayoutInflater inflater = this.getActivity().getLayoutInflater();
      View content = inflater.inflate(Layouts.transaction_dialog, (ViewGroup) null, false);
      content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      ContextThemeWrapper wrapper = new ContextThemeWrapper(this.getActivity(), ThemedAlertDialog.getThemeResId());
      ThemedAlertDialog dialog = new ThemedAlertDialog(wrapper) {
         @Override
         public void onStart() {
            super.onStart();
            WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
            // Measures the content on each start, so the window width can follow the content's
            // measured width while the height wraps.
            int spec = ViewStyles.makeMeasureSpec(-2, 0);
            content.measure(spec, spec);
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.width = content.getMeasuredWidth();
            this.getWindow().setAttributes(attributes);
            this.getWindow().clearFlags(131080);
         }
      };
      // The ticket goes into content before setView, so the dialog shows it from the start.
      this.attachView((ViewGroup)content);
      dialog.setView(content);
      dialog.setTitle(this.getTitle());
      // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
      dialog.setButton(-1, AbstractBaseApplication.resources.getString(StringRes.button_confirm), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialogInterface, int which) {
            if (TransactionDialogFragment.this.listener != null) {
               // Builds the transaction from the ticket at the moment of the click.
               TransactionDialogFragment.this.listener.onConfirmed(TransactionDialogFragment.this.getTransaction());
            }

         }
      });
      dialog.setButton(-2, AbstractBaseApplication.resources.getString(StringRes.button_cancel), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialogInterface, int which) {
            if (TransactionDialogFragment.this.listener != null) {
               TransactionDialogFragment.this.listener.onCancel();
            }

         }
      });
      return dialog;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
      this.createHandler();
      // In dialog mode, the default view is used. Otherwise the ticket layout is inflated here for
      // onActivityCreated to fill.
      return this.getShowsDialog() ? super.onCreateView(inflater, group, bundle) : inflater.inflate(Layouts.transaction_dialog, (ViewGroup) null, false);
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.handler = null;
      // With view cleared, quote messages still queued on the old handler skip the ticket through
      // the null check in handleMessage.
      this.view = null;
   }

   @Override
   public void onPause() {
      super.onPause();
      // Paired with subscribe in onResume, so quote updates flow only while the fragment is
      // resumed.
      this.unsubscribe();
   }

   @Override
   public void onResume() {
      super.onResume();
      this.subscribe();
   }

   public final void setApp(AbstractBaseApplication application) {
      this.app = application;
      // Stored once at attach time, so the presenter stays the session that was current then.
      this.presenter = application.getCurrentSession();
   }

   /**
    * Receives the dialog's outcome: onConfirmed with the transaction built from the ticket, or
    * onCancel.
    */
   public interface Listener {
      void onConfirmed(Transaction transaction);

      void onCancel();
   }
}
