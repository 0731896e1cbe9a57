/*
 * Provides an on-screen editor for a boolean condition built from symbols, AND, OR, NOT and
 * parentheses, where the text can be changed only through buttons and a grid of symbols. The
 * constructor reads the condition text and the list of conditions from the Bundle, extracts the
 * symbol list and builds the view into the parent. Clicks call insertToken or deleteText, which
 * rewrite conditionText; a refresh method then copies it into the editor, places the cursor, and
 * calls updateButtonStates and updateStatus. conditionText is the working copy that the editor
 * mirrors, so the refresh step must follow every change. Selection events snap the cursor and any
 * selected range to token boundaries.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.veldefen.alert.expression.LogicalExpression;
import com.veldefen.alert.expression.LogicalExpressionException;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.HoloButton;
import com.veldefen.ui.views.HoloEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Acts as the click listener for the operator and delete buttons, the item listener for the symbol
 * grid, and the selection listener of the editor.
 */
public class ConditionEditor implements View.OnClickListener, AdapterView.OnItemClickListener, HoloEditText.SelectionListener {

    public View rootView;
    public LayoutInflater inflater;
    public HoloEditText editor;
    public HoloButton andButton;
    public HoloButton orButton;
    public HoloButton notButton;
    public HoloButton openParenButton;
    public HoloButton closeParenButton;
    public TextView statusView;
    public ImageView statusIcon;
    public LinearLayout statusContainer;
    public HoloButtonListAdapter adapter;
    /**
     * Last range selection accepted by onSelectionChanged2; it is restored when a new selection
     * does not fall on token boundaries.
     */
    public int selectionStart;
    public int selectionEnd;
    /**
     * Set by updateStatus from the validation result of the current text.
     */
    public boolean valid;
    /**
     * Status message shown when validation reports no errors.
     */
    public String emptyText = AbstractBaseApplication.resources.getString(StringRes.validExpression);
    public Context context;
    public ViewGroup parent;
    public String conditionText;
    /**
     * Strings listed in the read-only Conditions dialog; the dialog casts each element to String.
     */
    public ArrayList conditionList;
    /**
     * Symbols shown in the grid; they are also the operand names used when parsing and evaluating,
     * so each element must be a String.
     */
    public List items;

