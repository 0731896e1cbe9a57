/*
 * Builds a searchable tree list of alert templates inside a given container and handles its menus,
 * dialogs and server callbacks. The constructor inflates the layout through initView. The adapter
 * is created on demand by the show*Templates methods through initAdapter, and showEmptyList drops
 * it again. A long press on a leaf opens a popup with Share, offered only when the item's data
 * equals the session user id, and Save as. Both actions need template details: they use the cache
 * in itemDetails, or they send a request and park the item in pendingShareItem or pendingSaveItem
 * until onTemplateDetailsLoaded opens the dialog. Per-template user lists in sharedUsers are
 * updated by onUsersShared and onUsersUnshared, which also move templates between the shared and
 * private groups.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.veldefen.bridge.Alert;
import com.veldefen.stocks.R.drawable;
import com.veldefen.swsapi.requests.alert.templates.GetAlertTemplateDetailsRequest;
import com.veldefen.swsapi.requests.alert.templates.GetAlertTemplateDetailsRequest.Include;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.alert.template.AlertTemplateAdapter;
import com.veldefen.ui.alert.template.TemplateTreeItem;
import com.veldefen.ui.views.HoloEditText;
import com.veldefen.ui.views.editableTreeView.InMemoryTreeStateManager;
import com.veldefen.ui.views.editableTreeView.TreeStateManager;
import com.veldefen.ui.views.editableTreeView.TreeViewList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateListView {

    public Context context;
    public View rootView;
    public LayoutInflater inflater;

    public HoloEditText searchEdit;
    public TreeViewList treeView;
    /**
     * Replaced by a fresh InMemoryTreeStateManager in initView and showEmptyList. initAdapter
     * binds the new adapter and the tree view to whichever manager is current.
     */
    public TreeStateManager treeState = null;
    public View emptyView;

    /**
     * Set by showShareDialog and replaced on each call. onUsersShared and onUsersUnshared read
     * their id maps from it, so a share dialog must have been shown first.
     */
    public ShareTemplateDialogFragment shareDialog = null;
    public AlertTemplateAdapter templateAdapter;
    public BaseTradingSession session;

    /**
     * -1 means no selection. It is passed to the adapter by every show*Templates call and by
     * setSelectedId, so a selection made before the adapter exists is applied once templates
     * arrive.
     */
    public int selectedId = -1;
    /**
     * Raw map from tree item to AlertTemplateDetails, filled only in onTemplateDetailsLoaded. A
     * hit lets Save and Share skip the server request.
     */
    public Map itemDetails = new HashMap();
    /**
     * Raw map from template id to an ArrayList of user names, so values are cast on every read. An
     * entry exists only after a Share details response has seeded it.
     */
    public Map sharedUsers = new HashMap();

    /**
     * As Java literals these hold one and two backslash characters.
     */
    public static String backslash = "\\", doubleBackslash = "\\\\";
    
    public TemplateTreeItem pendingSaveItem; // item whose details are awaited before the save dialog opens
    public TemplateTreeItem pendingShareItem; // item whose details are awaited before the share dialog opens
    public boolean editable;
    /**
     * The last search text is kept so initAdapter can reapply the filter to a newly built adapter.
     */
    public CharSequence searchText;
    public ViewGroup container;

    /**
     * initView needs context to be a BaseActivity with a current session, and it adds the inflated
     * layout to container.
     */
    public TemplateListView(Context context, ViewGroup container, boolean editable) {
        this.context = context;
        this.container = container;
        this.editable = editable;
        initView();
    }

    /**
     * Share needs both cached details and a sharedUsers entry for the template. Otherwise it
     * requests details with INCLUDE_ALL, and the dialog opens later from onTemplateDetailsLoaded.
     * The popup is dismissed on either path.
     */
    private View.OnClickListener getShareButtonListener(
            final TemplateTreeItem item, final QuickActionPopup popup) {

        View.OnClickListener listener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                AlertTemplateDetails details = (AlertTemplateDetails) itemDetails.get(item);
                if (details == null || sharedUsers.get(details.getTemplateId()) == null) {
                    GetAlertTemplateDetailsRequest detailsRequest =
                            new GetAlertTemplateDetailsRequest(item.getData(), item.getPosition(), Include.INCLUDE_ALL);
                    // Set before sending so that the response can be matched to this item. Only
                    // one pending share item is kept, so a second request replaces the first.
                    pendingShareItem = item;
                    Alert.sendRequest(detailsRequest, session.getClientFactory());
                } else {
                    showShareDialog(details.getConditions(), details.getTemplateId());
                }
                popup.dismiss();
            }
        };
        return listener;
    }

    /**
     * Save needs only the details, so a cached entry from either a Share or a Save response is
     * enough. The request asks for INCLUDE_DETAIL only.
     */
    private View.OnClickListener getSaveButtonListener(final TemplateTreeItem item,
            final QuickActionPopup popup) {

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertTemplateDetails details = (AlertTemplateDetails) itemDetails.get(item);
                if (details == null) {
                    Include include = Include.INCLUDE_DETAIL;
                    GetAlertTemplateDetailsRequest request =
                            new GetAlertTemplateDetailsRequest(item.getData(), item.getPosition(),
                                    include);
                    pendingSaveItem = item;
                    Alert.sendRequest(request, session.getClientFactory());
                } else {
                    showSaveDialog(item, details);
                }
                popup.dismiss();
            }
        };
        return listener;
    }

    public void showItemMenu(AdapterView<?> adapterView, View view, int position, long id,
            TemplateTreeItem item, boolean isDraft, boolean isSelected) {
        Drawable itemImg;

        int[] location = new int[2];
        view.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        // The popup is anchored to the row's rectangle in window coordinates. For example, a row
        // at (10, 200) that is 300 by 48 gives Rect(10, 200, 310, 248).
        Rect rect = new Rect(x, y, x + view.getWidth(), y + view.getHeight());

        QuickActionPopup popup = new QuickActionPopup(this.context, view, rect);

        // The Share entry is added before Save as, so when present it comes first in the popup.
        if (isDraft) {
            itemImg = (DrawableUtils.createTintedDrawable(drawable.ic_action_copy,
                    AbstractBaseApplication.resources.getColor(ColorRes.icon_tint)));
            String buy = AbstractBaseApplication.resources.getString(StringRes.share);
            View.OnClickListener listener = getShareButtonListener(item, popup);
            popup.addItem(itemImg, buy, listener);
        }

        itemImg = DrawableUtils.createTintedDrawable(drawable.ic_action_data,
                AbstractBaseApplication.resources.getColor(ColorRes.icon_tint));
        String save =
                AbstractBaseApplication.resources.getString(StringRes.save_as) + "...";
        final View.OnClickListener listener = getSaveButtonListener(item, popup);
        popup.addItem(itemImg, save, listener);

        popup.show();
    }

    /**
     * The row's tag holds the tree node id. Unknown ids and group nodes with children consume the
     * long press without a menu. Returning true in every case marks the long click as handled.
     */
    public AdapterView.OnItemLongClickListener createLongClickListener() {
        AdapterView.OnItemLongClickListener listener = new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                String curItemId = (String) view.getTag();
                TreeNodeInfo nodeInfo = treeState.getNodeState(curItemId);
                if (nodeInfo == null || nodeInfo.hasChildren()) {
                    return true;
                }

                TemplateTreeItem treeItem = TemplateTreeItem.parse((String) nodeInfo.getId());
                if (session.getSettings().getUserId().equals(treeItem.getData())) {
                    showItemMenu(parent, view, position, id, treeItem, true, treeItem.isSelected());
                } else {

                    showItemMenu(parent, view, position, id, treeItem, false,
                            treeItem.isSelected());
                }

                return true;
            }
        };
        return listener;
    }

    /**
     * Proposes the item's title plus "_" and the copy suffix as the new name. On Save it builds an
     * AlertTemplateInformation with id 0 and the typed name, wraps it with the details and the
     * switch state, and sends a UserAlertRequest for the session user. The name is sent exactly as
     * typed.
     */
    public void showSaveDialog(final TemplateTreeItem item, final AlertTemplateDetails details) {

        final ThemedAlertDialog alert = new ThemedAlertDialog(context);

        // Set an EditText view to get user input
        RelativeLayout layout =
                (RelativeLayout) ((Activity) context).getLayoutInflater().inflate(
                        ResourceIds4.dialog_save_template, null, false);
        final TextView addNewLabel = (TextView) layout.findViewById(ViewIds.add_new_label);
        addNewLabel.setTextColor(AppNavigation.getAppState().getTextColor());
        final TextView shareTemplateLabel = (TextView) layout.findViewById(ViewIds.share_template_label);
        shareTemplateLabel.setTextColor(AppNavigation.getAppState().getTextColor());
        final HoloEditText input = (HoloEditText) layout.findViewById(ViewIds.template_name_input);
        input.setText(item.getTitle() + "_" + AbstractBaseApplication.resources.getString(StringRes.copy_suffix));

        final Switch switchView = (Switch) layout.findViewById(ViewIds.share_switch);
        switchView.setFocusable(true);
        switchView.setClickable(true);

        alert.setView(layout, 0, 0, 0, 0);

        alert.setTitle("Save template as...");
        alert.setCancelable(true);

        alert.setButton(DialogInterface.BUTTON_POSITIVE,
                AbstractBaseApplication.resources.getString(StringRes.save),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                        boolean shareAlert = switchView.isChecked();
                        String value = input.getText().toString();
                        AlertTemplateInformation information =
                                new AlertTemplateInformation(0, value, "", "");
                        ClientInfo clientInfo = new ClientInfo(information, details);
                        clientInfo.setShared(shareAlert);

                        Alert.sendRequest(new UserAlertRequest(session.getSettings().getUserId(), clientInfo), session.getClientFactory());
                        dialog.cancel();
                    }
                });

        alert.setButton(DialogInterface.BUTTON_NEGATIVE,
                AbstractBaseApplication.resources.getString(StringRes.cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
        alert.show();
    }

    /**
     * The users list is copied into an ArrayList so it can go into the Bundle. context must be a
     * BaseActivity to reach its fragment manager.
     */
    public void showShareDialog(List<String> users, int templateId) {
        Bundle args = new Bundle();
        args.putStringArrayList("templateUserNames", new ArrayList(users));
        args.putInt("templateId", templateId);
        shareDialog = new ShareTemplateDialogFragment(context, args);
        shareDialog.show(((BaseActivity) context).getSupportFragmentManager(),
                "ShareTemplateDialog");
    }

    /**
     * Hides the empty view only when it is visible and the adapter's tree shows at least one row.
     * With no adapter or no tree state, it stays visible.
     */
    public void hideEmptyView() {
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            if (templateAdapter != null && 
                    templateAdapter.getTreeState() != null && 
                    templateAdapter.getTreeState().getVisibleCount() != 0) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The session is fetched first because initAdapter and the listeners use it later. The layout
     * is inflated without attaching and added to container only at the end. The adapter is reset
     * so the next show*Templates call builds one against the fresh treeState.
     */
    public final void initView() {
        session = ((BaseActivity) context).getAppInstance().getCurrentSession();

        inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView =
                inflater.inflate(ResourceIds4.activity_ndc_tradingterminal_login_template, container, false);

        container.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());

        searchEdit = (HoloEditText) rootView.findViewById(ViewIds.search_edit);
        searchEdit.setHintTextColor(AppNavigation.getAppState().getHintColor());
        ViewStyles.applyDefaultTheme(searchEdit);
        treeView = (TreeViewList) rootView.findViewById(ViewIds.template_tree);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence str, int arg1, int arg2, int arg3) {
                searchText = str;
                if (templateAdapter != null) {
                    templateAdapter.filterItems(str);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        treeView.setSearchBox(searchEdit);
        treeState = new InMemoryTreeStateManager();
        templateAdapter = null;

        if (emptyView == null) {
            // A ViewStub can be inflated only once, so an existing emptyView is reused instead.
            emptyView = ((ViewStub) rootView.findViewById(ViewIds.empty_view_stub)).inflate();
        }
        emptyView.setVisibility(View.GONE);

        container.addView(rootView);
    }

    /**
     * select or focus template with matching id
     * 
     * @param ids : template ids to select
     */
    public void setSelectedId(int[] ids) {

        // A null array clears the selection to -1, and an empty array keeps the previous one.
        // Otherwise only the first id is used: {42, 7} selects 42.
        if (ids == null) {
            selectedId = -1;
        } else if (ids.length > 0) {
            selectedId = ids[0];
        }

        if (templateAdapter != null) {
            templateAdapter.selectItemById(selectedId);
        }
    }

    /**
     * Passes the arguments unchanged to the adapter's loadPrivateTemplates. Like the other
     * onItems* handlers here, it does nothing before an adapter exists.
     */
    public void onItemsMoved(String from, String to, int[] ids) {
        if (templateAdapter != null) {
            templateAdapter.loadPrivateTemplates(from, to, ids);
        }
    }

    public void onItemsCopied(String from, String to, int[] ids) {
        if (templateAdapter != null) {
            templateAdapter.removeTemplatesById(from, to, ids);
        }
    }

    public void onItemsRenamed(String type, String newName, int[] itemIds) {
    }

    /**
     * Passes the arguments unchanged to the adapter's loadSharedTemplates.
     */
    public void onItemsDeleted(String dir, String newName, int[] itemIds) {
        if (templateAdapter != null) {
            templateAdapter.loadSharedTemplates(dir, newName, itemIds);
        }
    }

    /**
     * Passes the arguments unchanged to the adapter's removeSharedTemplates.
     */
    public void onItemsSelected(String selectDir, String deselectDir, int[] ids) {
        if (templateAdapter != null) {
            templateAdapter.removeSharedTemplates(selectDir, deselectDir, ids);
        }
    }

    /**
     * A response is matched by comparing a pending item's position with the template id, checking
     * share before save; anything unmatched goes to the adapter. Both pending items are cleared
     * afterwards, so a matching share response also drops a pending save. The share branch seeds
     * sharedUsers with a copy of the conditions, which lets later Share clicks use the cache.
     */
    public void onTemplateDetailsLoaded(
            int status, AlertTemplateDetails details, AlertTemplateInformation information) {
        if (pendingShareItem != null && pendingShareItem.getPosition() == details.getTemplateId()) {
            itemDetails.put(pendingShareItem, details);
            showShareDialog(details.getConditions(), details.getTemplateId());
            sharedUsers.put(details.getTemplateId(), new ArrayList(details.getConditions()));
        } else if (pendingSaveItem != null && pendingSaveItem.getPosition() == details.getTemplateId()) {
            itemDetails.put(pendingSaveItem, details);
            showSaveDialog(pendingSaveItem, details);
        } else {
            templateAdapter.onTemplateLoaded(status, details, information);
        }

        pendingShareItem = null;
        pendingSaveItem = null;
    }

    /**
     * Only the id is kept, so the next show*Templates call selects the saved template.
     */
    public void onTemplateSaveResult(AlertTemplateInformation information,
            AlertTemplateDetails details) {
        if (information != null) {
            selectedId = information.getTemplateId();
        }
    }

    /**
     * Like showFilteredTemplates and showSharedTemplates, this builds the adapter on first use and
     * then hands it the list with the current selection.
     */
    public void showTemplates(List<AlertTemplateInformation> items) {
        if (templateAdapter == null) {
            initAdapter();
        }
        templateAdapter.setNetworkTemplates(items, selectedId);
    }

    public void showFilteredTemplates(List<AlertTemplateInformation> items) {
        if (templateAdapter == null) {
            initAdapter();
        }

        templateAdapter.setPrivateTemplates(items, selectedId);
    }

    /**
     * The template id is mapped through the dialog's getTemplateFields. The users are appended to
     * the cached list, with duplicates kept, and joined for the toast. If the list was empty
     * before, the template moves to the shared group. Nothing happens without a cached list.
     */
    public void onUsersShared(int templateId, String[] users) {
        String message;
        Integer sharedTemplateId = (Integer) shareDialog.getTemplateFields().get(templateId);
        if (sharedTemplateId != null && sharedUsers.get(sharedTemplateId) != null) {
            boolean wasShared = !((ArrayList) sharedUsers.get(sharedTemplateId)).isEmpty();
            for (int i = 0; i < users.length; i++) {
                ((ArrayList) sharedUsers.get(sharedTemplateId)).add(users[i]);
            }

            message = "";
            String sharedUser = "";
            for (int i = 0; i < users.length; i++) {
                sharedUser += users[i] + ", ";
            }

            // This strips the trailing ", ": {"u1", "u2"} gives "u1, u2, " and then "u1, u2". An
            // empty users array leaves message empty.
            if (sharedUser.length() > 2) {
                message = sharedUser.substring(0, sharedUser.length() - 2);
            }
            if (!wasShared) {
                templateAdapter.addToSharedGroup(sharedTemplateId);
            }

            Toast.makeText(
                    context,
                    "Template was successfully shared with users: " + message,
                    Toast.LENGTH_LONG).show();
        }
    }

    public void showSharedTemplates(List<AlertTemplateInformation> items) {
        if (templateAdapter == null) {
            initAdapter();
        }
        templateAdapter.setSharedTemplates(items, selectedId);

    }

    /**
     * Unlike the share path, this maps the id through getTemplateValues. ArrayList.remove(Object)
     * removes only the first occurrence of each user. When the list becomes empty, the template
     * moves to the private group.
     */
    public void onUsersUnshared(int templateId, String[] users) {
        String message;
        Integer sharedTemplateId = (Integer) shareDialog.getTemplateValues().get(templateId);
        if (sharedTemplateId != null && sharedUsers.get(sharedTemplateId) != null) {
            for (int i = 0; i < users.length; i++) {
                ((ArrayList) sharedUsers.get(sharedTemplateId)).remove(users[i]);
            }

            message = "";
            String unsharedUser = "";
            for (int i = 0; i < users.length; i++) {
                unsharedUser += users[i] + ", ";
            }

            if (unsharedUser.length() > 2) {
                message = unsharedUser.substring(0, unsharedUser.length() - 2);
            }
            if (((ArrayList) sharedUsers.get(sharedTemplateId)).isEmpty()) {
                templateAdapter.addToPrivateGroup(sharedTemplateId);
            }

            Toast.makeText(
                    context,
                    "Template was successfully unshared with users: " + message,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Drops the adapter and the tree state so the next show*Templates call starts a fresh tree.
     * The tree view keeps its old adapter until then.
     */
    public void showEmptyList() {
        treeState = new InMemoryTreeStateManager();
        templateAdapter = null;
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the adapter on the current treeState; the 4 and "-999L" arguments are passed as they
     * are. The adapter's state changes drive the empty view: 1 shows it and 2 hides it. The saved
     * search is reapplied, and long-press menus are attached only when editable.
     */
    public final void initAdapter() {

        TreeBuilder treeBuilder = new TreeBuilder(treeState);
        templateAdapter =
                new AlertTemplateAdapter((Activity) context, session, treeBuilder, treeState, 4,
                        "-999L", editable);

        templateAdapter.setChangeListener(new ChangeListener() {
            @Override
            public void onStateChanged(int state) {
                if (state == 1) {
                    emptyView.setVisibility(View.VISIBLE);
                } else if (state == 2) {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });

        treeView.setAdapter(templateAdapter);
        treeState.attachTreeView(treeView);

        if (searchText != null) {
            templateAdapter.filterItems(searchText);
        }

        // Group nodes scroll to their item, template nodes below the top level are opened
        treeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String curItemId = (String) view.getTag();
                TreeNodeInfo nodeInfo;
                // Any exception from the lookup is printed and the click is ignored.
                try {
                    nodeInfo = treeState.getNodeState(curItemId);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                if (nodeInfo != null && nodeInfo.hasChildren()) {
                    templateAdapter.scrollToItem(curItemId);
                } else if (nodeInfo != null) {
                    int level = nodeInfo.getLevel();
                    if (level != 0) {
                        templateAdapter.openTemplateItem(position, nodeInfo);
                    }
                }
            }
        });

        if (editable) {
            AdapterView.OnItemLongClickListener listener = createLongClickListener();
            if (listener != null) {
                treeView.setOnItemLongClickListener(listener);
            }
        }
    }

}
