/*
 * Hosts the screen for adding or editing one alert condition. onCreate reads the item id and the
 * edit flag from the launching intent's extras, fetches the condition through the session's stream
 * handler, and hands it, together with the whole extras bundle, to a ConditionEditorView placed in
 * the layout's container. The top bar carries a confirm button. When the editor reports valid
 * input, returnResult packs the editor's state into a result intent and the screen finishes.
 */
package com.veldefen.ui.alert.conditioneditor;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;

import unnamed.Quote2;
import unnamed.AppNavigation;
import unnamed.ConditionEditorView;
import unnamed.DrawableIds;
import unnamed.ViewStyles;
import unnamed.LayoutIds;
import unnamed.StringIds;
import unnamed.ViewIds;

public class AddAlertConditionActivity extends BaseActivity
{
    public Quote2 condition;

    public boolean editMode;

    public ConditionEditorView conditionEditor;

    public TextView confirmButton;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The title is set before the base onCreate and before the canProceed check, so it is
        // applied even when setup stops early.
        setPageTitle(AbstractBaseApplication.resources.getString(StringIds.add_alert_condition_title));
        super.onCreate(savedInstanceState);

        // Returning here leaves condition, conditionEditor and confirmButton null, because nothing
        // below has run.
        if (!canProceed()) {
            return;
        }

        setContentView(LayoutIds.add_alert_condition);

        // The launching intent must carry extras, since both lines read from them. Bundle.getInt
        // reads a missing "itemId" as 0, and getBoolean reads a missing "isEdit" as false.
        condition = loadCondition();
        editMode = getIntent().getExtras().getBoolean("isEdit");

        FrameLayout layout = (FrameLayout) findViewById(ViewIds.condition_editor_container);

        // The editor gets the whole extras bundle as well as the loaded condition, so any other
        // extra the caller passed is available to it.
        conditionEditor = new ConditionEditorView(this, layout, condition, getIntent().getExtras(), getUserSession());

        setupTopBar();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Resets the editor's quote each time the activity pauses, after the base class has
        // handled the pause.
        conditionEditor.resetQuote();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Looks up the condition by the "itemId" extra through the session's stream handler;
     * getWorkspace determines what comes back for an unknown id.
     */
    public final Quote2 loadCondition()
    {
        int itemId = getIntent().getExtras().getInt("itemId");

        return getUserSession().getStreamHandler().getWorkspace(itemId);
    }

    private void setupTopBar()
    {
        // This must run before setCustomView, which reads the confirmButton field this call fills.
        createConfirmButton();
        actionBar.setCustomView(confirmButton);
        actionBar.setTitle(AbstractBaseApplication.resources.getString(StringIds.add_alert_condition_title));
    }

    public final void createConfirmButton()
    {
        confirmButton = new TextView(this);
        confirmButton.setText(AbstractBaseApplication.resources.getString(StringIds.confirm));
        confirmButton.setCompoundDrawablesWithIntrinsicBounds(
                ViewStyles.createTintedDrawable(DrawableIds.confirm_icon,
                      AppNavigation.getAppState().getPalette().getBackgroundColor(),
                      AppNavigation.getAppState().getPalette().getTextColor()), null, null, null);
        // The gap between icon and text is 3 density-independent pixels converted to pixels, for
        // example 6 px at density 2.0, with the int cast truncating any fraction.
        confirmButton.setCompoundDrawablePadding((int) (3 * AbstractBaseApplication.density));
        confirmButton.setBackgroundColor(AppNavigation.getAppState().getPalette().getColorScheme().getNearBlack());
        confirmButton.setTextColor(AppNavigation.getAppState().getPalette().getColorScheme().getGray());
        confirmButton.setTypeface(AbstractBaseApplication.getRegularTypeface());
        confirmButton.setGravity(Gravity.CENTER_VERTICAL);
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // An invalid editor makes the tap do nothing; the result is set and the screen
                // closed only when isValid returns true.
                if (conditionEditor.isValid()) {
                    returnResult();
                    finish();
                }
            }
        });
    }

    /**
     * The pattern tab sends the pattern name, chart type, bar range and instrument side as
     * separate extras, while the other tab merges the editor's quote-state bundle instead. The
     * operator, label, logic operator, timescale and default-timescale flag are added in both
     * cases.
     */
    public final void returnResult()
    {
        Intent intent = new Intent();
        intent.putExtra("isPattern", conditionEditor.isPatternTab());
        intent.putExtra("isEdit", editMode);
        // Outside edit mode "editedCondAbb" is absent from the result.
        if (editMode) {
            intent.putExtra("editedCondAbb", conditionEditor.getAbbreviation());
        }

        if (conditionEditor.isPatternTab()) {
            intent.putExtra("patternName", conditionEditor.getFunctionName());
            intent.putExtra("patternChartType", conditionEditor.getStudyName());
            intent.putExtra("patternFromBar", conditionEditor.getFromBar());
            intent.putExtra("patternBarsBack", conditionEditor.getBarsBack());
            intent.putExtra("templateInstrumentSide", conditionEditor.getStudyAbbreviation());
        } else {
            intent.putExtras(conditionEditor.getQuoteState());
        }
        intent.putExtra("operatorSign", conditionEditor.getOperator().getValue());
        intent.putExtra("conditionText", conditionEditor.getOperandLabel());
        intent.putExtra("logicalOperator", conditionEditor.getLogicOperator());
        intent.putExtra("timescale", conditionEditor.getSelectedTimescale());
        intent.putExtra("defaultTimescale", conditionEditor.isDefaultTimescaleSelected());
        // When the editor has no config key, "quoteSymbol" is left out of the result entirely
        // instead of being sent as null.
        if (conditionEditor.getConfigKey() != null) {
            intent.putExtra("quoteSymbol", conditionEditor.getConfigKey());
        }

        // Result code 234 is not RESULT_OK, so callers must test for 234 to read these extras.
        setResult(234, intent);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
}
