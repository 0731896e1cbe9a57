/*
 * Builds the broker-choice step of the account wizard. The constructor loads the broker subtypes
 * of every provider in the demo or live list, reorders them with prioritize and freezes them into
 * an unmodifiable list. BrokerListView shows that list in a single-choice ListView, checks the
 * first row and reports it, then reports each clicked row to the BrokerChangeListener. Row
 * positions match the brokers list, which lets getSelectedBroker map the checked position back to
 * a broker. Each row's info button opens the broker's info URL in BrowserActivity when the URL is
 * valid.
 */
package com.veldefen.ui.trading.account.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veldefen.core.trading.TradingProvider;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.CheckableItem;
import com.veldefen.ui.views.HoloRadioButton;
import com.veldefen.ui.web.BrowserActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AccountCallback;
import unnamed.AppModule;
import unnamed.ChartStyle;
import unnamed.CheckableItemAdapter;
import unnamed.ResourceIds2;
import unnamed.StringRes;
import unnamed.ThemeRes;
import unnamed.TradingAccountService;
import unnamed.TradingProviderManager;
import unnamed.ViewIds;
import unnamed.ViewIds2;
import unnamed.ViewStyles;

public class AccountWizzChooseBrokerPage extends ViewItem {

    public final ChartStyle theme;
    public final TradingAccountService session;
    public BrokerListView brokerList;
    /**
     * An unmodifiable list of AccountCallback in the order used by the rows, so a row position is
     * also an index into it.
     */
    public List brokers;

    public final AccountLoginPage.BrokerChangeListener selectionListener;
    /**
     * Chooses the provider list: true requests list 1 and false requests list 0.
     */
    public boolean demo;

    public AccountWizzChooseBrokerPage(Context context,
                                       ChartStyle theme,
                                       TradingAccountService session,
                                       AccountLoginPage.BrokerChangeListener selectionListener,
                                       boolean demo) {
        super(context, null);

        this.theme = theme;
        this.session = session;
        this.selectionListener = selectionListener;
        this.demo = demo;

        // Loaded in the constructor, so brokers is non-null before createView builds the rows.
        loadBrokers();
    }

    @Override
    public String getTitle() {
        return AbstractBaseApplication.resources.getString(StringRes.chooseBrokerTitle);
    }

    @Override
    public View createView() {
        if (brokerList == null) {
            brokerList = new BrokerListView(context);

            int pad = (int) (AbstractBaseApplication.density * 5);
            brokerList.setPadding(pad, pad, pad, pad);
        }

        return brokerList;
    }

    @Override
    public boolean isAccepted() {
        // Returns true unconditionally; when the list is not empty its first row is checked from
        // the start.
        return true;
    }

    public AccountCallback getSelectedBroker() {
        int index = 0;

        if (brokerList != null) {
            // Reads the position checked in the ListView. With three brokers, a checked position
            // of 2 returns the third broker, while -1 or any out-of-range value falls through to
            // the first.
            index = brokerList.listView.getCheckedItemPosition();
            if (index >= 0 && index < brokers.size()) {
                return (AccountCallback) brokers.get(index);
            }
        }

        // if the list has not been created yet or no valid row is checked, select the first broker
        return brokers.isEmpty() ? null : (AccountCallback) brokers.get(0);
    }

    public final void loadBrokers() {
        TradingProviderManager connectionState = session.getConnectionState();
        List providers = connectionState.listProviders(demo ? 1 : 0);

        List temp = new ArrayList();

        for (int i = 0; i < providers.size(); i++) {
            TradingProvider provider = (TradingProvider) providers.get(i);

            // Providers with a null or empty subtype list add nothing; the others add their
            // subtypes in provider order.
            if (provider.getSubtypes() != null && provider.getSubtypes().size() > 0) {
                temp.addAll(provider.getSubtypes());
            }
        }

        // The return value is not used, so prioritize has to reorder temp itself before it is
        // frozen.
        connectionState.prioritize(temp);

        brokers = Collections.unmodifiableList(temp);
    }

    public class BrokerListView extends LinearLayout {

        public ListView listView;

        public BrokerListView(Context context) {
            super(context);

            buildUi();
        }

