/*
 * Turns an ImageView into a button that opens a grid popup of chart types. The constructor hooks a
 * click on the image to showChartTypeMenu. That method builds one MenuItemModel for each
 * recognised NDChartType, marks the entry whose series class equals the subclass's
 * getSelectedChartClass(), and shows the entries in a GridPopup anchored on the image. Tapping an
 * entry reads the NDChartType stored as its tag and hands it to the subclass's
 * onChartTypeSelected.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.veldefen.ui.chart.NDChartType;

import java.util.ArrayList;

@SuppressWarnings("unused")
public abstract class ChartTypeButton {

    public final Context context;

    public final ImageView imageView;

    /**
     * The array order sets the menu order. A type with no branch in showChartTypeMenu gets no menu
     * entry.
     */
    public NDChartType[] chartTypes;

    public View.OnClickListener clickListener;

    public abstract Class getSelectedChartClass();

    public abstract void onChartTypeSelected(NDChartType chartType);


    public ChartTypeButton(final Context context, final ImageView chartTypeImage, final NDChartType[] chartTypes) {
        this.context = context;
        this.imageView = chartTypeImage;
        this.chartTypes = chartTypes;

        this.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showChartTypeMenu();
            }
        };
        imageView.setOnClickListener(clickListener);
    }

    public final void showChartTypeMenu() {
        // Read once for each menu build, so the marked entry reflects the selection when the popup
        // opens.
        Class selectedClass = getSelectedChartClass();
        ArrayList<MenuItemModel> chartTypeMenuItems = new ArrayList<MenuItemModel>();
        View.OnClickListener chartTypeMenuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Reads back the NDChartType that ctm.setTag stored on the item below. The key
                // must be the same one MenuItemModel uses.
                NDChartType ct = (NDChartType) v.getTag(MenuItemModel.TAG_KEY);
                onChartTypeSelected(ct);
            }
        };
        for (int i = 0; i < chartTypes.length; i++) {
            // add item for each chart type
            NDChartType ct = chartTypes[i];
            boolean selected = false;
            String name = null;
            Class ctClass = null;
            // Each branch maps a chart type to its label and series class. For example, if the
            // subclass returns LineSeriesSpec.class, only the LINE_CHART entry is marked selected.
            if (ct == NDChartType.CANDLE_STICK) {
                name = context.getString(StringRes.candle_stick);
                ctClass = CandleStickSeries.class;
                selected = isSameClass(selectedClass, ctClass);

            } else if (ct == NDChartType.OHLC) {
                name = context.getString(StringRes.ohlc);
                ctClass = OhlcChartSeries.class;
                selected = isSameClass(selectedClass, ctClass);

            } else if (ct == NDChartType.HLC) {
                name = context.getString(StringRes.hlc);
                ctClass = HlcSeries.class;
                selected = isSameClass(selectedClass, ctClass);

            } else if (ct == NDChartType.LINE_CHART) {
                name = context.getString(StringRes.line_chart);
                ctClass = LineSeriesSpec.class;
                selected = isSameClass(selectedClass, ctClass);

            } else if (ct == NDChartType.LINE_DOT) {
                name = context.getString(StringRes.line_dot);
                ctClass = LineDotSeries.class;
                selected = isSameClass(selectedClass, ctClass);

            } else if (ct == NDChartType.HEIKIN_ASHI) {
                name = context.getString(StringRes.heikin_ashi);
                ctClass = HeikinAshiLayout.class;
                selected = isSameClass(selectedClass, ctClass);

            } else if (ct == NDChartType.LINE_AREA_CHART) {
                name = context.getString(StringRes.line_area_chart);
                ctClass = LineAreaSeries.class;
                selected = isSameClass(selectedClass, ctClass);

            }
            // ctClass stays null for a type that no branch handles, so that type is left out
            // instead of showing an item with no name.
            if (ctClass != null) {
                MenuItemModel ctm = new MenuItemModel(name, chartTypeMenuClickListener, false, selected);
                ctm.setTag(ct);
                chartTypeMenuItems.add(ctm);
            }
        }// end loop over chartTypes

        GridPopup popup = new GridPopup(context, imageView);
        popup.setPortraitItems(chartTypeMenuItems, 0);
        popup.show(false);

    }

    /**
     * True only when cls1 is non-null and equals cls2. A null selected class therefore marks no
     * entry.
     */
    public static boolean isSameClass(Class cls1, Class cls2) {
        boolean same = false;
        if ((cls1 != null) && (cls1.equals(cls2))) {
            same = true;
        }
        return same;
    }

    /**
     * Re-tints the icon with the current theme's primary and secondary colours. Call it again
     * after a theme change.
     */
    public void updateIcon(int buildVersion) {
        ViewStyles.applyImageTint(imageView, buildVersion, AppNavigation.getAppState().getTheme().getPrimaryColor(),
                AppNavigation.getAppState().getTheme().getSecondaryColor());
    }
}
