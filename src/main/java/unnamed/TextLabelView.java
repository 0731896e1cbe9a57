/*
 * A content view that lazily builds a centred, themed text label with a background colour from the
 * chart style's getDecimals value and a 48 dp minimum height.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;

public class TextLabelView extends ContentView {
    public TextView labelView;
    public CharSequence text;
    public ChartStyle colorScheme;

    public TextLabelView(Context context, CharSequence text, ChartStyle colorScheme) {
        super(context);
        this.text = text;
        this.colorScheme = colorScheme;
    }

    @Override
    public View createView() {
        // Built only once; later calls return the same TextView, so changing text or colorScheme
        // afterwards does not affect it.
        if (labelView==null) {
            labelView = new TextView(context);
            DeviceUtils.applyDefaultTheme(labelView);
            labelView.setText(text);
            labelView.setBackgroundColor(colorScheme.getDecimals());
            labelView.setMinHeight((int)(48 * AbstractBaseApplication.density));
            labelView.setGravity(Gravity.CENTER);
        }
        return labelView;
    }
}