    /**
     * The Bundle must hold a non-null "conditionText", because initView ends in
     * updateButtonStates, which calls substring on it.
     */
    public ConditionEditor(Context context, ViewGroup viewGroup, Bundle args) {
        this.context = context;
        this.parent = viewGroup;
        this.conditionText = args.getString("conditionText");
        this.conditionList = args.getStringArrayList("conditionList");
        this.items = ExpressionUtils.extractSymbolList(conditionText);
        initView();
    }
    @Override
    public void onSelectionChanged2(int currentSelectionStart, int currentSelectionEnd) {

        // Offsets are checked against conditionText, which the refresh methods keep equal to the
        // editor text.
        if (!StringUtils3.isBlank(conditionText)) {
            if (currentSelectionStart > 0 && currentSelectionStart < conditionText.length() && conditionText.charAt(currentSelectionStart) == ' ' && currentSelectionStart == currentSelectionEnd) {
                // cursor (empty selection) right before a space: keep it in place.
                editor.setSelection(currentSelectionStart);
            } else if (currentSelectionStart > 0 && currentSelectionStart < conditionText.length() && conditionText.charAt(currentSelectionStart) != ' ' && currentSelectionStart == currentSelectionEnd) {
                // cursor (empty selection) inside a word: move it to the word boundary.
                int newSelectionStart = ExpressionUtils.findWordBoundary(conditionText, currentSelectionStart);
                // Only an empty selection strictly inside the text is moved; a cursor at 0 or at
                // the end stays where it is.
                editor.setSelection(newSelectionStart);
            }
            // This check still uses the event's original offsets, so it runs after the cursor
            // handling above. For "C1 AND C2", selecting 2..6 is accepted because both offsets sit
            // on spaces, but selecting 3..6 is undone because offset 3 is the 'A'.
            if (currentSelectionStart != currentSelectionEnd && currentSelectionEnd >= 0 && currentSelectionEnd <= conditionText.length()) {
                // check to see if the current selection starts/ends with a blank space.
                // if it does, then force the symbol selection, otherwise, force the selection
                // back to whatever it was before this event.
                if ((currentSelectionStart == 0 || conditionText.charAt(currentSelectionStart) == ' ') && (currentSelectionEnd == conditionText.length() || conditionText.charAt(currentSelectionEnd) == ' ')) {
                    editor.setSelection(currentSelectionStart, currentSelectionEnd);
                    selectionStart = currentSelectionStart;
                    selectionEnd = currentSelectionEnd;
                } else {
                    try {
                        // force the selection to remain how it was before this event.
                        editor.setSelection(selectionStart, selectionEnd);
                    } catch (IndexOutOfBoundsException ex) {
                        // The stored range can lie beyond shorter text after an edit, so
                        // setSelection throws; the stored range and the cursor then fall back to
                        // the end of the text.
                        System.err.println(ex.getMessage());
                        selectionStart = conditionText.length();
                        selectionEnd = conditionText.length();
                        editor.setSelection(selectionEnd);
                    }
                }

            }
        }
        // Runs for every event, including blank text, so the enabled buttons always follow the
        // cursor.
        updateButtonStates();
    }
    /**
     * Leaves every input disabled; callers then enable only the tokens allowed at the cursor.
     */
    public final void disableAll() {
        adapter.setItemsEnabled(false);
        adapter.notifyDataSetChanged();
        andButton.setEnabled(false);
        orButton.setEnabled(false);
        notButton.setEnabled(false);
        openParenButton.setEnabled(false);
        closeParenButton.setEnabled(false);
    }

    public final void enableAdapter() {
        adapter.setItemsEnabled(true);
        adapter.notifyDataSetChanged();
    }

    public List getItems() {
        return items;
    }

    public String getExpressionText() {
        return editor.getText().toString();
    }

    /**
     * Parses the editor text against the symbols, sets every operand to false and evaluates. It
     * takes the key of the last result, drops its first and last characters and spaces the
     * parentheses, so a key "[A OR (B)]" becomes "A OR ( B )". Returns null when evaluation throws
     * or returns no results.
     */
    public String evaluateExpression() {
        String conditions = null;


        List items = getItems();
        LogicalExpression expression = ExpressionUtils.parseExpression(getExpressionText(), items);


        TreeMap operands = new TreeMap();
        for (int i=0; i < items.size(); i++) {
            operands.put((String)items.get(i), Boolean.FALSE);
        }

        List results = null;
        try {
            results = expression.evaluate(operands);
        } catch (LogicalExpressionException e) {
            e.printStackTrace();
        }
        if (results!= null && !results.isEmpty()) {
            // Each result is cast to BooleanSetting; only the last one is used.
            BooleanSetting result = (BooleanSetting) results.get(results.size() - 1);
            String key = result.getKey();
            conditions = padParentheses(key.substring(1, key.length() - 1));
        }


        return conditions;
    }


