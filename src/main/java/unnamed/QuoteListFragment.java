/*
 * Shows one page of quote fields as text views and refreshes them each time a Quote2 snapshot
 * arrives. buildLayout creates the views through ViewConfig from quotePage, collectCells later
 * gathers them by their tags, and onResult fills each cell by resolving field ids against the
 * snapshot's source, applying entitlement, trend arrows and number formatting, then substituting
 * the values into the column's format string. Trend state is kept in maps keyed by field id,
 * rebuilt in onResume and cleared in onPause alongside registration with the host activity.
 * Settings travel in an arguments bundle from createArguments, which restoreState reads back in
 * onCreate when the fragment is recreated. onActivityCreated sets priceSettings and builds the
 * first layout before onResume registers for results.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldefen.core.config.user.quotelist.FullQuotePageDTO;
import com.veldefen.core.config.user.quotelist.FullQuoteRowDTO;
import com.veldefen.core.data.model.Workspace;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.quotelist.QuotesTextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class QuoteListFragment extends AppFragment implements ResultListener {
    /**
     * Text views to refresh, in row and column order; buildLayout and onDestroyView empty it and
     * onResult refills it lazily through collectCells.
     */
    public List cells;
    public FullQuotePageDTO quotePage;
    public EntitlementChecker priceSettings;
    /**
     * Cached formatter for formatNumber, rebuilt only when the scale of the parsed number differs
     * from lastScale.
     */
    public DecimalFormat decimalFormat;
    public int lastScale;
    public boolean showSpread;
    public String dateFormat;
    public Workspace workspace;
    /**
     * Last snapshot handled; onResult compares by identity to detect a new one.
     */
    public Quote2 snapshot;
    /**
     * When this differs from quotePage, the next new snapshot adopts it and rebuilds the layout.
     */
    public FullQuotePageDTO pendingQuotePage;
    public boolean needsRebuild;
    public boolean showTitle;
    public List upFieldIds;
    public List downFieldIds;
    /**
     * Last arrow state per up field: -1 none yet, 1 up arrow shown, 0 down arrow shown;
     * altTrendState holds the same for down fields, so drawables and colours change only when the
     * state flips.
     */
    public HashMap trendState;
    public HashMap altTrendState;
    public Drawable upArrow;
    public Drawable downArrow;
    public HashSet dirtyFields;
    public final AppEnvironment2 app2;

    /**
     * onResume passes this fragment to the host through SymbolFilter.isPreferred, and onPause
     * passes it to matches through unregisterFromHost; onActivityCreated has already checked that
     * the host implements SymbolFilter.
     */
    public void registerWithHost() {
        ((SymbolFilter)this.getActivity()).isPreferred(this);
    }

    public void unregisterFromHost() {
        ((SymbolFilter)this.getActivity()).matches(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(this.needsRebuild) {
            this.buildLayout((ViewGroup)this.getView());
            this.needsRebuild = false;
        }

        // Reseeds every trend state to -1, so the first value after resuming always sets an arrow.
        this.initTrendMaps();
        this.registerWithHost();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.unregisterFromHost();
        // Clearing the id lists here keeps the next initTrendMaps call from appending a second
        // copy of each id.
        this.upFieldIds.clear();
        this.trendState.clear();
        this.downFieldIds.clear();
        this.altTrendState.clear();
    }

    @Override
    public void onResult(Quote2 snapshot) {
        // Only a new snapshot object triggers the page swap; repeated deliveries of the same
        // snapshot just refresh the cells.
        if(this.snapshot != snapshot) {
            this.dirtyFields.clear();
            this.snapshot = snapshot;
            if(this.quotePage != this.pendingQuotePage) {
                this.quotePage = this.pendingQuotePage;
                this.rebuildLayout();
            }
        }

        // The null snapshot is still stored above, so the next non-null one counts as new.
        if(snapshot == null) {
            return;
        }

        // The list is empty after buildLayout or onDestroyView, so cells are gathered from the
        // current views on first use.
        if(this.cells.isEmpty()) {
            this.collectCells();
        }

        ItemLookup source = snapshot.getSource();
        // Without a source there is nothing to resolve, so every cell shows "N/A".
        if(source == null) {
            Iterator view = this.cells.iterator();

            while(view.hasNext()) {
                TextView tag = (TextView)view.next();
                if(tag != null) {
                    tag.setText("N/A");
                }
            }

            return;
        }

        Boolean workspaceEntitlement = this.priceSettings.getWorkspaceEntitlement(snapshot.getBasicQuote());
        // When the quote has no workspace entitlement, the value from
        // EntitlementChecker.getNewsEnabled is used instead.
        if(workspaceEntitlement == null) {
            workspaceEntitlement = EntitlementChecker.getNewsEnabled();
        }

        Iterator view1 = this.cells.iterator();

        while(view1.hasNext()) {
            TextView tag1 = (TextView)view1.next();
            if(tag1 != null) {
                Object tag2 = tag1.getTag();
                // Column-tagged cells combine several fields through a format string; any other
                // tag is a Short holding one field id.
                if(tag2 instanceof FullQuoteRowDTO.Column) {
                    FullQuoteRowDTO.Column dto = (FullQuoteRowDTO.Column)tag2;
                    String[] nfo = dto.getFields();
                    if(nfo != null) {
                        String i = dto.getFormat();
                        // One slot per field; slots left null are skipped during substitution.
                        CharSequence[] slot = new CharSequence[nfo.length];

                        int label;
                        for(label = 0; label < nfo.length; ++label) {
                            String itemId = nfo[label];
                            // Every configured field entry must parse as a short, otherwise
                            // NumberFormatException ends the whole refresh.
                            short fieldName = Short.parseShort(itemId);
                            String localItem = source.labelOf(fieldName);
                            String item;
                            // fall back to the first alternative field that has a value
                            if("N/A".equals(localItem)) {
                                String[] alternatives = dto.getAlternativeFields(itemId);
                                if(alternatives != null) {
                                    for(String alternative : alternatives) {
                                        short altField = Short.parseShort(alternative);
                                        String altItem = source.labelOf(altField);
                                        if(!"N/A".equals(altItem)) {
                                            fieldName = altField;
                                            localItem = altItem;
                                            break;
                                        }
                                    }
                                }
                            }

                            // Fields 10, 11 and 106 take the last branch, which writes to the view
                            // directly instead of filling a slot.
                            if(fieldName != 10 && fieldName != 11 && fieldName != 106) {
                                if(fieldName == 17) {
                                    if(workspaceEntitlement.booleanValue()) {
                                        slot[label] = QuoteFieldFormatting.formatDate(source, this.dateFormat);
                                    } else {
                                        slot[label] = this.getString(StringRes.noAccess);
                                    }
                                } else if(this.isUpField(fieldName)) {
                                    // The arrow follows the result of comparing the value with
                                    // "0": result 1 shows the up arrow and up colour, result 0 the
                                    // down arrow and down colour.
                                    int trend = StringCompare.compareStrings(localItem, "0");
                                    // Every up field is present in trendState because
                                    // initTrendMaps seeds each one, so the map lookup finds a
                                    // value for it.
                                    if(trend == 1 && ((Integer)this.trendState.get(Integer.valueOf(fieldName))).intValue() != 1) {
                                        this.trendState.put(Integer.valueOf(fieldName), Integer.valueOf(1));
                                        tag1.setCompoundDrawablesWithIntrinsicBounds((Drawable)null, (Drawable)null, this.upArrow, (Drawable)null);
                                        tag1.setTextColor(AppNavigation.getAppState().getCurrentUpColor());
                                    } else if(trend == 0 && ((Integer)this.trendState.get(Integer.valueOf(fieldName))).intValue() != 0) {
                                        this.trendState.put(Integer.valueOf(fieldName), Integer.valueOf(0));
                                        tag1.setCompoundDrawablesWithIntrinsicBounds((Drawable)null, (Drawable)null, this.downArrow, (Drawable)null);
                                        tag1.setTextColor(AppNavigation.getAppState().getCurrentDownColor());
                                    }

                                    // Without entitlement the value is hidden and the arrow and
                                    // colour are reset, so no trend is revealed.
                                    if(workspaceEntitlement.booleanValue()) {
                                        slot[label] = this.formatNumber(localItem);
                                    } else {
                                        slot[label] = this.getString(StringRes.noAccess);
                                        tag1.setCompoundDrawables((Drawable)null, (Drawable)null, (Drawable)null, (Drawable)null);
                                        tag1.setTextColor(AppNavigation.getAppState().getTextColor());
                                    }
                                } else if(this.isDownField(fieldName)) {
                                    // The configured item label for a down field is appended to
                                    // its value, e.g. "2.50" with label "%" becomes "2.5%".
                                    item = this.app2.getNetworkConfig().getItem(fieldName).getLabel();
                                    int altTrend = StringCompare.compareStrings(localItem, "0");
                                    if(altTrend == 1 && ((Integer)this.altTrendState.get(Integer.valueOf(fieldName))).intValue() != 1) {
                                        this.altTrendState.put(Integer.valueOf(fieldName), Integer.valueOf(1));
                                        tag1.setCompoundDrawablesWithIntrinsicBounds((Drawable)null, (Drawable)null, this.upArrow, (Drawable)null);
                                        tag1.setTextColor(AppNavigation.getAppState().getCurrentUpColor());
                                    } else if(altTrend == 0 && ((Integer)this.altTrendState.get(Integer.valueOf(fieldName))).intValue() != 0) {
                                        this.altTrendState.put(Integer.valueOf(fieldName), Integer.valueOf(0));
                                        tag1.setCompoundDrawablesWithIntrinsicBounds((Drawable)null, (Drawable)null, this.downArrow, (Drawable)null);
                                        tag1.setTextColor(AppNavigation.getAppState().getCurrentDownColor());
                                    }

                                    if(workspaceEntitlement.booleanValue()) {
                                        slot[label] = this.formatNumber(localItem) + item;
                                    } else {
                                        slot[label] = this.getString(StringRes.noAccess);
                                        tag1.setCompoundDrawables((Drawable)null, (Drawable)null, (Drawable)null, (Drawable)null);
                                    }
                                } else if(fieldName == 300) {
                                    // Field 300 is formatted and then passed through the session's
                                    // translate.
                                    slot[label] = this.app2.getSession().translate(this.formatNumber(localItem));
                                } else if(workspaceEntitlement.booleanValue()) {
                                    slot[label] = this.formatNumber(localItem);
                                } else {
                                    slot[label] = this.getString(StringRes.noAccess);
                                }
                            } else if(this.workspace != null) {
                                // With a workspace, the field's view is updated in place; the slot
                                // stays null so its placeholder is left in the format.
                                Item fieldItem = this.app2.getNetworkConfig().getItem(fieldName);
                                // The field counts as positive only when its item is selected and
                                // the workspace is both visible and available; positive fields get
                                // the smaller text size.
                                boolean positive = fieldItem.isSelected() && this.workspace.isVisible() && this.workspace.isAvailable();
                                if(!positive) {
                                    tag1.setTextSize(24.0F);
                                } else {
                                    tag1.setTextSize(12.0F);
                                }

                                // Compares the new label with the text currently shown and passes
                                // the result to updateValue as the direction.
                                int direction = StringCompare.compareStrings(localItem, tag1.getText().toString());
                                int rg = dto.getFontSize();
                                // A font size of 0 on a QuotesTextView hands the whole update to
                                // that view; otherwise the text is set here.
                                if(rg == 0 && tag1 instanceof QuotesTextView) {
                                    if(workspaceEntitlement.booleanValue()) {
                                        CharSequence valsd = positive?this.snapshot.getSpan(fieldName):this.snapshot.getSource().labelOf(fieldName);
                                        ((QuotesTextView)tag1).updateValue(2, valsd, positive, fieldItem.getSlot(), direction, fieldItem.getLabel(), fieldName);
                                    } else {
                                        tag1.setText(StringRes.noAccess);
                                    }
                                } else {
                                    CharSequence text = this.snapshot.getSource().labelOf(fieldName);
                                    if(positive) {
                                        String quote = this.snapshot.getSource().labelOf(fieldName);
                                        int decimals = this.snapshot.getBasicQuote().getAllDecimals();
                                        // Positive fields need a size for price spans, so a
                                        // configured size of 0 becomes 22.
                                        if(rg == 0) {
                                            rg = 22;
                                        }

                                        text = PriceFormatter.formatPriceSpansSized(quote, decimals, rg);
                                    }

                                    if(workspaceEntitlement.booleanValue()) {
                                        tag1.setText(text);
                                    } else {
                                        tag1.setText(StringRes.noAccess);
                                    }
                                }
                            } else {
                                // Without a workspace these fields have no view-specific rendering
                                // and show "N/A" in the format.
                                slot[label] = "N/A";
                            }
                        }

                        // Placeholders are keyed by the configured field id nfo[index], even when
                        // an alternative field supplied the value.
                        boolean replaced = false;

                        // substitute the "$<field>s" placeholders in the column format
                        for(int index = 0; index < nfo.length; ++index) {
                            if(slot[index] != null) {
                                StringBuilder placeholder = new StringBuilder();
                                placeholder.append("$");
                                placeholder.append(nfo[index]);
                                placeholder.append("s");
                                // With fields "14" and "15", format "$14s / $15s" and values "1.2"
                                // and "3.4" the text becomes "1.2 / 3.4"; the trailing "s" keeps
                                // "$1s" from matching inside "$14s".
                                i = i.replace(placeholder.toString(), slot[index]);
                                replaced = true;
                            }
                        }

                        // A column whose fields were all written directly keeps that text instead
                        // of being overwritten with the raw format.
                        if(replaced) {
                            tag1.setText(i);
                        }
                    }
                } else {
                    // Short-tagged cells, such as the one tagged 200 by collectCells, show the raw
                    // label for that field.
                    tag1.setText(source.labelOf(((Short)tag2).shortValue()));
                }
            }
        }
    }

    /**
     * The scale comes from the parsed double, so trailing zeros vanish: "2.50" has scale 1,
     * pattern "0.#" and prints "2.5", and "100" has scale 1 and prints "100". A null value returns
     * null and a non-number such as "N/A" is returned unchanged.
     */
    public final String formatNumber(String value) {
        String s;
        try {
            Double d = Double.parseDouble(value.trim());
            int precision = BigDecimal.valueOf(d).scale();
            if(precision != this.lastScale || this.decimalFormat == null) {
                // scales above 8 are shown with half as many optional digits
                int presS = precision;
                if(precision > 8) {
                    // Above 8 the digit count is halved, rounding up: scale 11 gives 6, so
                    // "1.23456789012" prints as "1.234568".
                    presS = precision % 2 == 0?precision / 2:precision / 2 + 1;
                }

                this.lastScale = precision;
                StringBuilder pattern = new StringBuilder();
                pattern.append("0.");

                for(int j = 0; j < presS; ++j) {
                    pattern.append("#");
                }

                this.decimalFormat = new DecimalFormat(pattern.toString());
            }
            s = this.decimalFormat.format(d);
        } catch (NullPointerException | IllegalArgumentException e) {
            s = value;
        }

        return s;
    }

    /**
     * Seeds the up ids 14, 33, 35, 45, 118, 37, 31 and the down ids 15, 34, 36, 46, 119, 38, 32,
     * each with state -1; both maps are replaced each call, while the id lists are only appended
     * to.
     */
    public final void initTrendMaps() {
        this.upFieldIds.addAll(Arrays.asList(new Integer[]{Integer.valueOf(14), Integer.valueOf(33), Integer.valueOf(35), Integer.valueOf(45), Integer.valueOf(118), Integer.valueOf(37), Integer.valueOf(31)}));
        this.downFieldIds.addAll(Arrays.asList(new Integer[]{Integer.valueOf(15), Integer.valueOf(34), Integer.valueOf(36), Integer.valueOf(46), Integer.valueOf(119), Integer.valueOf(38), Integer.valueOf(32)}));
        this.trendState = new HashMap<>();

        int i;
        for(i = 0; i < this.upFieldIds.size(); ++i) {
            this.trendState.put((Integer)this.upFieldIds.get(i), Integer.valueOf(-1));
        }

        this.altTrendState = new HashMap<>();

        for(i = 0; i < this.downFieldIds.size(); ++i) {
            this.altTrendState.put((Integer)this.downFieldIds.get(i), Integer.valueOf(-1));
        }

    }

    /**
     * The short is boxed to Integer so contains matches the Integer ids stored by initTrendMaps.
     */
    public final boolean isUpField(short fieldId) {
        return this.upFieldIds.contains(Integer.valueOf(fieldId));
    }

    public final boolean isDownField(short fieldId) {
        return this.downFieldIds.contains(Integer.valueOf(fieldId));
    }

    /**
     * Stores the settings in the arguments bundle as well, so onCreate can restore them when the
     * fragment is recreated.
     */
    public QuoteListFragment(boolean showSpreadArg, String dateFormatArg, FullQuotePageDTO quotePage, Workspace fav) {
        this();
        this.showSpread = showSpreadArg;
        this.dateFormat = dateFormatArg;
        this.quotePage = quotePage;
        this.pendingQuotePage = quotePage;
        this.workspace = fav;
        this.addArguments(this.createArguments());
        this.initTrendMaps();
    }

    /**
     * Sets only defaults; when the fragment is recreated through this constructor, onCreate fills
     * the rest through restoreState.
     */
    public QuoteListFragment() {
        this.cells = new ArrayList();
        this.showSpread = false;
        this.dateFormat = AppEnvironment2.getInstance().getNetworkConfig().getDatePattern();
        this.needsRebuild = false;
        this.showTitle = false;
        this.upFieldIds = new ArrayList();
        this.downFieldIds = new ArrayList();
        this.dirtyFields = new HashSet();
        this.app2 = AppEnvironment2.getInstance();
    }

    /**
     * findViewWithTag matches by equals on the column object; a column with no view adds null,
     * which onResult skips.
     */
    public final void collectCells() {
        Iterator rowIterator = this.quotePage.getRows().iterator();

        while(rowIterator.hasNext()) {
            FullQuoteRowDTO dto = (FullQuoteRowDTO)rowIterator.next();
            FullQuoteRowDTO.Column[] columns = dto.getColumns();
            if(columns != null) {
                for(FullQuoteRowDTO.Column col : columns) {
                    this.cells.add((TextView)this.getView().findViewWithTag(col));
                }
            }
        }

        // The extra cell tagged with the short 200 is added last and only when such a view exists.
        if(this.getView().findViewWithTag(Short.valueOf((short)200)) != null) {
            this.cells.add((TextView)this.getView().findViewWithTag(Short.valueOf((short)200)));
        }

    }

    /**
     * Replaces no existing children itself; rebuildLayout removes them first.
     */
    private void buildLayout(ViewGroup container) {
        ViewConfig builder = new ViewConfig(this.getActivity());
        this.configureBuilder(builder);
        if(container.getLayoutParams() != null) {
            container.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Clearing forces onResult to recollect cells from the new views instead of refreshing
        // detached ones.
        this.cells.clear();
        List views = builder.buildViews();
        LinearLayout linear = new LinearLayout(this.getActivity());
        linear.setOrientation(LinearLayout.VERTICAL);

        for(Object view : views) {
            linear.addView((View)view);
        }

        container.addView(linear);
        // Arrows are tinted with the colours current at build time, so a colour change shows only
        // after a rebuild.
        this.upArrow = DrawableUtils.createTintedDrawable(ResourceIds2.arrowUp, AppNavigation.getAppState().getCurrentUpColor());
        this.downArrow = DrawableUtils.createTintedDrawable(ResourceIds2.arrowDown, AppNavigation.getAppState().getCurrentDownColor());
    }

    /**
     * Does nothing before the view exists.
     */
    public final void rebuildLayout() {
        ViewGroup container = (ViewGroup)this.getView();
        if(container != null) {
            container.removeAllViews();
            this.buildLayout(container);
        }

    }

    public void configureBuilder(ViewConfig builder) {
        builder.setPage(this.quotePage).setPhoneLayout(!AbstractBaseApplication.isTablet).setShowSpread(this.showSpread).setShowTitle(this.showTitle);
    }

    /**
     * Requires the fragment to have an arguments bundle, which the four-argument constructor
     * provides.
     */
    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
        this.getArguments().putBoolean("showTitle", showTitle);
    }

    /**
     * The workspace is stored by its code and looked up again by restoreState, so only the code
     * has to survive recreation.
     */
    @Override
    public Bundle createArguments() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("com.veldefen.show_spread", this.showSpread);
        bundle.putBoolean("showTitle", this.showTitle);
        bundle.putString("com.veldefen.date_format", this.dateFormat);
        bundle.putSerializable("com.veldefen.full_quote_data_page", this.quotePage);
        if(this.workspace != null) {
            bundle.putString("quoteListCode", this.workspace.getBasicWorkspace().getCode());
        }

        return bundle;
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // Saved state carries the same keys as the arguments, so restoreState reads either one.
        state.putAll(this.createArguments());
        super.onSaveInstanceState(state);
    }

    /**
     * Only keys present in the bundle overwrite current values, except the quote page, which is
     * read unconditionally and is null when absent.
     */
    private void restoreState(Bundle state) {
        if(state.containsKey("com.veldefen.date_format")) {
            this.dateFormat = state.getString("com.veldefen.date_format");
        }

        if(state.containsKey("com.veldefen.show_spread")) {
            this.showSpread = state.getBoolean("com.veldefen.show_spread");
        }

        if(state.containsKey("showTitle")) {
            this.showTitle = state.getBoolean("showTitle");
        }

        if(state.containsKey("quoteListCode")) {
            this.workspace = this.app2.getNetworkConfig().findWorkspace(state.getString("quoteListCode"));
        }

        this.quotePage = (FullQuotePageDTO)state.getSerializable("com.veldefen.full_quote_data_page");
        this.pendingQuotePage = this.quotePage;
    }

    @Override
    public String getFragmentTag() {
        // An empty title, or "overview" in any letter case, gives the localized overview string,
        // "Statistics" gives the localized statistics string, and any other title is returned
        // unchanged.
        return this.quotePage.getTitle().length() != 0?(this.quotePage.getTitle().toLowerCase(Locale.ROOT).equals("statistics")?AbstractBaseApplication.resources.getString(StringRes.statistics):(this.quotePage.getTitle().toLowerCase(Locale.ROOT).equals("overview")?AbstractBaseApplication.resources.getString(StringRes.overview):this.quotePage.getTitle())):AbstractBaseApplication.resources.getString(StringRes.overview);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = savedInstanceState;
        if(savedInstanceState == null) {
            args = this.getArguments();
        }

        // Restores only when no page is set yet, i.e. after recreation through the no-argument
        // constructor.
        if(args != null && this.quotePage == null) {
            this.restoreState(args);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the fragment framework adds the view to the container.
        return inflater.inflate(ResourceIds4.fullQuoteFragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Rejects any host that does not implement SymbolFilter, since registration casts the
        // activity to it.
        if(!(this.getActivity() instanceof SymbolFilter)) {
            throw new ClassCastException(this.getActivity() + " must implement " + SymbolFilter.class.getName());
        } else {
            this.priceSettings = this.getComponent().getMarketData();
            this.buildLayout((ViewGroup)this.getView());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The views are gone, so the list is emptied and refilled after the next view is built.
        this.cells.clear();
    }

}
