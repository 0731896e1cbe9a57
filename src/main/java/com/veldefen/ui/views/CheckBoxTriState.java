package com.veldefen.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import unnamed.AttrIds;
import unnamed.DrawableIds;
import unnamed.DrawableUtils2;

/**
 * Custom CheckBox that supports 3 states: - checked - partial - unchecked
 */
public class CheckBoxTriState extends CheckBox {

    /**
     * Kept for theme and resource lookups when the button drawable is rebuilt.
     */
    public Context context;
    /**
     * Tracked separately from CheckBox's own checked flag, which only serves to trigger the
     * listener.
     */
    public State state = State.UNCHECKED;
    public StateChangeListener listener;

    public CheckBoxTriState(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        init();
    }

    public CheckBoxTriState(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        init();
    }

    public CheckBoxTriState(Context context, AttributeSet attrs, int defStyle, int styleRes) {
        super(context, attrs, defStyle, styleRes);

        this.context = context;
        init();
    }

    public CheckBoxTriState(Context context) {
        super(context);

        this.context = context;
        init();
    }

    /**
     * Resolve theme colors.
     *
     * @param id Attribute ID to query
     * @return The theme value or zero.
     */
    public int resolveThemeAttr(int id) {
        TypedValue tv = new TypedValue();
        boolean res = context.getTheme().resolveAttribute(id, tv, true);

        // 0 is returned when not found, but this is also a valid color
        // (transparent)
        if (res) {
            return tv.data;
        }

        // 0 means "not found", and it is indistinguishable from a resolved transparent color.
        return 0;
    }

    /**
     * Initialize the view initially with default image and listener and a
     * default state
     */
    public final void init() {
        setFocusable(false);
        setClickable(true);

        // The drawable is set before the listener is attached, so the initial UNCHECKED icon shows
        // right away.
        updateButtonDrawable();

        setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each click moves PARTIAL_CHECKED or UNCHECKED to CHECKED, and CHECKED to
                // UNCHECKED, whatever isChecked says. Clicks never reach PARTIAL_CHECKED; only
                // setState can.
                switch (state) {
                    // when change from partial state to check do change to CHECK
                    case PARTIAL_CHECKED:
                        state = State.CHECKED;
                        break;
                    // when change from uncheck, change to CHECK
                    case UNCHECKED:
                        state = State.CHECKED;
                        break;
                    // when change from check, change to UNCHECK
                    case CHECKED:
                        state = State.UNCHECKED;
                        break;
                }
                updateButtonDrawable();

                // if has listener, notify listener
                if (listener != null) {
                    // The listener sees the new state after the icon has already changed.
                    listener.onStateChanged(CheckBoxTriState.this, state);
                }
            }
        });
    }

    /**
     * Set CheckBox state at runtime
     *
     * @param state new state
     */
    public void setState(State state) {
        // Does not notify the listener and does not change the underlying checked flag.
        // refreshDrawableState makes onCreateDrawableState run again with the new state.
        this.state = state;
        updateButtonDrawable();
        refreshDrawableState();
    }

    /**
     * Set state change listener to ask for change from parent view
     *
     * @param listener the interface instance
     */
    public void setListener(StateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Update button image based on current state.
     */
    public final void updateButtonDrawable() {
        Drawable buttonIcon = null;
        switch (state) {
            case PARTIAL_CHECKED:
                buttonIcon = DrawableUtils2.getTintedDrawable(
                        DrawableIds.checkbox_partial,
                        resolveThemeAttr(android.R.attr.colorControlActivated),
                        context.getResources()
                );
                break;
            case UNCHECKED:
                buttonIcon = DrawableUtils2.getTintedDrawable(
                        DrawableIds.checkbox_unchecked,
                        resolveThemeAttr(android.R.attr.colorControlNormal),
                        context.getResources()
                );
                break;
            case CHECKED:
                buttonIcon = DrawableUtils2.getTintedDrawable(
                        DrawableIds.checkbox_checked,
                        resolveThemeAttr(android.R.attr.colorControlActivated),
                        context.getResources()
                );
                break;
        }

        setButtonDrawable(buttonIcon);
    }

    /**
     * Drawable states that selectors can match: a custom partial state, and the platform checked
     * state.
     */
    public static final int[] STATE_PARTIAL = { AttrIds.state_partial };
    public static final int[] STATE_CHECKED = { android.R.attr.state_checked };

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // The View constructor asks for the drawable state (for its background) before this
        // class's fields are set: state is still null then, and the default (unchecked) applies.
        if (state == null || state == State.UNCHECKED) {
            return super.onCreateDrawableState(extraSpace);
        }

        // One extra slot holds the single state merged below. UNCHECKED adds nothing, so it keeps
        // the default size.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        switch (state) {
            case PARTIAL_CHECKED:
                mergeDrawableStates(drawableState, STATE_PARTIAL);
                break;
            case CHECKED:
                mergeDrawableStates(drawableState, STATE_CHECKED);
        }

        return drawableState;

    }

    public interface StateChangeListener {
        void onStateChanged(CheckBoxTriState cb, State state);
    }

}