    /**
     * An empty selection removes the token to the left of the cursor. With "C1 AND C2" and the
     * cursor at 9, the text before the last space is kept, giving "C1 AND ". With no space before
     * the cursor, all text before it is dropped, and with the cursor at 0 nothing changes. A range
     * selection is cut out, whitespace is collapsed and trimmed, and the cursor moves to the end.
     */
    public final void deleteText() {
        int selectionStart = editor.getSelectionStart();
        int selectionEnd = editor.getSelectionEnd();
        if (selectionStart == selectionEnd) {
            String textToSelectionStart = conditionText.substring(0, selectionStart);
            if (textToSelectionStart.lastIndexOf(" ") != -1 && textToSelectionStart.length() > 0) {
                conditionText = textToSelectionStart.substring(0, textToSelectionStart.lastIndexOf(" ")) + " " + conditionText.substring(selectionStart);
            } else if (textToSelectionStart.lastIndexOf(" ") == -1 && textToSelectionStart.length() > 0) {
                conditionText = conditionText.substring(selectionStart);
            }
            refreshKeepCursor();
        } else {
            conditionText = ExpressionUtils.replaceRange(selectionStart, selectionEnd, conditionText, "").replaceAll("\\s+", " ").trim().trim();
            refreshText();
        }
    }
    /**
     * An empty selection inserts the token preceded by a space. At offset 0 in non-empty text, a
     * trailing space is also added so the token does not join the first token. A range selection
     * is replaced by the token, and the cursor moves to the end.
     */
    public final void insertToken(String token) {
        int selectionStart = editor.getSelectionStart();
        int selectionEnd = editor.getSelectionEnd();

        if (selectionStart == selectionEnd) {
            conditionText = ExpressionUtils.insertAt(conditionText, " " + token + (selectionStart == 0 && conditionText.length() > 0 ? " " : ""),editor.getSelectionStart());
            refreshAfterAppend();
        } else {
            conditionText = ExpressionUtils.normalizeSpaces(ExpressionUtils.replaceRange(selectionStart, selectionEnd, conditionText, " " + token));
            refreshText();
        }

    }

