/*
 * Builds a scrollable editor for one chart Line, showing generic line rows, annotation rows or
 * Fibonacci rows depending on the line's class and on whether a ChartView is attached. Rows are
 * stacked in a RelativeLayout by chaining integer view ids. Most add* methods take the last id
 * used, give the next ids to their label and control, and return the last one so the following row
 * can anchor BELOW it. Each control writes straight into the line object, and most then call
 * notifyChanged, which redraws the ChartView only when changeListener is non-null. Fibonacci cell
 * rows live in a separate LinearLayout whose child order matches the cells and cellsActive lists
 * index for index.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.veldefen.ui.chart.NDChartType;
import com.veldefen.ui.views.HoloButton;
import com.veldefen.ui.views.HoloCheckBox;
import com.veldefen.ui.views.HoloEditText;
import com.veldefen.ui.views.HoloSpinner;
import com.veldefen.ui.views.RoundedRectView;

import java.util.ArrayList;
import java.util.Vector;

import org.achartengine.model.Line;
import org.achartengine.model.LineAnnotation;
import org.achartengine.model.LineFibonacci;
import org.achartengine.model.LineShape;

public class LineOptionsPanel {
	
	public Context context;
	/**
	 * Every edit is written into this object in place as it happens; the panel keeps no separate
	 * copy to commit later.
	 */
	public Line line;
	/**
	 * Optional. When it is null the panel only edits the line, text fields get wider, cell values
	 * are stored on each keystroke, and buildView adds the generic line section.
	 */
	public ChartView changeListener;
	public NDChartType chartType;
	
	/**
	 * Kind codes passed to addColorRow and carried by ColorSwatchClickListener; they decide which
	 * property of the line a swatch reads and writes.
	 */
	public static int KIND_DEFAULT = 0;
	public static int KIND_FIBO = 1;
	public static int KIND_ANNOTATION = 2;
	
	public Vector views = new Vector();
	
	public LineOptionsPanel(Context context, Line line, ChartView changeListener, NDChartType chartType) {
		this.context = context;
		this.line = line;
		this.changeListener = changeListener;
		this.chartType = chartType;
		
		// theme supplies the text, icon and background colors for the rows, so it has to be set
		// here before buildView runs.
		theme = AppNavigation.getAppState();
	}
	
	/**
	 * Accepts null: without a ChartView the edit stays on the line object and no redraw is
	 * requested.
	 */
	public final void invokeChangeListener(ChartView listener) {
		if (listener != null) {
			listener.requestRedraw();
		}
	}

	//Colors
	public int addColorRow(final Context context, RelativeLayout rl, int lastId, final int kind, final int stringId) {
		//Label
		TextView tv = new TextView(context);
		if (AppGlobals.getAltTypeface() != null)
			tv.setTypeface(AppGlobals.getAltTypeface());
		
		// This row expects the caller to pass an id already advanced by one: the label takes
		// lastId and anchors below lastId - 1. For example, after a label row returns 2 the caller
		// passes 3, so the label gets id 3 below view 2, the swatch gets 4, and 4 is returned.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.BELOW, lastId - 1);
		params.leftMargin = (int) (2 * AppGlobals.density);
		params.topMargin = (int) (5 * AppGlobals.density);
		
		tv.setTextColor(theme.getSizeConfigA());
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setLayoutParams(params);
		tv.setText(stringId);
		tv.setId(lastId);
		tv.setTextColor(theme.getSizeConfigA());
		rl.addView(tv);
		
		//Color pick menu
		final RoundedRectView rrv = new RoundedRectView(context);
		// The swatch is a 32dp square pinned to the right edge and top-aligned with its own label.
		params = new RelativeLayout.LayoutParams((int) (32 * AppGlobals.density), (int) (32 * AppGlobals.density));
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_TOP, lastId);
		params.bottomMargin = (int) (3 * AppGlobals.density);
		params.topMargin = (int) (3 * AppGlobals.density);
		params.rightMargin = (int) (5 * AppGlobals.density);
		rrv.setLayoutParams(params);

		// The starting color is read by kind; for annotations, whether stringId equals
		// annotationColorPrimary picks z0(), and otherwise w0() is used.
		if (kind == KIND_DEFAULT) {
			rrv.setColor(line.E());
		}else if (kind == KIND_FIBO) {
			rrv.setColor(((LineFibonacci) line).cellsColor);
		}else if (kind == KIND_ANNOTATION) {
			if (stringId == StringIds.annotationColorPrimary)
				rrv.setColor(((LineAnnotation) line).z0());
			else 
				rrv.setColor(((LineAnnotation) line).w0());
		}
		
		// stringId reaches the listener as titleRes, where the same annotationColorPrimary
		// comparison chooses which annotation setter receives the picked color.
		rrv.setOnClickListener(new ColorSwatchClickListener(this, kind, context, rrv, stringId));
		rrv.setId(lastId + 1);
		rl.addView(rrv);
		return lastId + 1;
	}
	
	//Checkbox to select whether or not Fibo should be expanded to the left
	public int addExpandLeftCheckbox(Context context, RelativeLayout rl, int lastId) {
		TextView tv = new TextView(context);
		if (AppGlobals.getAltTypeface() != null)
			tv.setTypeface(AppGlobals.getAltTypeface());
		
		// Uses the same id contract as addColorRow: the label takes lastId and sits below lastId -
		// 1, the checkbox takes lastId + 1 aligned to the label's top, and lastId + 1 is returned.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.BELOW, lastId - 1);
		params.leftMargin = (int) (2 * AppGlobals.density);
		params.topMargin = (int) (5 * AppGlobals.density);
		
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setLayoutParams(params);
		// For typeFibo 9 or 6 this checkbox carries the plain expand label, because buildView adds
		// no separate right-expand row for those types; the value is still stored in
		// expandFiboLeft.
		if(((LineFibonacci) line).typeFibo == 9 || ((LineFibonacci) line).typeFibo == 6) {
			tv.setText(StringIds.expand);
		}else {
			tv.setText(StringIds.expandLeft);
		}
		tv.setId(lastId);
		tv.setTextColor(this.theme.getSizeConfigA());
		rl.addView(tv);
		
		// Every checkbox in this panel is built from a ContextThemeWrapper over
		// ResourceIds5.resIdThird rather than from the plain context.
		final ContextThemeWrapper contextThemeWrapper2 = new ContextThemeWrapper(context, ResourceIds5.resIdThird);
		final HoloCheckBox checkBox = new HoloCheckBox(contextThemeWrapper2);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_TOP, lastId);
		checkBox.setLayoutParams(params);
		
		checkBox.setChecked(((LineFibonacci) line).expandFiboLeft);
		// The listener reads isChecked after the toggle, stores it in expandFiboLeft and requests
		// a redraw.
		checkBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((LineFibonacci) line).expandFiboLeft = checkBox.isChecked();
				notifyChanged(LineOptionsPanel.this, changeListener);
			}
		});
		
		checkBox.setId(lastId + 1);
		rl.addView(checkBox);
		return lastId + 1;
	}
	
	//Checkbox to select whether or not Fibo should be expanded to the right
	public int addExpandRightCheckbox(Context context, RelativeLayout rl, int lastId) {
		TextView tv = new TextView(context);
		if (AppGlobals.getAltTypeface() != null)
			tv.setTypeface(AppGlobals.getAltTypeface());
		
		// Mirrors addExpandLeftCheckbox, except that it always uses the expandRight label and
		// writes expandFiboRight.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.BELOW, lastId - 1);
		params.leftMargin = (int) (2 * AppGlobals.density);
		params.topMargin = (int) (5 * AppGlobals.density);
		
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setLayoutParams(params);
		tv.setText(StringIds.expandRight);
		tv.setId(lastId);
		tv.setTextColor(this.theme.getSizeConfigA());
		rl.addView(tv);
		
		final ContextThemeWrapper contextThemeWrapper2 = new ContextThemeWrapper(context, ResourceIds5.resIdThird);
		final HoloCheckBox checkBox = new HoloCheckBox(contextThemeWrapper2);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_TOP, lastId);
		checkBox.setLayoutParams(params);
		
		checkBox.setChecked(((LineFibonacci) line).expandFiboRight);
		checkBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((LineFibonacci) line).expandFiboRight = checkBox.isChecked();
				notifyChanged(LineOptionsPanel.this, changeListener);
			}
		});
		
		checkBox.setId(lastId + 1);
		rl.addView(checkBox);
		return lastId + 1;
	}
	
	/**
	 * Cell rows go into cellsLayout, not the RelativeLayout, so they use up no ids and lastId
	 * comes back unchanged; a null or empty cells list adds nothing. Rows are built for indices 0
	 * to size - 1 in order, which addCellRow relies on when it reads values by child count.
	 */
	public final int addCellRows(Context context, LinearLayout cellsLayout, int lastId) {
		ArrayList<Double> cells = ((LineFibonacci) line).cells;
		if (cells != null && cells.size() != 0) {
			for (int i = 0; i < cells.size(); i++){
				addCellRow(context, cellsLayout, i);
			}
		}
		return lastId;
	}
	
	//Adds a row with a label and a line type spinner
	public final int addSpinnerRow(Context context, RelativeLayout rl, int lastId, String label, boolean isShape) {
		TextView tv = new TextView(context);
		if (AppGlobals.getAltTypeface() != null)
			tv.setTypeface(AppGlobals.getAltTypeface());
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The label takes lastId + 1 and the spinner takes lastId + 2, and both sit below lastId;
		// the spinner's BELOW rule in createTypeSpinner uses id - 2, which is this same lastId.
		params.addRule(RelativeLayout.BELOW, lastId);
		params.leftMargin = (int) (2 * AppGlobals.density);
		
		tv.setTextColor(theme.getSizeConfigA());
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setLayoutParams(params);
		tv.setText(label);
		tv.setId(lastId + 1);
		rl.addView(tv);
		
		final HoloSpinner spinner = createTypeSpinner(context, lastId + 2, isShape);
		// params is still the label's LayoutParams object, so this rule lines the label's baseline
		// up with the spinner.
		params.addRule(RelativeLayout.ALIGN_BASELINE, lastId + 2);
		rl.addView(spinner);
		
		return lastId + 2;
	}
	
	//Adds a row with a label and a button that opens the font picker
	public final int addLabelButtonRow(final Context context, RelativeLayout rl, int lastId, String label) {
		TextView tv = new TextView(context);
		if (AppGlobals.getAltTypeface() != null)
			tv.setTypeface(AppGlobals.getAltTypeface());
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.BELOW, lastId);
		// The label refers to the button by its future id lastId + 2 so their baselines line up;
		// RelativeLayout resolves the rule at layout time, after the button has been added.
		params.addRule(RelativeLayout.ALIGN_BASELINE, lastId + 2);
		params.leftMargin = (int) (2 * AppGlobals.density);
		
		tv.setTextColor(theme.getSizeConfigA());
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setLayoutParams(params);
		tv.setText(label);
		tv.setId(lastId + 1);
		rl.addView(tv);
		
		final ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, ResourceIds5.resIdSecond);
		final Button button = new Button(contextThemeWrapper);
		// The button caption is x0() followed by A0() in brackets; for example, "Serif" and 14
		// give "Serif[14]".
		final String fontName = ((LineAnnotation) line).x0();
		final int fontSize = ((LineAnnotation) line).A0();
		
		button.setId(lastId + 2);
		button.setText(fontName + "[" + fontSize + "]");
		// Fields are 200dp wide when no ChartView is attached and 150dp when one is.
		int p = (changeListener == null) ? 200 : 150;
		params = new RelativeLayout.LayoutParams((int) (p * AppGlobals.density), RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.BELOW, lastId);
		button.setLayoutParams(params);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FontPickerDialog fpd = new FontPickerDialog(context);
				fpd.setListener(new FontPickerDialog.FontSelectionListener() {
					// A picked font is written through C0 and F0, and the caption is rebuilt in
					// the same name[size] form.
					public void onFontSelected(FontEntry font, int size) {
						((LineAnnotation) line).C0(font.getName());
						((LineAnnotation) line).F0(size);
						button.setText(font.getName() + "[" + size + "]");
					}
				});
				fpd.show();
			}
		});
		
		rl.addView(button);
		
		return lastId + 2;
	}
	
	//Adds a row with a label
	public final int addLabelRow(Context context, RelativeLayout rl, int lastId, String label) {
		TextView tv = new TextView(context);
		if (AppGlobals.getAltTypeface() != null)
			tv.setTypeface(AppGlobals.getTypeface());
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// A header with no horizontal rule, placed below lastId; it takes lastId + 1 and returns
		// it.
		params.addRule(RelativeLayout.BELOW, lastId);
		params.leftMargin = (int) (2 * AppGlobals.density);
		params.bottomMargin = (int) (5 * AppGlobals.density);
		tv.setLayoutParams(params);
		tv.setTextColor(this.theme.getSizeConfigA());
		tv.setText(label);
		
		tv.setId(lastId + 1);
		rl.addView(tv);
		return lastId + 1;
	}
	
	public final int addAddCellButton(RelativeLayout rl, final LinearLayout cellsLayout, int lastId) {
		// The button is placed below lastId, which in buildView is the cells LinearLayout's id, so
		// it follows the last cell row.
		final ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, ResourceIds5.resIdFirst);
		Button addCell = new HoloButton(contextThemeWrapper);
		if (AppGlobals.getAltTypeface() != null)
			addCell.setTypeface(AppGlobals.getAltTypeface());
		
		RelativeLayout.LayoutParams paramsCell = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsCell.addRule(RelativeLayout.BELOW, lastId);
		addCell.setLayoutParams(paramsCell);
		addCell.setText(StringIds.addCell);
		
		addCell.setId(lastId + 1);
		addCell.setBackgroundResource(ResourceIds2.buttonBackground);
		addCell.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Position -1 tells addCellRow to append a new 0.0 cell and an unchecked flag to
				// the line before it builds the row.
				addCellRow(context, cellsLayout, -1);
				notifyChanged(LineOptionsPanel.this, changeListener);
			}
		});
		rl.addView(addCell);
		return lastId + 1;
	}
	
	public void addCellRow(Context context, final LinearLayout cellsLayout, int position) {
		// position is either the index of an existing cell to show or -1 to append a new one; each
		// row holds a remove icon, a value field and an active checkbox.
		final RelativeLayout row = new RelativeLayout(context);
		
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		row.setLayoutParams(layoutParams2);
		
		// Views in a row use fixed ids: 1 = remove icon, 2 = value field, 3 = active checkbox
		final ImageView img = new ImageView(context);
		// These small ids only need to be unique inside the row, because each row is its own
		// RelativeLayout and its rules refer only to its siblings.
		img.setId(1);
		
		RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		imgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		img.setLayoutParams(imgParams);
		
		img.setImageDrawable(DrawableUtils2.getTintedDrawable(ResourceIds2.removeIcon, theme.getIndicatorStyle().getIconColor(), context.getResources()));
		img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The row's index is looked up at click time instead of being captured, because
				// removing an earlier row shifts the later ones; with rows A, B, C, removing A
				// makes B index 0.
				int rowIndex = -1;
				for(int i = 0; i < cellsLayout.getChildCount(); i++){
					if (cellsLayout.getChildAt(i) == row) {
						rowIndex = i;
						break;
					}
				}
				if (rowIndex != -1) {
					// The view and both lists are trimmed at the same index, which keeps cells,
					// cellsActive and the row order aligned.
					cellsLayout.removeView(row);
					((LineFibonacci) line).cells.remove(rowIndex);
					((LineFibonacci) line).cellsActive.remove(rowIndex);
					notifyChanged(LineOptionsPanel.this, changeListener);
				}
			}
		});
		row.addView(img);
		
		String text = "";
		// When addCellRows builds a fresh layout, the child count before this row is added equals
		// position, so cells.get(position2) reads this row's own cell; the third call sees two
		// children and reads index 2.
		int position2 = cellsLayout.getChildCount();
		Double value = null;
		if (position == -1) {
			((LineFibonacci) line).cells.add(0D);
			((LineFibonacci) line).cellsActive.add(false);
			text = "0.0";
		}else {
			value = ((LineFibonacci) line).cells.get(position2);
			text = value == null ? "" : String.valueOf(value);
		}
		// createCellEditText sets the same initial text itself, and setText(text) below replaces
		// it with the value computed here.
		final EditText editText = createCellEditText(context, position);
		if (AppGlobals.getAltTypeface() != null)
			editText.setTypeface(AppGlobals.getAltTypeface());
		
		editText.setText(text);
		editText.setTextColor(theme.getSizeConfigA());
		editText.setId(2);
				
		RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		parms.addRule(RelativeLayout.LEFT_OF, 3);
		parms.addRule(RelativeLayout.RIGHT_OF, 1);
		parms.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		editText.setLayoutParams(parms);
		// Without a ChartView, each keystroke is parsed and stored right away with no redraw; with
		// one, the value is committed and a redraw requested only when focus changes.
		if (changeListener == null) {
			editText.addTextChangedListener(new TextWatcher() {
	
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
	
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
	
				public void afterTextChanged(Editable s) {
					try{
						int position2 = -1;
						for(int i = 0; i < cellsLayout.getChildCount(); i++){
							if (cellsLayout.getChildAt(i) == row) {
								position2 = i;
								break;
							}
						}
						if (position2 == -1)
							return;
						
						// A parse failure falls into the empty catch, so the list keeps its
						// previous value until the text is a valid number.
						double value = Double.parseDouble(s.toString());
						((LineFibonacci) line).cells.set(position2, value);
					}catch(Exception e){
						
					}
				}
				
			});
		}else {
			editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				// Fires both when the field gains and when it loses focus, so in either case the
				// current text is stored and a redraw is requested.
				public void onFocusChange(View v, boolean hasFocus) {
					try{
						int position2 = -1;
						for(int i = 0; i < cellsLayout.getChildCount(); i++){
							if (cellsLayout.getChildAt(i) == row) {
								position2 = i;
								break;
							}
						}
						if (position2 == -1)
							return;
						
						double value = Double.parseDouble(((EditText) v).getText().toString());
						((LineFibonacci) line).cells.set(position2, value);
						notifyChanged(LineOptionsPanel.this, changeListener);
					}catch(Exception e){
						
					}
				}
			});
		}
		
		row.addView(editText);
		
		RelativeLayout.LayoutParams imgParams2 = (RelativeLayout.LayoutParams) img.getLayoutParams();
		// Bottom-aligns the remove icon with the value field, id 2.
		imgParams2.addRule(RelativeLayout.ALIGN_BOTTOM, 2);
		
		
		final boolean checkBoxState = false;
		final ContextThemeWrapper contextThemeWrapper2 = new ContextThemeWrapper(context, ResourceIds5.resIdThird);
		final HoloCheckBox checkBox = new HoloCheckBox(contextThemeWrapper2);
		checkBox.setId(3);
		parms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		parms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The checkbox sits at the right edge, bottom-aligned with the value field, while the
		// field's LEFT_OF 3 rule keeps it from overlapping the box.
		parms.addRule(RelativeLayout.ALIGN_BOTTOM, 2);
		checkBox.setLayoutParams(parms);
		// New cells start unchecked, matching the false appended to cellsActive; existing cells
		// show their stored flag.
		if (position == -1) {
			checkBox.setChecked(checkBoxState);
		}else {
			checkBox.setChecked(((LineFibonacci) line).cellsActive.get(position));
		}
		checkBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int position2 = -1;
				for(int i = 0; i < cellsLayout.getChildCount(); i++){
					if (cellsLayout.getChildAt(i) == row) {
						position2 = i;
						break;
					}
				}
				if (position2 == -1)
					return;
				
				// The typed value is committed before the flag, so toggling the box also saves
				// text that has not yet been picked up by the focus or text listener.
				try {
					double value = Double.parseDouble(editText.getText().toString());
					((LineFibonacci) line).cells.set(position2, value);
				} catch (NumberFormatException e) {
					// Unparseable text such as "" or "-" leaves the previous value in place.
				}
				((LineFibonacci) line).cellsActive.set(position2, checkBox.isChecked());
				notifyChanged(LineOptionsPanel.this, changeListener);
			}
		});
		row.addView(checkBox);
		
		cellsLayout.addView(row);
	}
	
	//Checkbox to select whether or not Fibo percentages are shown
	public int addShowPercentsCheckbox(Context context, RelativeLayout rl, int lastId) {
		TextView tv = new TextView(context);
		if (AppGlobals.getAltTypeface() != null)
			tv.setTypeface(AppGlobals.getAltTypeface());
		
		// Follows the same id contract as the other checkbox rows; it reads and writes
		// showPercents.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.BELOW, lastId - 1);
		params.leftMargin = (int) (2 * AppGlobals.density);
		params.topMargin = (int) (5 * AppGlobals.density);
		
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setLayoutParams(params);
		tv.setText(StringIds.showPercents);
		tv.setId(lastId);
		tv.setTextColor(this.theme.getSizeConfigA());
		rl.addView(tv);
		
		final ContextThemeWrapper contextThemeWrapper2 = new ContextThemeWrapper(context, ResourceIds5.resIdThird);
		final HoloCheckBox checkBox = new HoloCheckBox(contextThemeWrapper2);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_TOP, lastId);
		checkBox.setLayoutParams(params);
		
		checkBox.setChecked(((LineFibonacci) line).showPercents);
		checkBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((LineFibonacci) line).showPercents = checkBox.isChecked();
				notifyChanged(LineOptionsPanel.this, changeListener);
			}
		});
		
		checkBox.setId(lastId + 1);
		rl.addView(checkBox);
		return lastId + 1;
	}
	
	//Checkbox to select whether or not Fibo values are shown
	public int addShowValuesCheckbox(Context context, RelativeLayout rl, int lastId) {
		TextView tv = new TextView(context);
		if (AppGlobals.getAltTypeface() != null)
			tv.setTypeface(AppGlobals.getAltTypeface());
		
		// Reads and writes showValues; buildView leaves this row out for typeFibo 9.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.BELOW, lastId - 1);
		params.leftMargin = (int) (2 * AppGlobals.density);
		params.topMargin = (int) (5 * AppGlobals.density);
		
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setLayoutParams(params);
		tv.setText(StringIds.showValues);
		tv.setId(lastId);
		tv.setTextColor(this.theme.getSizeConfigA());
		rl.addView(tv);
		
		final ContextThemeWrapper contextThemeWrapper2 = new ContextThemeWrapper(context, ResourceIds5.resIdThird);
		final HoloCheckBox checkBox = new HoloCheckBox(contextThemeWrapper2);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_TOP, lastId);
		checkBox.setLayoutParams(params);
		
		checkBox.setChecked(((LineFibonacci) line).showValues);
		checkBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((LineFibonacci) line).showValues = checkBox.isChecked();
				notifyChanged(LineOptionsPanel.this, changeListener);
			}
		});
		
		checkBox.setId(lastId + 1);
		rl.addView(checkBox);
		return lastId + 1;
	}
	
	public final int addTextFieldRow(Context context, RelativeLayout rl, int lastId) {
		TextView tv = new TextView(context);
		if (AppGlobals.getAltTypeface() != null)
			tv.setTypeface(AppGlobals.getAltTypeface());
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// setMargins sets a 10px top margin, which the topMargin assignment below replaces with
		// 20dp.
		params.setMargins(0, 10, 0, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.BELOW, lastId);
		// The label anchors its baseline to the text field's future id, lastId + 2.
		params.addRule(RelativeLayout.ALIGN_BASELINE, lastId + 2);
		params.topMargin = (int) (20 * AppGlobals.density);
		
		tv.setTextColor(theme.getSizeConfigA());
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setLayoutParams(params);
		tv.setText("Text");
		tv.setId(lastId + 1);
		rl.addView(tv);
		
		final HoloEditText textField = new HoloEditText(context);
		textField.setText(((LineAnnotation) line).y0());
		textField.setLines(1);
		textField.setId(lastId + 2);
		textField.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			// Each edit writes the whole text through D0 without requesting a redraw.
			public void afterTextChanged(Editable s) {
				((LineAnnotation) line).D0(textField.getText().toString());
			}
		});
		int p = (changeListener == null) ? 200 : 150;
		params = new RelativeLayout.LayoutParams((int) (p * AppGlobals.density), RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = (int) (20 * AppGlobals.density);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		textField.setLayoutParams(params);
		
		rl.addView(textField);
		
		return lastId + 2;
	}
	
	public ScrollView buildView() {
		views.clear();
		// Each call returns a new view tree; the RelativeLayout inside the ScrollView holds all
		// the rows.
		ScrollView sv = new ScrollView(context); 
		sv.setBackgroundColor(this.theme.getDecimals());
		RelativeLayout rl  = new RelativeLayout(context); 
		sv.addView(rl);
		
		LineFibonacci lineFibto = null;
		LineAnnotation lineAnnotation = null;
		// A line that is neither a LineFibonacci nor a LineAnnotation leaves both variables null
		// and gets only the generic section.
		if(this.line instanceof LineFibonacci){
			lineFibto = (LineFibonacci) this.line;
		}else if(this.line instanceof LineAnnotation){
			lineAnnotation = (LineAnnotation) this.line;
		}
		
		// Id counter for the RelativeLayout rows; the first header anchors BELOW 1, and no view in
		// rl carries id 1.
		int lastId = 1;		
		// The generic color and type section appears only when no ChartView is attached, the line
		// is not an annotation, and it is not a Fibonacci line with typeFibo 10. Trace: the label
		// row returns 2, the color row takes 3 and 4, and the spinner row takes 5 and 6.
		if (this.changeListener == null && (lineFibto == null || lineFibto.typeFibo != 10) && lineAnnotation == null) {
			rl.setPadding(10, 10, 10, 10);
			
			lastId = addLabelRow(context, rl, lastId, AppGlobals.resources.getString(StringIds.lineHeader));
			lastId = addColorRow(context, rl, lastId + 1, KIND_DEFAULT, StringIds.color);
			
			boolean isShape = line instanceof LineShape;
			String label = AppGlobals.resources.getString(StringIds.lineType);
			lastId = addSpinnerRow(context, rl, lastId, label ,isShape);
		}
		
		if (lineAnnotation != null) {
			rl.setPadding(10, 10, 10, 10);
		
			// Trace starting from lastId 1: header 2, text label 3 and field 4, font label 5 and
			// button 6, colors header 7, then swatch rows 8–9 and 10–11.
			lastId = addLabelRow(context, rl, lastId, AppGlobals.resources.getString(StringIds.annotationHeader));
			lastId = addTextFieldRow(context, rl, lastId);
			lastId = addLabelButtonRow(context, rl, lastId, "Font");
			
			lastId = addLabelRow(context, rl, lastId, AppGlobals.resources.getString(StringIds.colorsHeader));
			lastId = addColorRow(context, rl, lastId + 1, KIND_ANNOTATION, StringIds.annotationColorPrimary);
			lastId = addColorRow(context, rl, lastId + 1, KIND_ANNOTATION, StringIds.annotationColorSecondary);
		}
		
		if (lineFibto != null) {	
			
			lastId = addLabelRow(context, rl, lastId, AppGlobals.resources.getString(StringIds.fiboCellsHeader));
			
			// Cell rows live in this vertical LinearLayout, which takes id lastId + 1 in the
			// RelativeLayout.
			final LinearLayout cellsLayout = new LinearLayout(context);
			RelativeLayout.LayoutParams paramsLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramsLayout.addRule(RelativeLayout.BELOW, lastId);
			cellsLayout.setLayoutParams(paramsLayout);
			cellsLayout.setOrientation(LinearLayout.VERTICAL);
			cellsLayout.setId(lastId + 1);
			rl.addView(cellsLayout);
			
			// typeFibo 10 gets no cell editing; lastId just moves onto the cells layout's id so
			// the color row still chains below it.
			if (lineFibto.typeFibo != 10) {
				lastId = addCellRows(context, cellsLayout, lastId + 1);
				lastId = addAddCellButton(rl, cellsLayout, lastId);
			} else {
				lastId = lastId + 1;
			}
			
			// Trace with a ChartView attached: header 2, cells layout 3, add button 4, color row
			// 5–6, expand-left 7–8, expand-right 9–10, values 11–12, percents 13–14.
			lastId = addColorRow(context, rl, lastId + 1, KIND_FIBO, StringIds.color);
			if (lineFibto.typeFibo != 10) {
				lastId = addExpandLeftCheckbox(context, rl, lastId + 1);
				// Types 9 and 6 get a single expand row, and type 9 also drops the show-values
				// row.
				if(lineFibto.typeFibo != 9  && lineFibto.typeFibo != 6) {
					lastId = addExpandRightCheckbox(context, rl, lastId + 1);
				}
				if (lineFibto.typeFibo != 9)
					lastId = addShowValuesCheckbox(context, rl, lastId + 1);
				addShowPercentsCheckbox(context, rl, lastId + 1);
			}
		}
		
		return sv;
	}
	
	public HoloSpinner createTypeSpinner(final Context context, int id, boolean isShape) {
		// Maps spinner positions to line.type values: position 0 gives 3, 1 gives 4, and 2 gives
		// 11. The two-item lists for LINE_DOT and LINE_CHART leave only 3 and 4 selectable.
		final int[] intValues = {3, 4, 11};
		final String[] dropDownItems;
		if (chartType == NDChartType.LINE_DOT || chartType == NDChartType.LINE_CHART) {
			if (isShape)
				dropDownItems = new String[] {
						AppGlobals.resources.getString(StringIds.shapeTypeFirst), AppGlobals.resources.getString(StringIds.shapeTypeSecond)
				};
			else
				dropDownItems = new String[] {
						AppGlobals.resources.getString(StringIds.lineTypeFirst), AppGlobals.resources.getString(StringIds.lineTypeSecond)
				};
		}else {
			if (isShape)
				dropDownItems = new String[] {
						AppGlobals.resources.getString(StringIds.shapeTypeFirst), AppGlobals.resources.getString(StringIds.shapeTypeSecond),
						AppGlobals.resources.getString(StringIds.shapeTypeThird)
						};
			else
				dropDownItems = new String[] {
						AppGlobals.resources.getString(StringIds.lineTypeFirst), AppGlobals.resources.getString(StringIds.lineTypeSecond),
						AppGlobals.resources.getString(StringIds.lineTypeThird)
						};
		}

		ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, ResourceIds5.resIdFourth);
		final HoloSpinner spinner = new HoloSpinner(contextThemeWrapper);
		// The spinner's items are offered through this single-choice dialog, which the touch
		// listener below opens; picking an item dismisses the dialog and sets the spinner
		// selection, and that fires onItemSelected.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context, ThemedAlertDialog.getThemeResId()));

		final ThemedArrayAdapter stringArrayAdapter = new ThemedArrayAdapter(context, LayoutIds.spinnerItem, dropDownItems);
		String title = isShape ? AppGlobals.resources.getString(StringIds.shapeTypeTitle) : AppGlobals.resources.getString(StringIds.lineTypeTitle);
		dialogBuilder.setTitle(title);
		dialogBuilder.setSingleChoiceItems(stringArrayAdapter, spinner.getSelectedItemPosition(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				spinner.setSelection(which);
			}
		});
		
		final AlertDialog dialog = dialogBuilder.create();

		// This getView styles only the closed spinner's displayed item: theme text color and
		// background, the alternate typeface when one exists, and right alignment.
		ThemedArrayAdapter stringArrayAdapter2 = new ThemedArrayAdapter(context, LayoutIds.spinnerItem, dropDownItems) {
			public View getView(int position, View convertView, ViewGroup parent) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(LayoutIds.spinnerSelectedItem, parent, false);
				TextView textView = (TextView) view;
				textView.setTextColor(LineOptionsPanel.getTheme(LineOptionsPanel.this).getSizeConfigA());
				textView.setText((CharSequence) getItem(position));
				if (AppGlobals.getAltTypeface() != null)
					textView.setTypeface(AppGlobals.getAltTypeface());
				else
					textView.setTypeface(Typeface.DEFAULT);
				textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				
				view.setBackgroundColor(LineOptionsPanel.getTheme(LineOptionsPanel.this).getDecimals());
				return view;
			}
		};

		stringArrayAdapter2.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		spinner.setAdapter(stringArrayAdapter2);
		// Selects the entry whose code equals line.type; if none matches, such as type 11 on a
		// line chart with two entries, the spinner keeps its default selection.
		for (int i = 0; i < dropDownItems.length; i++) {
			if (intValues[i] == line.type) {
				spinner.setSelection(i);
				break;
			}
		}
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView parent, View view, int position, long id) {
				// Stores the code for the chosen position in line.type and requests a redraw.
				line.type = intValues[position];
				notifyChanged(LineOptionsPanel.this, changeListener);
			}
			public void onNothingSelected(AdapterView parent) {		
			}
		});
		
		spinner.setOnTouchListener(new View.OnTouchListener() {
			
			// DOWN and UP are consumed so the spinner's own touch handling does not run; UP shows
			// the dialog and clears the pressed state, and CANCEL clears it too.
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					spinner.setPressed(false);
				}
				
				if (event.getAction() == MotionEvent.ACTION_UP) {
					spinner.setPressed(false);
	        		dialog.show();
	        		return true;
	        	}
	            
	            if (event.getAction() == MotionEvent.ACTION_DOWN) {
	            	spinner.setPressed(true);
	            	return true;
	            }
	            
	            return false;
			}
		});
		
		spinner.setId(id);
		// The width is p pixels as given, 350 with no ChartView and 150 with one; BELOW id - 2
		// refers to the lastId passed to addSpinnerRow.
		int p = (changeListener == null) ? 350 : 150;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(p, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, id - 2);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		spinner.setLayoutParams(params);
		
		return spinner;
	}
	
	public HoloEditText createCellEditText(final Context context, int position) {
		final HoloEditText editText = new HoloEditText(context);
		if (AppGlobals.getAltTypeface() != null)
			editText.setTypeface(AppGlobals.getAltTypeface());
		editText.setTextColor(AppGlobals.resources.getColor(ResourceIds.resourceId));
		// Signed decimal number input, so values such as -0.5 can be typed; the field is 3 ems
		// wide and single-line.
		editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		editText.setEms(3);
		editText.setSingleLine();
		
		// Initial text is 0.0 for a new cell, the stored value for an existing one, and empty when
		// the stored entry is null.
		if (position == -1) {
			editText.setText("0.0");
		}else {
			Double value = ((LineFibonacci) this.line).cells.get(position);
			if (value == null) {
				editText.setText("");
			}else {
				editText.setText(String.valueOf(value));
			}
		}
		return editText;
	}
	
	/**
	 * Read by the row builders and, through getTheme, by the spinner's anonymous adapter.
	 */
	public ChartStyle theme;

	/**
	 * Static bridge used by the listener classes and the anonymous handlers; it forwards to
	 * invokeChangeListener.
	 */
	public static void notifyChanged(LineOptionsPanel pnl, ChartView self) {
		pnl.invokeChangeListener(self);
	}

	public static ChartStyle getTheme(LineOptionsPanel self) {
		return self.theme;
	}

	/**
	 * These accessors let ColorSwatchClickListener and ColorSwatchPickListener compare against the
	 * same kind codes that addColorRow was given.
	 */
	public static int getKindAnnotation() {
		return KIND_ANNOTATION;
	}

	public static int getKindFibo() {
		return KIND_FIBO;
	}

	public static int getKindDefault() {
		return KIND_DEFAULT;
	}

}
