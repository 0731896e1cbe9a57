/*
 * Lays out a horizontal row with a text label at the start and a value view supplied by a
 * subclass, splitting spare width by the subclass's weights. The row is built once, from the
 * constructor. Subclass overrides of the abstract getters therefore run before the subclass's own
 * fields are set. Enabling or disabling the row is passed down to every child.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;

public abstract class LabeledRow extends LinearLayout {
    public TextView label;
    public String text;

    public abstract View getValueView();
    public abstract float getLabelWeight();
    public abstract float getValueWeight();
    public abstract String getLabelText();

    public LabeledRow(Context context) {
        super(context);
        buildLayout();
    }

    private void buildLayout() {
        setOrientation(HORIZONTAL);
        this.label = ViewStyles.createLabel(getContext(), getLabelText());
        this.label.setId(1);
        Resources resources = getContext().getResources();
        // The weights share out any extra width between label and value.
        LayoutParams layoutParamsLabel = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, getLabelWeight());
        layoutParamsLabel.leftMargin = (int) resources.getDimension(DimenRes.rowMargin);
        addView(this.label, layoutParamsLabel);

        // getValueView is called once here, and the returned view becomes a child of this row, so
        // it must not already have a parent.
        View valueView = getValueView();
        valueView.setId(2);
        LayoutParams valueParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, getValueWeight());
        valueParams.rightMargin = (int) resources.getDimension(DimenRes.rowMargin);
        // Align the value view to the end of the row
        if (valueView instanceof LinearLayout && ViewStyles.isRtl())
            ((LinearLayout) valueView).setGravity(Gravity.END);
        else if (valueView instanceof LinearLayout)
            ((LinearLayout) valueView).setGravity(Gravity.RIGHT);
        if (valueView instanceof RelativeLayout && ViewStyles.isRtl())
            ((RelativeLayout) valueView).setGravity(Gravity.END);
        else if (valueView instanceof RelativeLayout)
            ((RelativeLayout) valueView).setGravity(Gravity.RIGHT);

        int spec = ViewStyles.makeMeasureSpec(-2, 0);
        this.label.measure(spec, spec);
        valueView.measure(spec, spec);
        // Minimum width is both measured widths plus 48 dp converted with the screen density; a
        // 100 px label, a 60 px value and density 2 give 100 + 60 + 96 = 256 px.
        setMinimumWidth((int) (((float) label.getMeasuredWidth()) + ((float) valueView.getMeasuredWidth()) + (48.0f * AbstractBaseApplication.density)));

        // The value view starts with the row's current enabled state, so it matches even before
        // setEnabled is ever called.
        valueView.setEnabled(isEnabled());
        addView(valueView, valueParams);
    }

    public String getText() {
        return this.text;
    }

    /**
     * getText returns null until this is called; the label shows the same string.
     */
    public void setText(String str) {
        this.text = str;
        this.label.setText(str);
    }

    @Override
    public void setEnabled(boolean z) {
        super.setEnabled(z);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).setEnabled(z);
        }
    }
}