    /**
     * Must run once, from the constructor. It inflates the layout, themes the views, wires every
     * listener and adds the root view to the parent.
     */
    public final void initView() {

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.rootView = inflater.inflate(ResourceIds4.conditionEditor, parent, false);
        this.rootView.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
        editor = (HoloEditText) this.rootView.findViewById(ViewIds.expressionEdit);
        editor.setText(this.conditionText);


        ImageView viewDetailsButton = ((ImageView)this.rootView.findViewById(ViewIds.viewConditionsButton));

        viewDetailsButton.setImageDrawable(DrawableUtils.createTintedDrawable(ThemeAttrs.conditionsIcon, AppNavigation.getAppState().getPalette().getIconColor()));
        // Shows the condition list in a dialog for reading only.
        viewDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,ThemedAlertDialog.getThemeResId()));
                String[] conditionListArray = new String[conditionList.size()];
                for (int index = 0; index < conditionList.size(); index++) {
                    conditionListArray[index]=(String)conditionList.get(index);
                }
                // Every row reports itself as disabled, so tapping a row does nothing.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,android.R.id.text1,conditionListArray) {
                    @Override
                    public boolean areAllItemsEnabled() {
                        return false;
                    }
                    @Override
                    public boolean isEnabled(int position) {
                        return false;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TextView text = (TextView) view.findViewById(android.R.id.text1);
                        ViewStyles.applyDefaultTheme(text);
                        text.setTextColor(AppNavigation.getAppState().getTextColor());
                        view.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
                        return view;
                    }
                };
                builder.setTitle("Conditions");
                // Passes no checked row and no listener, so the list only displays the entries.
                builder.setSingleChoiceItems(adapter, -1, null);
                builder.setPositiveButton(AbstractBaseApplication.resources.getString(StringRes.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });


        // Passes each touch on to the editor so the cursor can still move, then hides the soft
        // keyboard and consumes the event, which keeps typing out of the editor.
        editor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.onTouchEvent(motionEvent);
                InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return true;
            }
        });
        editor.setTextIsSelectable(true);
        // Puts the cursor at the end and makes the stored selection match it, so the first restore
        // in onSelectionChanged2 stays within the text.
        editor.setSelection(editor.getText().length());
        selectionStart = editor.getText().length();
        selectionEnd = editor.getText().length();
        final GridView gridView = (GridView) rootView.findViewById(ViewIds.symbolGrid);
        adapter = new HoloButtonListAdapter(context);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        adapter.setItems(this.items);
        adapter.notifyDataSetChanged();

        andButton = (HoloButton) rootView.findViewById(ViewIds.andButton);
        bindButton(andButton, "AND");

        orButton = (HoloButton) rootView.findViewById(ViewIds.orButton);
        bindButton(orButton, "OR");

        notButton = (HoloButton) rootView.findViewById(ViewIds.notButton);
        bindButton(notButton, "NOT");

        openParenButton = (HoloButton) rootView.findViewById(ViewIds.openParenButton);
        bindButton(openParenButton, "(");

        closeParenButton = (HoloButton) rootView.findViewById(ViewIds.closeParenButton);
        bindButton(closeParenButton, ")");

        ImageView button = (ImageView) rootView.findViewById(ViewIds.deleteButton);
        button.setImageDrawable(DrawableUtils.createTintedDrawable(android.R.drawable.ic_input_delete, AppNavigation.getAppState().getPalette().getIconColor()));
        // The "DEL" tag sends clicks on this image to deleteText rather than insertToken.
        bindButton(button, "DEL");

        statusIcon = (ImageView) rootView.findViewById(ViewIds.statusIcon);
        statusView = (TextView) rootView.findViewById(ViewIds.statusText);
        ViewStyles.applyDefaultTheme(statusView);
        statusView.setTextColor(AppNavigation.getAppState().getTextColor());
        statusView.setTextSize(10);
        statusContainer = (LinearLayout)rootView.findViewById(ViewIds.statusContainer);
        statusContainer.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());

        TextView tvWhen = (TextView)this.rootView.findViewById(ViewIds.whenLabel);
        ViewStyles.applyDefaultTheme(tvWhen);
        tvWhen.setTextColor(AppNavigation.getAppState().getTextColor());
        this.parent.addView(rootView);

        // The expression frame's layout background must be a GradientDrawable, or this cast fails.
        GradientDrawable expression = (GradientDrawable)this.rootView.findViewById(ViewIds.expressionFrame).getBackground();
        expression.setStroke(3, AppNavigation.getAppState().getPalette().getSeparatorColor());

        // Attached only after the adapter and the buttons are assigned, because each selection
        // event ends in updateButtonStates, which uses them.
        editor.addSelectionListener(this);

        updateButtonStates();
        updateStatus();
    }

    /**
     * Adds a space after each "(" and before each ")", so "(A)" becomes "( A )".
     */
    public final String padParentheses(String text) {

        text = text.replaceAll("\\(", "\\( ");
        return text.replaceAll("\\)", " \\)");
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * The tag is the token that onClick inserts; text buttons other than the two parentheses get a
     * smaller text size.
     */
    public final void bindButton(View button, String token) {
        button.setTag(token);
        if (!("(".equals(token.toString())) && !(")".equals(token)) && button instanceof Button) {
            ((Button)button).setTextSize(11);
        }
        button.setOnClickListener(this);
    }


    /**
     * Finds the token left of the cursor and enables only the inputs that may follow it. At the
     * start, symbols, NOT and "(" are allowed. After a symbol, AND and OR are allowed, plus ")" if
     * the text contains any "(". After AND or OR, symbols, NOT and "(" are allowed. After NOT,
     * symbols and "(" are allowed. After "(", symbols, NOT and "(" are allowed. After ")", AND and
     * OR are allowed.
     */
    public final void updateButtonStates() {

        int cursorPosition = editor.getSelectionStart();
        String textToSelectionStart = conditionText.substring(0, cursorPosition);
        String precedingSymbol = null;

        if (textToSelectionStart.lastIndexOf(" ") == -1 && textToSelectionStart.length() == 0) {
            disableAll();
            enableAdapter();
            notButton.setEnabled(true);
            openParenButton.setEnabled(true);
            return;
        } else if (textToSelectionStart.lastIndexOf(" ") != -1 || textToSelectionStart.length() <= 0) {
            if (textToSelectionStart.lastIndexOf(" ") != -1 && textToSelectionStart.length() > 0) {
                precedingSymbol = textToSelectionStart.substring(textToSelectionStart.lastIndexOf(" "), textToSelectionStart.length()).trim();
            }
        } else {
            precedingSymbol = textToSelectionStart;
        }
        disableAll();
        // Any token that starts with "C" counts as a symbol.
        if (precedingSymbol.startsWith("C")) {
            if (conditionText.contains("(")) {
                closeParenButton.setEnabled(true);
            }
            andButton.setEnabled(true);
            orButton.setEnabled(true);
        } else if ("AND".equals(precedingSymbol) || "OR".equals(precedingSymbol)) {
            enableAdapter();
            notButton.setEnabled(true);
            openParenButton.setEnabled(true);
        } else if ("NOT".equals(precedingSymbol)) {
            enableAdapter();
            openParenButton.setEnabled(true);
        } else if ("(".equals(precedingSymbol)) {
            enableAdapter();
            notButton.setEnabled(true);
            openParenButton.setEnabled(true);
        } else if (")".equals(precedingSymbol)) {
            andButton.setEnabled(true);
            orButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View view) {

        // The tag decides the action; any tag other than "DEL" or "CLR" is inserted as a token.
        if ("DEL".equals(view.getTag())) {
            deleteText();
        } else if ("CLR".equals(view.getTag())) {
            conditionText = "";
        } else {
            insertToken(view.getTag().toString());
        }
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long l) {
        // The position indexes items, the same list handed to the grid adapter.
        insertToken((String) items.get(position));
    }


    /**
     * Copies the whole text into the editor and puts the cursor at the end.
     */
    public final void refreshText() {
        editor.clearComposingText();
        editor.setText(conditionText);
        editor.setSelection(conditionText.length());
        updateButtonStates();
        updateStatus();
    }

    /**
     * Puts the cursor right after the token just inserted. cursorPos is still the insertion point,
     * because the editor holds the old text. For "C1" with the cursor at 2, inserting AND gives
     * "C1 AND"; the text after offset 2 trims to "AND" (length 3), so the cursor goes to 3 + 1 + 2
     * = 6.
     */
    public final void refreshAfterAppend() {
        int cursorPosition;
        int cursorPos = editor.getSelectionStart();
        editor.clearComposingText();
        conditionText = ExpressionUtils.normalizeSpaces(conditionText);
        String substring = conditionText.substring(cursorPos).trim();
        if (substring.indexOf(" ") != -1) {
            cursorPosition = substring.indexOf(" ");
        } else {
            cursorPosition = substring.length();
        }
        if (cursorPos != 0) {
            cursorPosition += 1 + cursorPos;
        }

        editor.setText(conditionText);
        editor.setSelection(cursorPosition);
        updateButtonStates();
        updateStatus();
    }

    /**
     * Keeps the cursor offset it had before the edit, clamped to the new text length.
     */
    public final void refreshKeepCursor() {
        int cursorPos = editor.getSelectionStart();
        editor.clearComposingText();
        conditionText = ExpressionUtils.normalizeSpaces(conditionText);
        editor.setText(conditionText);
        if (cursorPos > conditionText.length()) {
            editor.setSelection(conditionText.length());
        } else {
            editor.setSelection(cursorPos);
        }
        updateButtonStates();
        updateStatus();
    }

    /**
     * Validates conditionText against the symbols; no errors means valid with a green icon,
     * otherwise the error description is shown with a red icon.
     */
    public final void updateStatus() {

        LogicalExpression expression = ExpressionUtils.parseExpression(conditionText, items);

        List errors = expression.validate();

        if (errors.size() > 0) {
            valid = false;
        } else {
            valid = true;
        }
        statusView.clearComposingText();
        if (valid) {
            statusView.setText(emptyText);
            ViewStyles.applyImageTint(statusIcon, ThemeAttrs.validIcon, Color.parseColor("#00FF00"), AppNavigation.getAppState().getPalette().getIconBackgroundColor());
        } else {
            statusView.setText(ExpressionUtils.describeErrors(errors, conditionText, items));
            ViewStyles.applyImageTint(statusIcon, ThemeAttrs.invalidIcon, Color.parseColor("#FF0000"), AppNavigation.getAppState().getPalette().getIconBackgroundColor());
        }
    }
}
