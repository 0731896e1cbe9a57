/*
 * An AlertDialog built in a theme chosen by the configured style name. setButton records each
 * listener, and onStart replaces each button's click handler with one that asks shouldDismiss,
 * calls the recorded listener and dismisses. setCancelable only stores the flag until the next
 * onStart applies it. show does nothing when the owner activity is finishing or destroyed.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.HashMap;
import java.util.Map;

public class ThemedAlertDialog extends AlertDialog {
    public Context context;
    public boolean cancelable = true;
    public Map buttonListeners = new HashMap();

    public ThemedAlertDialog(Context context) {
        // getThemeResId is static because it must run before super() completes, when no instance
        // exists yet.
        super(new ContextThemeWrapper(context, getThemeResId()));
        this.context = context;
    }

    /**
     * Names must match exactly, including case. A null config, or a name such as "black", falls
     * through to blackTheme, the same result as "Black".
     */
    public static int getThemeResId() {
        final ChartStyle config = AppGlobals.getConfig();
        if (config != null) {
            if ("Black".equals(config.getName())) {
                return ThemeHolder.blackTheme;
            }
            if ("White".equals(config.getName())) {
                return ThemeHolder.whiteTheme;
            }
            if ("Blue".equals(config.getName())) {
                return ThemeHolder.blueTheme;
            }
            if ("Gray".equals(config.getName())) {
                return ThemeHolder.grayTheme;
            }
            if ("NetStationDark".equals(config.getName())) {
                return ThemeHolder.terminalDarkTheme;
            }
            if ("DirectFX".equals(config.getName())) {
                return ThemeHolder.firstBrokerTheme;
            }
            if ("CFH".equals(config.getName())) {
                return ThemeHolder.secondBrokerTheme;
            }
            if ("VantageFX".equals(config.getName())) {
                return ThemeHolder.thirdBrokerTheme;
            }
            if ("NoorLight".equals(config.getName())) {
                return ThemeHolder.brokerLightTheme;
            }
            if ("NoorDark".equals(config.getName())) {
                return ThemeHolder.brokerDarkTheme;
            }
        }
        return ThemeHolder.blackTheme;
    }

    /**
     * Always true here. An override that returns false makes a button click neither call the
     * listener nor dismiss the dialog.
     */
    public boolean shouldDismiss(DialogInterface dialog, int which) {
        return true;
    }

    public Context getHostContext() {
        return context;
    }

    public void checkShowing() {
        isShowing();
    }

    /**
     * getButton can return null before the dialog is created, so binding waits for onStart. The
     * new view listener replaces the dialog's own button handling, so every button click goes
     * through shouldDismiss. The listener runs before dismiss().
     */
    public final void bindButton(final int which, final OnClickListener listener) {
        View target = getButton(which);
        if (target != null) {
            target.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shouldDismiss(ThemedAlertDialog.this, which)) {
                        if (listener != null) {
                            listener.onClick(ThemedAlertDialog.this, which);
                        }
                        dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // setCancelable comes second, so the stored flag is the one in effect after both calls.
        super.setCanceledOnTouchOutside(true);
        // Calls super directly because this class's setCancelable only stores the flag.
        super.setCancelable(cancelable);

        // A button without a recorded listener gets null, and bindButton then only dismisses on
        // click.
        bindButton(BUTTON_POSITIVE, (OnClickListener) buttonListeners.get(BUTTON_POSITIVE));
        bindButton(BUTTON_NEGATIVE, (OnClickListener) buttonListeners.get(BUTTON_NEGATIVE));
        bindButton(BUTTON_NEUTRAL, (OnClickListener) buttonListeners.get(BUTTON_NEUTRAL));
    }

    @Override
    public void setButton(int whichButton, CharSequence text, OnClickListener listener) {
        super.setButton(whichButton, text, listener);
        // The listener is also given to super, but onStart's binding replaces the button's click
        // handling, so dismissal follows shouldDismiss.
        buttonListeners.put(whichButton, listener);
    }

    @Override
    public void setCancelable(boolean flag) {
        // Does not call super, so a call made after the dialog has started takes effect only at
        // the next onStart.
        this.cancelable = flag;
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);

        // Only this int overload restyles the title; the CharSequence overload goes straight to
        // AlertDialog.
        TextView title = (TextView) findViewById(ViewIds2.alertTitle);
        AppModule.styleTitle(title, AppGlobals.getAppInstance());
    }

    @Override
    public void setView(View view, int viewSpacingLeft, int viewSpacingTop, int viewSpacingRight, int viewSpacingBottom) {
        // Horizontal padding comes from dialogPreferredPadding in alertDialogStyle, with -1 if the
        // attribute is absent. Top padding is 20 dp, so 40 px at density 2.0, and bottom padding
        // is 0. The caller's spacing values go to super unchanged.
        final TypedArray typedArray = context.obtainStyledAttributes(ThemeHolder.alertDialogStyle, new int[]{android.R.attr.dialogPreferredPadding});
        float px16 = typedArray.getDimensionPixelOffset(0, -1);
        // The TypedArray is recycled as soon as its one value is read.
        typedArray.recycle();
        float px20 = 20 * context.getResources().getDisplayMetrics().density;

        view.setPadding((int) px16, (int) px20, (int) px16, 0);
        super.setView(view, viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom);
    }

    @Override
    public void show() {
        Activity anchor = getOwnerActivity();
        // With no owner activity set, the dialog is shown without these checks.
        if (anchor != null) {
            if (anchor.isFinishing()) {
                return;
            }
            if (anchor.isDestroyed()) {
                return;
            }
        }

        super.show();
    }
}
