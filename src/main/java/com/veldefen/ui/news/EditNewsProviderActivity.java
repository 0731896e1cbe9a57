/*
 * Lets the user choose active news providers by moving them between two trees: the left tree lists
 * session sources whose matched flag is true, the right those whose flag is false. onCreate loads
 * localized provider names, builds both item lists from the session's news source entries, then
 * wires drag and drop between the trees, search filtering and tap handling. getSavingItem compares
 * the left tree with originalIds and packs the added and removed providers into a ValuePair whose
 * shape getItemKey and startSaveTask unpack. originalIds is the baseline for that comparison, so
 * it must be filled in onCreate before any save.
 */
package com.veldefen.ui.news;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.actionbar.ActionBarView;
import com.veldefen.ui.quotelist.AbstractEditActivity;
import com.veldefen.ui.views.HoloRadioButton;
import com.veldefen.ui.views.editableTreeView.InMemoryTreeStateManager;
import com.veldefen.ui.views.editableTreeView.TreeStateManager;
import com.veldefen.ui.views.editableTreeView.TreeViewList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.MenuItemModel;
import unnamed.TreeNodeInfo;
import unnamed.CountryInfo;
import unnamed.ItemTreeAdapter;
import unnamed.NewsProviderSaveTask;
import unnamed.FilterSettings;
import unnamed.Drawables;
import unnamed.ViewIds;
import unnamed.ThemeManager;
import unnamed.Layouts;
import unnamed.AppNavigation;
import unnamed.DrawableUtils2;
import unnamed.ValuePair;
import unnamed.NewsProviderNames;
import unnamed.Strings;
import unnamed.ViewStyles;

public class EditNewsProviderActivity extends AbstractEditActivity<ValuePair> {
    public TreeViewList leftTree;
    public TreeViewList rightTree;
    public ItemTreeAdapter leftAdapter;
    public ItemTreeAdapter rightAdapter;
    public TreeStateManager leftState;
    public TreeStateManager rightState;
    public EditText searchBox;
    /**
     * Provider names present when the screen opened, replaced with the left tree's keys after each
     * save.
     */
    public Set<String> originalIds;
    /**
     * Kept between taps so a later tap replaces the text of the same toast.
     */
    public Toast toast;
    /**
     * Provider name to localized display name, loaded for the current language code;
     * buildProviderItems drops any source whose name is missing here, so it must be loaded before
     * either item list is built.
     */
    public Map<String, String> displayNames;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        setPageTitle(getResources().getString(Strings.newsProvidersTitle));
        super.onCreate(savedInstanceState);
        // Returning here leaves every view field null, which is why onResume checks searchBox and
        // leftTree for null.
        if (!canProceed()) {
            return;
        }
        setContentView(Layouts.editNewsProviderActivity);
        findViewById(ViewIds.contentRoot).setBackgroundColor(ThemeManager.getInstance().getBackgroundColor());
        applyTheme();

        // Must come before buildSelectedItems and buildUnselectedItems, which filter on
        // displayNames.
        displayNames = loadProviders();
        List<CountryInfo> selectedNodes = buildSelectedItems();
        // These are the ids selected when the screen opened, refreshed after each save.
        // getSavingItem diffs the left tree against this set.
        originalIds = new HashSet<String>();
        for (int i = 0; i < selectedNodes.size(); i++) {
            CountryInfo sn = selectedNodes.get(i);
            originalIds.add(sn.getSource());
        }

        leftState = new InMemoryTreeStateManager<String>();
        leftAdapter = new ItemTreeAdapter(this, selectedNodes, leftState, 2, "-999L");

        rightState = new InMemoryTreeStateManager<String>();
        rightAdapter = new ItemTreeAdapter(this, buildUnselectedItems(), rightState, 2, "-999L");
        // Only the available tree closes the other branches when one is expanded.
        rightAdapter.showAll = true;

        leftTree = findViewById(ViewIds.selectedTree);
        leftTree.setAdapter(leftAdapter);
        ViewStyles.applyListStyle(leftTree);

        rightTree = findViewById(ViewIds.availableTree);
        rightTree.setAdapter(rightAdapter);
        rightTree.allowEmptyRoot = true;
        ViewStyles.applyListStyle(rightTree);

        // Each state manager is attached only after its tree has its adapter.
        leftState.attachTreeView(leftTree);
        rightState.attachTreeView(rightTree);
        // Items can be dragged between the two lists
        rightTree.dropTargetList = leftTree;
        leftTree.dropTargetList = rightTree;
        rightTree.nested = true;
        leftTree.nested = true;

        setupSearchBox();

        leftTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row's tag holds its node id as a String.
                String nodeId = (String) view.getTag();
                TreeNodeInfo state = getLeftState(EditNewsProviderActivity.this).getNodeState(nodeId);
                // A node with children is expanded; a leaf, or an id with no state, shows the info
                // toast for the row's text.
                if (state != null && state.hasChildren()) {
                    getLeftAdapter(EditNewsProviderActivity.this).expandNode(nodeId);
                } else {
                    showTextInfo(EditNewsProviderActivity.this, (TextView) view.findViewById(ViewIds.treeItemText));
                }
            }
        });

        rightTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String nodeId = (String) view.getTag();
                TreeNodeInfo state = getRightState(EditNewsProviderActivity.this).getNodeState(nodeId);
                if (state != null && state.hasChildren()) {
                    getRightAdapter(EditNewsProviderActivity.this).expandNode(nodeId);
                } else {
                    showTextInfo(EditNewsProviderActivity.this, (TextView) view.findViewById(ViewIds.treeItemText));
                }
            }
        });

        rightTree.pendingDrop = true;
        setupActionBar();

        TextView leftSubheader = (TextView) findViewById(ViewIds.selectedSubheader);
        TextView rightSubheader = (TextView) findViewById(ViewIds.availableSubheader);
        ViewStyles.applyDefaultStyle(leftSubheader);
        ViewStyles.applyDefaultStyle(rightSubheader);

        leftState.expandNode(null);
    }

    public final void setupSearchBox() {
        searchBox = findViewById(ViewIds.searchEdit);
        searchBox.setHintTextColor(ThemeManager.getAppState().getHintColor());
        searchBox.setCompoundDrawablesWithIntrinsicBounds(null, null, DrawableUtils2.getTintedDrawable(Drawables.searchIcon, ThemeManager.getAppState().getPalette().getIconColor(), getResources()), null);

        final RadioGroup radioGroup = findViewById(ViewIds.searchModeGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching mode re-applies the current search text under the new mode.
                String cs = getSearchBox(EditNewsProviderActivity.this).getText().toString();
                // In rank mode both trees filter on description, in alpha mode on title; the right
                // adapter filters at once, the left only has its filter set and then scrolls back
                // to its saved position.
                if (checkedId == ViewIds.rankRadio) {
                    getRightAdapter(EditNewsProviderActivity.this).filterByDescription(cs);
                    getLeftAdapter(EditNewsProviderActivity.this).setDescriptionFilter(cs);
                    AbstractEditActivity.scrollToSavedPosition(getLeftAdapter(EditNewsProviderActivity.this), getLeftTree(EditNewsProviderActivity.this));
                }
                if (checkedId == ViewIds.alphaRadio) {
                    getRightAdapter(EditNewsProviderActivity.this).filterByTitle(cs);
                    getLeftAdapter(EditNewsProviderActivity.this).setTitleFilter(cs);
                    AbstractEditActivity.scrollToSavedPosition(getLeftAdapter(EditNewsProviderActivity.this), getLeftTree(EditNewsProviderActivity.this));
                }
                // Runs even when neither radio id matched.
                getRightState(EditNewsProviderActivity.this).expandNode(null);
            }
        });

        // The search mode options are only shown while the search box has focus
        searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ViewGroup.LayoutParams params = radioGroup.getLayoutParams();
                if (hasFocus) {
                    // The 40 is in dp, for example density 2.0 gives 80 px; a height of 0 hides
                    // the group while keeping it in the layout.
                    params.height = (int) (40 * AbstractBaseApplication.density);
                } else {
                    params.height = 0;
                }
                radioGroup.requestLayout();
            }
        });

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same filtering as the mode listener, but with the newly typed text; the two
                // blocks must be kept in step.
                int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
                if (checkedRadioButtonId == ViewIds.rankRadio) {
                    getRightAdapter(EditNewsProviderActivity.this).filterByDescription(s);
                    getLeftAdapter(EditNewsProviderActivity.this).setDescriptionFilter(s);
                    AbstractEditActivity.scrollToSavedPosition(getLeftAdapter(EditNewsProviderActivity.this), getLeftTree(EditNewsProviderActivity.this));
                }
                if (checkedRadioButtonId == ViewIds.alphaRadio) {
                    getRightAdapter(EditNewsProviderActivity.this).filterByTitle(s);
                    getLeftAdapter(EditNewsProviderActivity.this).setTitleFilter(s);
                    AbstractEditActivity.scrollToSavedPosition(getLeftAdapter(EditNewsProviderActivity.this), getLeftTree(EditNewsProviderActivity.this));
                }
                getRightState(EditNewsProviderActivity.this).expandNode(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The available tree also gets a reference to the search box.
        rightTree.setSearchBox(searchBox);
    }

    public final Map<String, String> loadProviders() {
        String locale = AppNavigation.languageCode;
        NewsProviderNames tranProvider = new NewsProviderNames(this, locale);
        return tranProvider.getNames();
    }

    private void setupActionBar() {
        actionBar.setTabs(createActionBarItems());
        actionBar.setDisplayOptions(14);
        actionBar.setTitleResource(Strings.newsProvidersTitle);
        actionBar.setOnNavigationListener(new ActionBarView.HomeClickListener() {
            @Override
            public boolean onHomeClicked(View view) {
                goUp(view);
                return true;
            }
        });
    }

    /**
     * One Info item, whose tap shows the info toast for the tapped view.
     */
    private List createActionBarItems() {
        List actionBarMenuItems = new ArrayList();
        MenuItemModel item = new MenuItemModel("Info", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfo(EditNewsProviderActivity.this, view);
            }
        });
        item.setIconRes(Drawables.infoIcon);
        actionBarMenuItems.add(item);
        return actionBarMenuItems;
    }

    /**
     * Static so the anonymous listeners can reach the instance method.
     */
    public static void showInfo(EditNewsProviderActivity activity, View view) {
        activity.showInfoToast(view);
    }

    public final void applyTheme() {
        RelativeLayout root = findViewById(ViewIds.headerLayout);
        root.setBackgroundColor(ThemeManager.getInstance().getBackgroundColor());
        ((TextView) findViewById(ViewIds.headerTitle)).setTextColor(ThemeManager.getInstance().getTextColor());
        HoloRadioButton radioRank = findViewById(ViewIds.rankRadio);
        HoloRadioButton radioAlpha = findViewById(ViewIds.alphaRadio);
        radioRank.setTextColor(ThemeManager.getInstance().getTextColor());
        radioAlpha.setTextColor(ThemeManager.getInstance().getTextColor());
    }

    public static void showTextInfo(EditNewsProviderActivity activity, TextView textView) {
        activity.showToast(textView);
    }

    /**
     * The toast text is the row text in bold, a blank line, then the provider info string, which
     * can hold an inline image.
     */
    public final void showToast(TextView textView) {
        if (textView == null) return;
        String text = textView.getText().toString();

        if (toast == null) {
            toast = Toast.makeText(this, Html.fromHtml("<b>" + text + "</b><br><br>" +
                    AbstractBaseApplication.resources.getString(Strings.providerInfoText), new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    // The icon is scaled to 20 units a side using scaledDensity, for example 3.0
                    // gives a 60 by 60 px image.
                    Bitmap icon = BitmapFactory.decodeResource(AbstractBaseApplication.resources, Drawables.inlineInfoIcon);
                    BitmapDrawable drawable = new BitmapDrawable(icon);
                    float density = AbstractBaseApplication.scaledDensity;
                    drawable.setBounds(0, 0, (int) (20 * density), (int) (20 * density));
                    return drawable;
                }
            }, null), Toast.LENGTH_SHORT);
        } else {
            toast.setText(Html.fromHtml("<b>" + text + "</b><br><br>" +
                    AbstractBaseApplication.resources.getString(Strings.providerInfoText), new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    Bitmap icon = BitmapFactory.decodeResource(AbstractBaseApplication.resources, Drawables.inlineInfoIcon);
                    BitmapDrawable drawable = new BitmapDrawable(icon);
                    float density = AbstractBaseApplication.scaledDensity;
                    drawable.setBounds(0, 0, (int) (20 * density), (int) (20 * density));
                    return drawable;
                }
            }, null));
        }

        // Shown only when its view is not already visible, so repeated taps update the text
        // instead of queuing more toasts. A text toast has no view from API 30 on.
        if (toast.getView() == null || toast.getView().getWindowVisibility() != View.VISIBLE) {
            toast.show();
        }
    }

    @Override
    public final int getItemKey(ValuePair saveBundle) {
        // Bundles from getSavingItem carry 128 as this key.
        return (Integer) saveBundle.getFirst();
    }

    @Override
    public NewsProviderSaveTask startSaveTask(ValuePair saveBundle, Runnable onComplete) {
        // Unpacks the same Integer key and added or removed map that getSavingItem packs.
        int saveId = (Integer) saveBundle.getFirst();
        @SuppressWarnings("unchecked")
        Map<String, Boolean> sourceMap = (Map<String, Boolean>) saveBundle.getSecond();
        return new NewsProviderSaveTask(this, saveId, sourceMap, onComplete);
    }

    @Override
    public void onPause() {
        super.onPause();
        setVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        setVisible(true);
        // Clearing focus runs the focus listener, which shrinks the search mode group to zero
        // height, and focus then moves to the selected tree.
        if (searchBox != null) searchBox.clearFocus();
        if (leftTree != null) leftTree.requestFocus();
    }

    @Override
    public ValuePair getSavingItem() {
        // With no change reported by the left adapter this returns null and nothing is saved.
        if (leftAdapter.hasOrderChanged()) {
            Map<String, ?> snapshot = leftAdapter.getSecondLevelMap();
            List<FilterSettings> sources = getUserSession().getNewsSources().getEntries();
            // Every session source has its matched flag cleared first; a locked source stays
            // false, any other is set true when it appears in the left tree.
            for (int i = 0; i < sources.size(); i++) {
                FilterSettings s = sources.get(i);
                s.setMatched(false);
                if (s.getLocked()) continue;
                if (snapshot.containsKey(s.getName())) s.setMatched(true);
            }

            // Providers removed (false) or added (true) since the screen was opened or last saved
            Map<String, Boolean> updates = new HashMap<String, Boolean>();
            // Example: originalIds {a, b} and left tree keys {b, c} give updates {a=false,
            // c=true}; b is unchanged and left out.
            for (String id : originalIds) {
                if (!snapshot.containsKey(id)) updates.put(id, false);
            }
            for (String id : snapshot.keySet()) {
                if (!originalIds.contains(id)) updates.put(id, true);
            }

            // Resetting the snapshot and the baseline makes hasUnsavedChanges false until the next
            // edit, and the next diff covers only later changes.
            leftAdapter.snapshotOrder();
            originalIds = new HashSet<String>(snapshot.keySet());
            return new ValuePair(128, updates);
        }
        return null;
    }

    @Override
    public boolean hasUnsavedChanges() {
        return leftAdapter.hasOrderChanged();
    }

    public final List<CountryInfo> buildSelectedItems() {
        List<FilterSettings> allSources = getUserSession().getNewsSources().getEntries();
        // Selected rows are matched sources at level 1; unselected rows are unmatched sources at
        // level -1.
        return buildProviderItems(allSources, true, 1);
    }

    public final List<CountryInfo> buildUnselectedItems() {
        List<FilterSettings> allSources = getUserSession().getNewsSources().getEntries();
        return buildProviderItems(allSources, false, -1);
    }

    /**
     * A source is kept only if it has a code present in displayNames, is not hidden, and has
     * isSelected equal to notificationFlag. Item ids count from 0 in source order before sorting,
     * so they do not follow the sorted order. A row is keyed by the provider id (the element's
     * text), reads the provider's description (its desc attribute, kept as the title) and is
     * grouped under the provider's name attribute.
     */
    public final List<CountryInfo> buildProviderItems(List<FilterSettings> sources, boolean notificationFlag, int level) {
        List<CountryInfo> items = new ArrayList<CountryInfo>();
        int itemId = 0;
        String poweredByLabel = getString(Strings.providerSuffix);
        for (int i = 0; i < sources.size(); i++) {
            FilterSettings src = sources.get(i);
            // Sources with no name, a name unknown to displayNames, or the hidden flag are
            // skipped.
            if (src.getName() == null || !displayNames.containsKey(src.getName()) || src.getHidden()) continue;
            if (src.getMatched() != notificationFlag) continue;
            String sourceName = src.getTitle();
            // External sources get the suffix string appended after a space, for example a title
            // followed by a space and the suffix.
            if (src.isExternal()) sourceName = sourceName + " " + poweredByLabel;
            String displayName = displayNames.get(src.getName().toLowerCase());
            items.add(new CountryInfo(itemId++, level, sourceName, -1L, src.isExternal(), src.getName(), src.getIconUrl(), displayName));
        }
        // Sorted by CountryInfo's natural ordering.
        Collections.sort(items);
        return items;
    }

    /**
     * Static accessors through which the anonymous listeners read the activity's fields.
     */
    public static ItemTreeAdapter getLeftAdapter(EditNewsProviderActivity activity) {
        return activity.leftAdapter;
    }

    public static ItemTreeAdapter getRightAdapter(EditNewsProviderActivity activity) {
        return activity.rightAdapter;
    }

    public static TreeStateManager getLeftState(EditNewsProviderActivity activity) {
        return activity.leftState;
    }

    public static TreeStateManager getRightState(EditNewsProviderActivity activity) {
        return activity.rightState;
    }

    public static EditText getSearchBox(EditNewsProviderActivity activity) {
        return activity.searchBox;
    }

    public static TreeViewList getLeftTree(EditNewsProviderActivity activity) {
        return activity.leftTree;
    }
}
