/*
 * Lists the line and shape tools that can be drawn on a chart, grouped under category headers, and
 * returns the chosen tool to the caller. Two parallel static arrays drive the list: itemTypes
 * holds negative values for headers and tool codes otherwise, and itemLabels holds the label at
 * the same index. Tapping a tool builds a Line for its code and opens an options dialog on it. OK
 * finishes the activity with the line, a request code and the fragment id in the result intent;
 * headers ignore taps.
 */
package com.veldefen.ui.chart.line;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.chart.NDChartType;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.model.Line;
import org.achartengine.model.LineAnnotation;
import org.achartengine.model.LineFibonacci;
import org.achartengine.model.LineHorizontal;
import org.achartengine.model.LineShapeArrow;
import org.achartengine.model.LineShapeEllipse;
import org.achartengine.model.LineShapeRectangle;
import org.achartengine.model.LineShapeTriangle;

import unnamed.AppGlobals;
import unnamed.LineOptionsPanel;
import unnamed.ViewIds;
import unnamed.ThemedAlertDialog;
import unnamed.LayoutIds;
import unnamed.StringIds;
import unnamed.ViewStyles;

/**
 * shows the different types of lines that could be drawn on the chart
 *
 */
public class LinesActivity extends BaseActivity {

    /**
     * Index-aligned with itemLabels, so both arrays must keep the same length (16) and order,
     * because the adapter and the click handler index both by list position.
     */
    public static int[] itemTypes = new int[]{
            // -1 = catogory, see {@link #itemLabels}
            -1, 4, 5,
            // -2 = catogory, see {@link #itemLabels}
            -2, 6, 7, 8, 9, 10,
            // -3 = catogory, see {@link #itemLabels}
            -3, 12,
            // -4 = catogory, see {@link #itemLabels}
            -4, 21, 22, 23, 24};
    /**
     * One label per itemTypes entry; for example, position 4 has type 6 and label fibonacciType6.
     */
    public static int[] itemLabels = new int[]{
            StringIds.categoryLines, StringIds.lineDefault, StringIds.lineHorizontal,
            StringIds.categoryFibonacci, StringIds.fibonacciType6, StringIds.fibonacciType7, StringIds.fibonacciType8, StringIds.fibonacciType9, StringIds.fibonacciType10,
            StringIds.categoryAnnotations, StringIds.lineAnnotation,
            StringIds.categoryShapes, StringIds.shapeRectangle, StringIds.shapeEllipse, StringIds.shapeTriangle, StringIds.shapeArrow};

    /**
     * Clears the action bar tabs and sets the title; it is called at the end of onCreate, after
     * the list is built.
     */
    private void configureDefaults() {
        actionBar.setTabs(createEmptyList());
        actionBar.setDisplayOptions(14);
        actionBar.setTitleResource(StringIds.linesTitle);
    }

    private List createEmptyList() {
        return (new ArrayList(0));
    }