        public final void buildUi() {
            setOrientation(LinearLayout.VERTICAL);

            Context context = getContext();

            // create list view ui
            listView = new ListView(context);
            listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            // The cache color hint and the divider color come from the theme, and the divider is
            // 1dp high.
            listView.setCacheColorHint(theme.getDecimals());
            listView.setTextFilterEnabled(false);
            listView.setScrollingCacheEnabled(true);
            listView.setFastScrollEnabled(false);
            listView.setDivider(new ColorDrawable(theme.getSizeConfigD()));
            listView.setDividerHeight((int) (AbstractBaseApplication.density * 1));

            List items = new ArrayList();

            // Rows are built in the same order as brokers, which keeps positions matching between
            // the two.
            for (AccountCallback broker : (List<AccountCallback>) brokers) {
                BrokerListItem listItem = new BrokerListItem(broker, false);
                items.add(listItem);
            }

            final BrokerListAdapter listAdapter = new BrokerListAdapter(context, items);
            listView.setAdapter(listAdapter);

            // default first element checked
            if (items.size() > 0) {
                selectionListener.onBrokerSelected(((BrokerListItem) items.get(0)).subtype);
                listView.setItemChecked(0, true);
            }

            // Single-choice mode checks the clicked row itself; this listener only reports the
            // row's subtype.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    BrokerListItem listItem = (BrokerListItem) parent.getItemAtPosition(position);
                    selectionListener.onBrokerSelected(listItem.subtype);
                }
            });

            addView(listView);
        }
    }

    public class BrokerListAdapter extends CheckableItemAdapter {

        public BrokerListAdapter(Context c, List items) {
            super(c, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BrokerRowHolder holder;

            // A new row is inflated and its holder stored in the tag; a recycled row reuses the
            // holder from its tag.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(ThemeRes.brokerListItem, parent, false);

                holder = new BrokerRowHolder();
                holder.textView = (TextView) convertView.findViewById(ViewIds2.itemText);
                holder.radioButton = (HoloRadioButton) convertView.findViewById(ViewIds2.itemRadio);
                holder.infoButton = (ImageView) convertView.findViewById(ViewIds.brokerInfoButton);
                // Each new row gets its own state drawable built from the theme's icon and
                // dark-text colors.
                holder.infoButton.setImageDrawable(createIconDrawable(context));

                holder.infoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item is read from the button's tag, which is set on every bind, so a
                        // recycled row opens the URL of the item it now shows.
                        BrokerListItem f = (BrokerListItem) v.getTag();
                        String url = f.subtype.getInfoUrl();
                        String dialogTitleText = context.getString(StringRes.brokerInfo);
                        BrowserActivity.start(context, url, dialogTitleText, null);
                    }
                });

                // apply text style
                AppModule.applyTextStyle(holder.textView, AppModule.getTextStyle(context));

                convertView.setTag(holder);
            } else {
                holder = (BrokerRowHolder) convertView.getTag();
            }

            currentItem = items.get(position);

            // Text and tag are reset on every bind, because a recycled row still holds the
            // previous item's values.
            holder.textView.setText(currentItem.text);
            holder.infoButton.setTag(currentItem);

            // info button
            if (!URLUtil.isValidUrl(((BrokerListItem) currentItem).subtype.getInfoUrl())) {
                holder.infoButton.setVisibility(View.INVISIBLE);
            } else {
                holder.infoButton.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        public final Drawable createIconDrawable(Context context) {
            return ViewStyles.createStateDrawable(ResourceIds2.infoIcon,
                    theme.getIndicatorStyle().getIconColor(),
                    theme.getIndicatorStyle().getDarkTextOrDefault());
        }

        public class BrokerRowHolder extends CheckableItemAdapter.ViewHolder {
            public ImageView infoButton;
        }
    }

    public class BrokerListItem extends CheckableItem {

        AccountCallback subtype;

        public BrokerListItem(AccountCallback subtype, boolean selected) {
            // The row text is the broker's name, and the item starts unselected.
            super(subtype.getName(), selected);
            this.subtype = subtype;
        }

        @Override
        public String toString() {
            // Prints the wrapped subtype rather than the row text.
            return "BrokerListItem{" +
                    "subtype=" + subtype +
                    '}';
        }
    }

}
