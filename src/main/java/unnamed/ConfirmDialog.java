/*
 * Shows a confirmation dialog with a text input, a prefilled value field and an optional remember
 * checkbox, and reports the user's choice to a ConfirmListener. The constructor builds every view
 * through init after the field initializers have run, so init always sees the checkbox shown and
 * checked and an empty initial text. Setters called afterwards update both the field and the live
 * view. The positive button sends the stored initial text, the input field's text and the tracked
 * checkbox state, while the negative button and dismissal both call onCancel.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.HoloEditText;

public class ConfirmDialog extends ThemedAlertDialog {
  public EditText valueEditText;
  public HoloEditText inputField;
  public View contentView;
  public String initialText = "";
  public ConfirmListener listener = null;
  /**
   * Read by init only once, in the constructor; later changes go through setShowCheckBox, which
   * toggles the checkbox row but not the explanation text.
   */
  public boolean showCheckBox = true;
  /**
   * Doubles as the live checkbox state: the change listener writes every toggle back here, and the
   * positive button reads it.
   */
  public boolean checkedByDefault = true;
  public CheckBox rememberCheckBox;

  public Context context;

  public ConfirmDialog(Context context) {
    super(context);
    this.context = context;
    init();
  }

  private void init() {
    setTitle(AbstractBaseApplication.resources.getString(StringRes.Y6));

    contentView = View.inflate(getContext(), ResourceIds4.k, null);
    TextView title = (TextView) contentView.findViewById(ViewIds.xa);
    ViewStyles.applyDefaultTheme(title);
    TextView cancelAllButton = (TextView) contentView.findViewById(ViewIds.Qf);
    ViewStyles.applyDefaultTheme(cancelAllButton);
    TextView nameDescription =  (TextView) contentView.findViewById(ViewIds.Xb);
    ViewStyles.applyDefaultTheme(nameDescription);
    TextView explanation = (TextView) contentView.findViewById(ViewIds.H9);
    ViewStyles.applyDefaultTheme(explanation);

    inputField = (HoloEditText) contentView.findViewById(ViewIds.va);
    inputField.setHint(AbstractBaseApplication.resources.getString(StringRes.mc));
    inputField.setHintTextColor(AppNavigation.getAppState().getHintColor());

    rememberCheckBox = (CheckBox) contentView.findViewById(ViewIds.Wb);

    if(showCheckBox) {
      contentView.findViewById(ViewIds.v).setVisibility(View.VISIBLE);
      rememberCheckBox.setChecked(checkedByDefault);

      explanation.setText(Html.fromHtml(AbstractBaseApplication.resources.getString(StringRes.be,
        AbstractBaseApplication.resources.getString(StringRes.N2),
        AbstractBaseApplication.resources.getString(StringRes.N2))));
    } else {
      contentView.findViewById(ViewIds.v).setVisibility(View.GONE);
      // Hiding the box also clears the stored state, so a hidden checkbox reports remember as
      // false.
      rememberCheckBox.setChecked(checkedByDefault = false);

      explanation.setText(Html.fromHtml(AbstractBaseApplication.resources.getString(StringRes.ce,
        AbstractBaseApplication.resources.getString(StringRes.N2),
        AbstractBaseApplication.resources.getString(StringRes.N2))));
    }

    rememberCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        checkedByDefault = isChecked;
      }
    });

    valueEditText = (EditText) contentView.findViewById(ViewIds.Pf);
    valueEditText.setText(initialText);

    setView(contentView, 0, 0, 0, 0);

    // Both buttons and the dismiss callback check for a null listener, so the dialog can be shown
    // before setListener is called.
    setButton(DialogInterface.BUTTON_POSITIVE, context.getString(StringRes.a), new OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        if(listener != null) {
          // The item argument is the initialText field as last set, while name is read from
          // inputField at click time.
          listener.onConfirm(initialText, ConfirmDialog.this.inputField.getText().toString(), checkedByDefault);
        }
      }
    });

    setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(StringRes.C3), new OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        if(listener != null) {
          listener.onCancel();
        }
      }
    });

    // Any dismissal is also reported as a cancel, for example when the dialog is closed without
    // pressing a button.
    setOnDismissListener(new OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface arg0) {
        if(listener != null) {
          listener.onCancel();
        }
      }
    });
  }

  @Override
  public boolean shouldDismiss(DialogInterface dialog, int which) {
    return true;
  }

  public void setListener(ConfirmListener listener) {
    this.listener = listener;
  }

  /**
   * Stores the state first so it holds even if no checkbox view was found; the view is updated
   * only when present.
   */
  public void setChecked(boolean checked) {
    checkedByDefault = checked;
    if(rememberCheckBox != null) {
      rememberCheckBox.setChecked(checked);
    }
  }

  public void setShowCheckBox(boolean visible) {
    showCheckBox = visible;
    if(contentView != null) {
      contentView.findViewById(ViewIds.v).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }

  public void setInitialText(String text) {
    initialText = text;
    if(valueEditText != null) {
      valueEditText.setText(text);
    }
  }

  public static interface ConfirmListener {
    public boolean onConfirm(String item, String name, boolean remember);
    public boolean onCancel();
  }
}
