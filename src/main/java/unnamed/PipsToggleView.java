package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Check box of an order panel that switches a distance between pips (checked) and price
 * (unchecked). The user's toggles are reported to the listener; setChecked from code is not.
 */
public class PipsToggleView implements ViewProvider {

    public CheckBox checkBox;
    public PipsToggleListener listener;
    public boolean updating;

    public PipsToggleView(Context context, PipsToggleListener listener, boolean checked) {
        this.listener = listener;
        checkBox = new CheckBox(context);
        checkBox.setText("Pips");
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!updating && PipsToggleView.this.listener != null) {
                    PipsToggleView.this.listener.onToggle(isChecked);
                }
            }
        });
    }

    @Override
    public View getView() {
        return checkBox;
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setChecked(boolean checked) {
        updating = true;
        checkBox.setChecked(checked);
        updating = false;
    }

    public void setListener(PipsToggleListener listener) {
        this.listener = listener;
    }

    public interface PipsToggleListener {
        void onToggle(boolean checked);
    }
}
