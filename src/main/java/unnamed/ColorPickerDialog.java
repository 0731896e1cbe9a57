/*
 * Wraps a ThemedAlertDialog that lets the user choose a colour in HSV space. It has a vertical hue
 * bar and a saturation/value square, with thumbs that are moved by changing their RelativeLayout
 * margins. Both touch listeners write into the shared hsv array, move their thumb and repaint the
 * new-colour swatch, while the old swatch keeps the starting colour. OK reports getColor() to the
 * Listener, and Cancel or a dialog cancel reports onCancelled. Build the object, optionally add a
 * neutral button, then call show(); the thumbs are placed on the first layout pass, because
 * measured sizes are zero before that.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veldefen.ui.prefs.ColorPicker;

public class ColorPickerDialog {

    /**
     * onCancelled is reached from two paths: the negative button and the dialog's cancel listener.
     */
    public interface Listener {
        void onColorSelected(ColorPickerDialog dialog, int color);
        void onCancelled(ColorPickerDialog dialog);
    }

    public final ImageView hueThumb;
    public final ImageView satValThumb;
    public final View content;

    public final ColorPicker colorPicker;

    /**
     * Holds hue (0 to 360) and saturation and value (0 to 1). This is the only colour state; both
     * thumbs and the swatch are derived from it.
     */
    public final float[] hsv = new float[3];
    public final View oldColorView;
    public final View newColorView;
    public final ThemedAlertDialog dialog;
    public final ViewGroup container;
    public final Listener callback;

    public ColorPickerDialog(final Context context, int initialColor, Listener listener) {
        callback = listener;

        // Color.colorToHSV ignores alpha and Color.HSVToColor returns an opaque colour, so any
        // alpha in initialColor is lost in the result.
        Color.colorToHSV(initialColor, hsv);

        final View root = LayoutInflater.from(context).inflate(ThemeRes.colorPickerLayout,null);
        content = root.findViewById(ViewIds2.hueBar);
        colorPicker = (ColorPicker) root.findViewById(ViewIds2.colorPicker);
        hueThumb = (ImageView) root.findViewById(ViewIds2.hueThumb);
        oldColorView = root.findViewById(ViewIds2.oldColor);
        newColorView = root.findViewById(ViewIds2.newColor);
        satValThumb = (ImageView) root.findViewById(ViewIds2.satValThumb);
        container = (ViewGroup) root.findViewById(ViewIds2.container);

        // Tints the square with the starting hue before any touch occurs.
        colorPicker.setHue(getHue());
        oldColorView.setBackgroundColor(initialColor);
        newColorView.setBackgroundColor(initialColor);

        content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down, move and up all update the colour, so a tap alone selects a hue; other
                // actions return false and are not consumed.
                if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {

                    float y = event.getY();
                    if (y < 0.f) y = 0.f;
                    if (y > content.getMeasuredHeight()) y = content.getMeasuredHeight() - .001f; // to avoid looping from end to start.
                    // The top of the bar is hue 0 and the bottom approaches 360. For example, with
                    // a height of 360 and y of 90, the hue is 360 - 1 × 90 = 270.
                    float hue = 360f - 360f / content.getMeasuredHeight()*y;
                    // 360 and 0 are the same hue; using 0 keeps the thumb at the top instead of
                    // the bottom.
                    if (hue == 360.f) hue = 0.f;
                    setHue(hue);

                    // update view
                    colorPicker.setHue(getHue());
                    updateHueThumb();
                    newColorView.setBackgroundColor(getColor());
                    return true;
                }
                return false;
            }
        });

        colorPicker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {

                    float x = event.getX();
                    float y = event.getY();

                    if (x < 0.f) x = 0.f;
                    if (x > colorPicker.getMeasuredWidth()) x = colorPicker.getMeasuredWidth();
                    if (y < 0.f) y = 0.f;
                    if (y > colorPicker.getMeasuredHeight()) y = colorPicker.getMeasuredHeight();

                    // Saturation is x / width and value is 1 - y / height. For example, a 200×200
                    // square touched at (50, 50) gives saturation 0.25 and value 0.75, and the
                    // top-left corner is white.
                    setSaturation(1.f / colorPicker.getMeasuredWidth() * x);
                    setValue(1.f - (1.f / colorPicker.getMeasuredHeight() * y));

                    // update view
                    updateSatValThumb();
                    newColorView.setBackgroundColor(getColor());
                    return true;
                }
                return false;
            }
        });

        dialog = new ThemedAlertDialog(context);
        // callback may be null; the buttons then only close the dialog.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE,context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) callback.onColorSelected(ColorPickerDialog.this,getColor());
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE,context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) callback.onCancelled(ColorPickerDialog.this);
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) callback.onCancelled(ColorPickerDialog.this);
            }
        });


        // Zero spacing lets the layout fill the dialog edge to edge.
        dialog.setView(root,0, 0, 0, 0);

        // The listener runs once and then removes itself, so later layout passes do not reset the
        // thumb margins.
        root.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    updateHueThumb();
                    updateSatValThumb();
                    root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        );

    }

    public void setNeutralButton(CharSequence hint, DialogInterface.OnClickListener listener) {
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, hint, listener);
    }

    public void show() {
        dialog.show();
    }

    public void updateHueThumb() {
       // This is the inverse of the touch mapping: y = height - hue × height / 360. With a height
       // of 360 and a hue of 270, y is 90. A hue of 0 gives y equal to height, which is then reset
       // to 0 so the thumb sits at the top.
       float y = content.getMeasuredHeight() - (getHue() * content.getMeasuredHeight() / 360.f);

        if (y == content.getMeasuredHeight()) y = 0.f;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hueThumb.getLayoutParams();

        // Centres the hue thumb horizontally on the bar's left edge and vertically on y. The
        // container's padding is subtracted because the margins are measured from inside that
        // padding.
        int x = (int) (content.getLeft() - Math.floor(hueThumb.getMeasuredWidth() / 2) - container.getPaddingLeft());
        int xx = (int) (content.getTop() + y - Math.floor(hueThumb.getMeasuredHeight() / 2) - container.getPaddingTop());
        layoutParams.leftMargin = x;
        layoutParams.topMargin = xx;

        hueThumb.setLayoutParams(layoutParams);
    }

    public void updateSatValThumb () {
        // Centres the thumb on the point (saturation × width, (1 - value) × height) inside the
        // square, offset by the square's position and the container's padding.
        float x = getSaturation() * colorPicker.getMeasuredWidth();
        float y = (1.0F - getValue()) * colorPicker.getMeasuredHeight();

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) satValThumb.getLayoutParams();
        layoutParams.leftMargin = (int) (colorPicker.getLeft() + x - Math.floor(satValThumb.getMeasuredWidth()/2) - container.getPaddingLeft());
        layoutParams.topMargin = (int) (colorPicker.getTop() + y - Math.floor(satValThumb.getMeasuredHeight()/2) - container.getPaddingTop());
        satValThumb.setLayoutParams(layoutParams);
    }

    /**
     * The result is always opaque, because HSVToColor uses an alpha of 255.
     */
    public final int getColor() {
        return Color.HSVToColor(hsv);
    }

    public final float getHue() {
        return hsv[0];
    }

    public final float getSaturation() {
        return hsv[1];
    }

    public final float getValue() {
        return hsv[2];
    }

    public final void setHue(float hue) {
        hsv[0] = hue;
    }

    public final void setSaturation(float saturation) {
        hsv[1] = saturation;
    }

    public final void setValue(float value) {
        hsv[2] = value;
    }

}
