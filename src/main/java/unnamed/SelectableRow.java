/*
 * A FrameLayout row with a check box in the top-right corner, backed by a SelectionState that
 * holds four numbers, a checked flag and a code. Taps outside the check box go through a
 * GestureDetector to the listener's onTap, and clicks on the check box go to onCheckChanged.
 * setChecked updates the state's flag and swaps the row background; init calls it once so the
 * background matches the starting state. bind stores a ValueSeries and a Quote2, and takeItem and
 * takeQuote each hand them back once.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.veldefen.ui.AbstractBaseApplication;

public class SelectableRow extends FrameLayout {

    /**
     * Only the four numbers take part in equals, hashCode and serialize; checked and code do not.
     */
    public static class SelectionState {
        public double low, high, weight, scale;
        public boolean checked;
        public char code;

        public SelectionState(double low, double high, double weight, double scale) {
            this.low = low;
            this.high = high;
            this.weight = weight;
            this.scale = scale;
            this.checked = false;
        }

        /**
         * Parses the pipe-separated form that serialize writes: "1.0|2.0|0.5|3.0" gives low 1,
         * high 2, weight 0.5 and scale 3. The pipe is escaped because split takes a regex. Fewer
         * than four parts throws ArrayIndexOutOfBoundsException, and a part that is not a number
         * throws NumberFormatException.
         */
        public SelectionState(String record, boolean checked, char code) {
            String[] parts = record.split("\\|");
            this.low = Double.parseDouble(parts[0]);
            this.high = Double.parseDouble(parts[1]);
            this.weight = Double.parseDouble(parts[2]);
            this.scale = Double.parseDouble(parts[3]);
            this.checked = checked;
            this.code = code;
        }

        public static boolean arraysEqual(SelectionState[] a, SelectionState[] b) {
            // A null array counts as unequal, even when both arrays are null, and the lengths must
            // match before contents are compared.
            if ((a == null) || (b == null) || (a.length != b.length)) {
                return false;
            }
            if (a == b) {
                return true;
            } else {
                // Each element of b must have an equal somewhere in a, in any order. Counts of
                // repeated elements are not compared, so [x, x, y] and [x, y, y] match.
                for (SelectionState s : b) {
                    boolean contains = false;
                    for (SelectionState t : a) {
                        if (t.equals(s)) {
                            contains = true;
                            break;
                        }
                    }
                    if (contains) continue;
                    return false;
                }
            }
            return true;
        }


        public String serialize() {
            // Writes the four numbers only, so checked and code must be passed to the parsing
            // constructor separately.
            return this.low + "|" + this.high + "|" + this.weight + "|" + this.scale;
        }

        public boolean isScaleAboveOne() {
            return this.scale > 1d;
        }

        public boolean isChecked() {
            return checked;
        }

        public boolean isWeightAboveOne() {
            return this.weight > 1d;
        }

        @Override public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null) return false;
            if (getClass() != o.getClass()) return false;
            SelectionState other = (SelectionState) o;
            // Compares bit patterns, so NaN equals NaN while 0.0 and -0.0 differ, which keeps
            // equals consistent with hashCode.
            if (Double.doubleToLongBits(scale) != Double.doubleToLongBits(other.scale))
                return false;
            if (Double.doubleToLongBits(low) != Double.doubleToLongBits(other.low)) return false;
            if (Double.doubleToLongBits(high) != Double.doubleToLongBits(other.high)) return false;
            if (Double.doubleToLongBits(weight) != Double.doubleToLongBits(other.weight))
                return false;
            return true;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        @Override public int hashCode() {
            final int prime = 31;
            int result;
            long temp;
            temp = Double.doubleToLongBits(scale);
            // The same as prime * 1 + bits, the usual 31-based combination over the four fields
            // that equals compares.
            result = prime + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(low);
            result = prime * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(high);
            result = prime * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(weight);
            result = prime * result + (int) (temp ^ (temp >>> 32));
            return result;
        }
    }

    public interface OnRowActionListener {
        public boolean onTap(SelectableRow selectableRow);
        void onCheckChanged(SelectableRow selectableRow);
    }
    /**
     * May be null; taps and clicks are then left unhandled.
     */
    public OnRowActionListener listener;
    public final SelectionState item;
    public CheckBox checkBox;
    public Rect hitRect = new Rect();
    public GestureDetector gestureDetector;
    public ValueSeries pendingItem;
    public Quote2 pendingQuote;

    public SelectableRow(Context context, OnRowActionListener listener, SelectionState item) {
        super(context);
        this.listener = listener;
        this.item = item;
        this.init(context);
    }

    public SelectionState getItem() {
        return item;
    }

    public void hideCheckBox() {
        checkBox.setVisibility(View.GONE);
    }

    public final void init(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Without a listener the tap is not consumed.
                if (listener != null) {
                    return listener.onTap(SelectableRow.this);
                }
                return super.onSingleTapConfirmed(e);
            }
        });

        checkBox = new CheckBox(context);
        checkBox.setFocusable(true);
        // The check box starts from the item's state.
        checkBox.setChecked(item.isChecked());
        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The CheckBox has already toggled itself when this runs. Nothing here copies
                    // that new state into the item, so the listener must do it, for example
                    // through setChecked.
                    listener.onCheckChanged(SelectableRow.this);
                }
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        checkBox.setLayoutParams(params);
        // 5 dp of padding, for example 10 px at density 2, which enlarges the check box's touch
        // area.
        int pad = (int) (AbstractBaseApplication.density * 5f);
        checkBox.setPadding(pad, pad, pad, pad);
        this.addView(checkBox);

        // keep the check box above any child added later
        this.setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewRemoved(View parent, View child) {
            }

            @Override
            public void onChildViewAdded(View parent, View child) {
                // A child added after init would otherwise be drawn over the check box and take
                // its touches.
                if (indexOfChild(checkBox) != getChildCount() - 1) {
                    bringChildToFront(checkBox);
                }
            }
        });

        // Applies the background that matches the starting checked state.
        this.setChecked(checkBox.isChecked());
    }

    public boolean isItemChecked() {
        return item.isChecked();
    }

    public boolean isCheckBoxChecked() {
        return checkBox.isChecked();
    }

    public Quote2 takeQuote() {
        // Hands back the bound quote once; a second call returns null until bind runs again.
        Quote2 quote = this.pendingQuote;
        this.pendingQuote = null;
        return quote;
    }

    public ValueSeries takeItem() {
        // One-shot like takeQuote: the stored series is cleared as it is returned.
        ValueSeries item = this.pendingItem;
        this.pendingItem = null;
        return item;
    }

    public void setChecked(boolean checked) {
        this.item.setChecked(checked);
        // Only the item and the background change; the check box keeps its own checked state, so
        // isCheckBoxChecked and isItemChecked can differ.
        Drawable bg = checked ? DrawableUtils.createLightingIcon(AppNavigation.getAppState().getAccentColor()) : DrawableUtils.createSeriesIcon(AppNavigation.getAppState());
        this.setBackgroundDrawable(bg);
    }

    public void bind(ValueSeries item, Quote2 quote) {
        this.pendingItem = item;
        this.pendingQuote = quote;
    }

    public void showCheckBox() {
        checkBox.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touches inside the check box's bounds get default handling so they reach the check box.
        // All other touches go to the gesture detector, whose result decides whether the row takes
        // over the event.
        checkBox.getHitRect(hitRect);
        if (hitRect.contains((int) ev.getX(), (int) ev.getY())) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return this.gestureDetector.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Uses the same split as onInterceptTouchEvent for touches that reach the row itself.
        checkBox.getHitRect(hitRect);
        if (hitRect.contains((int) ev.getX(), (int) ev.getY())) {
            return super.onTouchEvent(ev);
        } else {
            return this.gestureDetector.onTouchEvent(ev);
        }
    }

}
