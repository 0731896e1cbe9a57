package unnamed;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.chart.ChartFragment;
import com.veldefen.ui.preferences.AppPreferences;
import com.veldefen.ui.preferences.ChartSettingsPreferences;
import com.veldefen.ui.preferences.DefaultChartSettingsPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the menu rows of a quote screen. Holds the activity and the quote the menu is for, makes
 * the chart and layout rows from the quote's chart fragment, and sends each row's click to the
 * action its title names. Subclasses add their own rows around these.
 */
public class BaseMenuBuilder {

    public final FragmentActivity activity;
    public Quote2 quote;

    public BaseMenuBuilder(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setQuote(Quote2 quote) {
        this.quote = quote;
    }

    public final String getString(int resId) {
        return activity.getString(resId);
    }

    public final String formatString(int resId, String arg) {
        return activity.getString(resId, arg);
    }

    /**
     * The trading service of the current session, looked up on each call.
     */
    public final TradingAccountService getTradingService() {
        return ((AbstractBaseApplication) activity.getApplication()).getCurrentSession().getTradingClientOf();
    }

    public List buildBaseItems(ChartFragment chart) {
        return createItems(chart);
    }

    /**
     * The chart section: a header and the row that opens the chart settings. Empty (but modifiable) without a chart.
     */
    public List<MenuItemModel> createItems(final ChartFragment chart) {
        List<MenuItemModel> items = new ArrayList<>();
        if (chart == null) {
            return items;
        }
        items.add(new SectionItem(getString(StringRes.chartHeader)));
        items.add(new MenuItemModel(getString(StringRes.chartSettingsTitle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, ChartSettingsPreferences.class));
            }
        }));
        return items;
    }

    /**
     * Offers a new quote list that starts with this menu's quote.
     */
    public MenuItemModel createCommonItem() {
        return new MenuItemModel(getString(StringRes.menuNewListWithInstrument), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CreateQuoteListAction(activity, quote).showDialog();
            }
        });
    }

    /**
     * Adds the chart's current request as a series; null while the chart has not loaded.
     */
    public MenuItemModel createContextItem(final ChartFragment chart) {
        if (chart == null || !chart.isChartReady()) {
            return null;
        }
        return new MenuItemModel(getString(StringRes.menuChartDetails), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chart.openChartDetails();
            }
        });
    }

    /**
     * Opens the app settings.
     */
    public MenuItemModel createFooterItem() {
        return new MenuItemModel(getString(StringRes.settings), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, AppPreferences.class));
            }
        });
    }

    public MenuItemModel createLayoutHeader() {
        return new SectionItem(getString(StringRes.menuLayoutHeader));
    }

    /**
     * Saves the chart's current state; null while the chart has not loaded.
     */
    public MenuItemModel createUpdateLayoutItem(final ChartFragment chart) {
        if (chart == null || chart.getChartModel() == null) {
            return null;
        }
        return new MenuItemModel(getString(StringRes.menuSaveChartLayout), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chart.saveChartState();
            }
        });
    }

    /**
     * Opens the default chart settings.
     */
    public MenuItemModel createLayoutFooterItem() {
        return new MenuItemModel(getString(StringRes.menuChartDefaults), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, DefaultChartSettingsPreferences.class));
            }
        });
    }
}