    @Override
    public void goUp(View view) {
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When canProceed() is false the rest of setup is skipped and no layout is set.
        if (!canProceed()) {
            return;
        }

        // A left margin of -1 in the active config sends the user to the splash activity and
        // closes this one before any layout is set.
        if (getAppInstance().getActiveConfig().getMarginLeft() == -1.0F) {
            Intent i = new Intent().setClass(this, getAppInstance().getSplashActivityClass());
            startActivity(i);
            finish();
            return;
        }
        setContentView(LayoutIds.activityLines);

        // The caller must supply the chart type as a Byte extra; it is handed to every options
        // panel opened below.
        NDChartType chartType = NDChartType.fromValue((Byte) getIntent().getExtras().get("com.veldefen.chart_type"));

        View root = findViewById(ViewIds.linesRoot);

        root.setBackgroundColor(AppGlobals.getConfig().getBackgroundColor());

        ListView listView = (ListView) findViewById(ViewIds.linesList);

        // A cache colour hint equal to the background keeps scrolling rows drawn in the same
        // colour.
        listView.setCacheColorHint(AppGlobals.getConfig().getBackgroundColor());

        listView.setAdapter(new BaseAdapter() {

            public int getCount() {
                return itemTypes.length;
            }

            public Object getItem(int position) {
                return itemTypes[position];
            }

            public long getItemId(int position) {
                // The id is the type code itself, so header ids are negative.
                return itemTypes[position];
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                int t = itemTypes[position];
                TextView tv;
                // New views get their base styling once here; a recycled view is restyled below
                // because it may switch between header and tool.
                if (convertView == null) {
                    /*
                      * if it's not recycled, initialize some attributes
                      */
                    tv = new TextView(LinesActivity.this);
                    convertView = tv;
                    convertView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, (int) (AppGlobals.density * 40)));
                    tv.setMinHeight((int) (AppGlobals.density * 35));
                    tv.setTextColor(AppGlobals.getConfig().getTextColor());
                    tv.setGravity(Gravity.CENTER_VERTICAL);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    tv.setPadding(10, 5, 10, 5);
                    if (AppGlobals.getAltTypeface() != null)
                        tv.setTypeface(AppGlobals.getAltTypeface());
                }
                // Headers use the theme header colours when a header background is set (non-zero),
                // otherwise a divider drawable, and wrap their height. Tools get a 25dp indent and
                // a 40dp row; at density 2 that is an 80 px row with a 50 px left inset.
                if (t < 0) {
                    TextView cat = (TextView) convertView;
                    if (AppGlobals.getConfig().getHeaderBackgroundColor() != 0) {
                        convertView.setBackgroundColor(AppGlobals.getConfig().getHeaderBackgroundColor());
                        cat.setTextColor(AppGlobals.getConfig().getHeaderTextColor());
                    } else {
                        convertView.setBackgroundResource(android.R.drawable.divider_horizontal_dark);
                    }
                    cat.setMinHeight(0);
                    cat.setPadding(10, 5, 10, 5);
                    convertView.getLayoutParams().height = ListView.LayoutParams.WRAP_CONTENT;
                } else {
                    // Resource 0 removes any background left from a header that this recycled view
                    // showed before.
                    convertView.setBackgroundResource(0);
                    TextView line = (TextView) convertView;
                    line.setTextColor(AppGlobals.getConfig().getTextColor());
                    line.setMinHeight((int) (AppGlobals.density * 35));
                    line.setPadding((int) (AppGlobals.density * 25), 5, 10, 5);
                    convertView.getLayoutParams().height = (int) (AppGlobals.density * 40);
                }
                ((TextView) convertView).setText(itemLabels[position]);
                return convertView;
            }
        });
        ViewStyles.applyListStyle(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                int type = itemTypes[position];
                if (type < 0) {
                    // it's a category
                    return;
                }
                final Line selectedLine;
                // Codes 6 to 10 pass the code and the app's series list to LineFibonacci; the
                // other codes map to a fixed class, and any unmatched code, such as 4, gets a
                // plain Line.
                if (type == 6 || type == 7 || type == 8 || type == 9 || type == 10) {
                    selectedLine = new LineFibonacci(type, getAppInstance().getChartStudies().getSeriesList());
                } else if (type == 5) {
                    selectedLine = new LineHorizontal();
                } else if (type == 12) {
                    selectedLine = new LineAnnotation();
                } else if (type == 21) {
                    selectedLine = new LineShapeRectangle();
                } else if (type == 22) {
                    selectedLine = new LineShapeEllipse();
                } else if (type == 23) {
                    selectedLine = new LineShapeTriangle();
                } else if (type == 24) {
                    selectedLine = new LineShapeArrow();
                } else {
                    selectedLine = new Line();
                }
                // A drawing whose tool names no colour (a Fibonacci's may, from the chart skin) takes
                // the skin's default line colour, which ChartFragment swaps for the alert colour.
                if (selectedLine.E() == Line.DEFAULT_COLOR)
                    selectedLine.m0(AppGlobals.getConfig().getSizeConfigG());
                ThemedAlertDialog dialog = new ThemedAlertDialog(LinesActivity.this);
                dialog.setTitle(itemLabels[position]);
                // The panel receives selectedLine and the chart type; the same selectedLine object
                // is what OK puts in the result.
                LineOptionsPanel panel = new LineOptionsPanel(LinesActivity.this, selectedLine, null, chartType);
                dialog.setView(panel.buildView(), 0, 0, 0, 0);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, AppGlobals.resources.getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // The result holds the line under the serialized key, request code 1004,
                        // and the fragment id from the launching intent (0 when absent).
                        intent.putExtra("com.veldefen.chart.LINE_SERIALIZED", selectedLine);
                        intent.putExtra("com.veldefen.request_code", 1004);
                        intent.putExtra("fragId", getIntent().getIntExtra("fragId", 0));
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, AppGlobals.resources.getString(StringIds.cancel), new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog, so the list stays open for another choice.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialog.show();

                // Clearing these flags after show() lets the dialog window take input focus and
                // use the input method.
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            }
        });

        configureDefaults();
    }
}
