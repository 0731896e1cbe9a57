package unnamed;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.data.model.Workspace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.xml.sax.SAXException;

/**
 * Workspace items of one trading state, split into two registries. Series lookup tries the state's
 * quote data before the optional fallback source.
 */
public class WorkspaceModel implements SeriesProvider {

   public final WorkspaceRegistry primaryItems;
   public final WorkspaceRegistry secondaryItems;

   public final TradingState context;
   public final SessionIndex fallbackSource;
   /** Whether the quote screens offer the chart layout rows; no config element sets it yet. */
   public boolean layoutEditingEnabled;
   /** Whether the search offers adding to lists besides the chart; no config element sets it yet. */
   public boolean multiAccountEnabled;

   /**
    * Splits the items of the given state into studies (primary) and drawings (secondary, item index 6).
    * 
    * @param index the state holding the workspace items
    * @param source optional source asked for series the state does not know
    */
   public WorkspaceModel(TradingState index, SessionIndex source) {
      context = index;
      fallbackSource = source;

      primaryItems = new WorkspaceRegistry();
      secondaryItems = new WorkspaceRegistry();
      // The registries are built once from the group's items. Every item lands in exactly one
      // registry: index 6 goes to the secondary one and every other index, including 5, to the
      // primary one. Later additions through addStudy and addDrawing change the group and the
      // registries together.
      List items = context.getTradeInfo().getItems();
      for(int i = 0; i < items.size(); i++) {
         WorkspaceDTO item = (WorkspaceDTO)items.get(i);
         if(item.getIndex() == 6) secondaryItems.add(new AccountRecord(item));
         else primaryItems.add(new QuoteListItem(item));
      }
   }

   /** @return the quote data formatter of the application's current workspace model */
   public static DateFormatter defaultFormat() {
      return AppEnvironment2.getInstance().getNetworkConfig().context.getQuoteData();
   }

   /** @return default list of series keys for primary data */
   public static Collection getPrimaryTypes() {
      // A new mutable list is returned on every call, so callers may change it. The keys must stay
      // Short, hence the casts: toSeriesList casts each element to Short, and a plain int literal
      // would fail there.
      Collection types = new ArrayList(5);
      types.add((short) 11);
      types.add((short) 10);
      types.add((short) 2);
      types.add((short) 3);
      types.add((short) 1);
      return types;
   }

   /** @return default list of series keys for secondary data */
   public static Collection getSecondaryTypes() {
      Collection types = new ArrayList(2);
      types.add((short) 11);
      types.add((short) 10);
      return types;
   }

   public static AccountRecord createOverlay(String code, String name, String shortName, SeriesProvider source) {
      // shortName is passed as createStudy's dateFormat parameter, so it ends up as the item's
      // comment.
      final WorkspaceDTO dto = createStudy(code, true, source, shortName);
      // Index 6 is what makes the constructor file this item among the secondary items.
      dto.setIndex(6);
      dto.setAlias(name);
      return new AccountRecord(dto);
   }

   /**
    * Creates a locked workspace item using the default primary and secondary series keys.
    * 
    * @param dateFormat stored as the item's comment
    */
   public static WorkspaceDTO createStudy(String code, boolean init, SeriesProvider source, String dateFormat) {
      final WorkspaceDTO item = new WorkspaceDTO(code, init, true, false, false, false, false);

      // This is static, so the formatter comes from the application's current model, not from any
      // particular instance.
      final DateFormatter p = defaultFormat();
      item.replaceQuotesByKeys(getPrimaryTypes(), source);
      item.replaceSecondaryByIds(getSecondaryTypes(), p);
      item.setLocked(true);
      item.setComment(dateFormat);
      return item;
   }

   /** @return true if the workspace's item is neither system owned, a dummy market nor customized */
   public static boolean isSimpleItem(Workspace forms) {
      final WorkspaceDTO dto = forms.getBasicWorkspace();
      // Any one of the three flags makes the item non-simple, and copyStudies leaves such targets
      // untouched.
      return !(dto.isSystemOwned() || dto.isDummyMarket() || dto.isCustomized());
   }

   public WorkspaceList getPrimaryRows() {
      return toRowSet(context.getQuoteData().getListA());
   }

   public WorkspaceList getSecondaryRows() {
      return toRowSet(context.getQuoteData().getListB());
   }

   /** @return the field quote lists are sorted by by default, or null if none is set */
   public String getSortField() {
      final WorkspaceGroup item = getContext().getTradeInfo();
      return item != null ? item.getSortField() : null;
   }

   /** @return the default sort order of quote lists, or null if none is set */
   public String getSortOrder() {
      final WorkspaceGroup item = getContext().getTradeInfo();
      return item != null ? item.getSortOrder() : null;
   }

   /** @return the name of the workspace group, or null if there is none */
   public String getInstrumentName() {
      final WorkspaceGroup item = getContext().getTradeInfo();
      return item != null ? item.getName() : null;
   }

   /** @return the workspaces of the workspace group, in config order; the group's name is the default one */
   public List getSearchEntries() {
      return getContext().getTradeInfo().getItems();
   }

   /**
    * @return the parameter with the given name (ignoring case), looked up first among the general parameters and then
    *         among those of system owned studies, or null
    */
   public FilterSettings findParameter(String name) {
      // A null name returns null without searching. General parameters are searched first, so one
      // of them shadows a study parameter with the same name. Unlike findParameterByName, matching
      // ignores case, expanded study parameters are included, and every parameter name must be
      // non-null.
      if(name != null) {
         final Iterator values = getParameters().iterator();
         while(values.hasNext()) {
            final FilterSettings item = (FilterSettings)values.next();
            if(item.getName().equalsIgnoreCase(name)) return item;
         }

         final Iterator items = getStudies().iterator();
         while(items.hasNext()) {
            final WorkspaceDTO item = (WorkspaceDTO)items.next();
            if(item.isSystemOwned()) {
               final Iterator studies = item.getChartSettings().getChildren().iterator();
               while(studies.hasNext()) {
                  final FilterSettings value = (FilterSettings)studies.next();
                  if(value.getName().equalsIgnoreCase(name)) return value;
               }
            }
         }
      }
      return null;
   }

   public List getPrimaryList() {
      return primaryItems.getWorkspaces();
   }

   public boolean isLayoutEditingEnabled() {
      return layoutEditingEnabled;
   }

   public boolean isMultiAccountEnabled() {
      return multiAccountEnabled;
   }

   public List getSecondaryList() {
      return secondaryItems.getWorkspaces();
   }

   /** Every workspace: the quote lists, then the trade boards. */
   public List<Workspace> getWorkspaces() {
      final List<Workspace> all = new ArrayList<Workspace>(getPrimaryList());
      all.addAll(getSecondaryList());
      return all;
   }

   public Collection getValueColumns() {
      return getContext().getFeed().getListeners();
   }

   public Collection getFieldNames() {
      return getContext().getFeed().getAlerts();
   }

   public String getSourceName() {
      return getContext().getAccount().getName();
   }

   public String getSourceId() {
      return getContext().getAccount().getId();
   }

   /** The config's help link; none in the config leaves a null url, and then nothing opens. */
   public WebTabSource links = new WebTabSource(null, null);

   public WebTabSource getLinks() {
      return links;
   }

   /** The app-wide open-account page, for brokers without their own; none unless set. */
   public String openAccountUrl;

   public String getOpenAccountUrl() {
      return openAccountUrl;
   }

   public TradingState getContext() {
      return context;
   }

   public String[] parseList(String value) {
      return getContext().getPreferences().getStringsForLanguage(value);
   }

   /** @return the pattern of the quote data formatter, or a default pattern if there is no formatter */
   public String getDatePattern() {
      final DateFormatter p = getContext().getQuoteData();
      return p != null ? p.getPattern() : "dd. kk:mm:ss";
   }

   public DateFormatter getFormatter() {
      return getContext().getQuoteData();
   }

   public List getEvents() {
      return getContext().getEvents();
   }

   public ItemCollection getSelection() {
      return getContext().getTradeRules();
   }

   public List getParameters() {
      return getContext().getChart().getEntries();
   }

   /** The list banners' size from the network config; null while the config gives none. */
   public InfoObject bannerInfo;

   public InfoObject getBannerInfo() {
      return bannerInfo;
   }

   /** @return the items of the trade rules, or an empty list if there are none */
   public List getDataFields() {
      // Without trade rules a fresh list is returned each time, so anything added to it is not
      // kept.
      return getContext().getTradeRules() == null ? new ArrayList() : getContext().getTradeRules().getItems();
   }

   public float getZoom() {
      return getContext().getRatio();
   }

   /** @return the workspace item with the given name, or null if there is no workspace group */
   public WorkspaceDTO findStudy(String name) {
      final WorkspaceGroup item = getContext().getTradeInfo();
      return item != null ? item.findItem(name) : null;
   }

   public List getStudies() {
      return getContext().getTradeInfo().getItems();
   }

   /** @return true if any workspace item has an index other than 5 or 6 */
   public boolean hasCustomStudies() {
      // An empty item list gives false.
      final List items = getStudies();
      for(int i = 0; i < items.size(); i++) {
         if(((WorkspaceDTO)items.get(i)).getIndex() == 5
            || ((WorkspaceDTO)items.get(i)).getIndex() == 6) continue;
         return true;
      }
      return false;
   }

   public void loadData(Executor executor, ConfigFileStore streams, Sized record, ShortMapping index,
                        boolean reload) throws IOException, InterruptedException, SAXException {
      primaryItems.loadParallel(executor, streams, record, index, reload);
   }

   /** Looks the series up in the quote data first, then in the fallback source. */
   @Override
   public final Item getItem(short key) {
      Item item = context.getQuoteData().findItem(key);
      // The fallback is asked only when the quote data has no series for the key, so the quote
      // data wins when both know it.
      if(item == null && fallbackSource != null) item = fallbackSource.findById(key);
      return item;
   }

   /** copies the studies of the given model into this one and applies the given values to the parameters */
   public void copyStateTo(WorkspaceModel workspace, String series, Map items) {
      copyStudies(workspace, series);
      final EntryCollection parameters = context.getChart();
      final List forms = workspace.getParameters();
      // Source parameters are indexed by name. If two share a name, the later one in the list
      // wins.
      final Map dataFields = new HashMap(forms.size());
      for(Iterator it = forms.iterator(); it.hasNext();) {
         final FilterSettings form = (FilterSettings)it.next();
         dataFields.put(form.getName(), form);
      }
      parameters.applyValues(items, series, dataFields);
   }

   /** creates a new drawing using the current date pattern and adds it to the secondary items */
   public AccountRecord addOverlay(String code, String name) {
      // The date pattern ends up as the new item's comment. Unlike addDrawing, only the secondary
      // registry changes here; the workspace group does not get the item.
      AccountRecord item = createOverlay(code, name, getDatePattern(), this);
      secondaryItems.add(item);
      return item;
   }

   public boolean removeParameters(List codes) {
      return getContext().getChart().updateEntries(codes);
   }

   /** adds the study's item to the workspace group and the study to the primary items */
   public void addStudy(QuoteListItem studyItem) {
      context.getTradeInfo().addItem(studyItem.getWorkspace());
      primaryItems.add(studyItem);
   }

   /**
    * Transfers the studies of the given model: unknown ones are added if deletable, known simple ones get the
    * entries, quotes and (if missing) the alias of the source.
    */
   public final void copyStudies(WorkspaceModel item, String code) {
      List forms = item.getPrimaryList();
      for(int i = 0; i < forms.size(); i++) {
         final QuoteListItem source = (QuoteListItem)forms.get(i);
         final WorkspaceDTO study = source.getWorkspace();
         // Studies are matched by code.
         final Workspace target = getItemByKey(study.getCode());
         if(target == null) {
            // An unknown study is taken over only if it is deletable. addStudy then adds the
            // source's own item object.
            if(!study.isDeletable()) continue;
            addStudy(source);
            source.saveEntries();
         } else {
            if(!isSimpleItem(target)) continue;
            target.mergeEntries(source.getEntries(), code);
            final WorkspaceDTO module = target.getBasicWorkspace();
            module.setQuotesFrom(study.asList());
            // An existing alias is never overwritten. It is filled in only when it is blank here
            // and present in the source.
            if(StringUtils3.isBlank(module.getAlias()) && !StringUtils3.isBlank(study.getAlias())) module
               .setAlias(study.getAlias());
            target.saveEntries();
         }
      }
   }

   /** adds the drawing's item to the workspace group and the drawing to the secondary items */
   public void addDrawing(AccountRecord overlay) {
      context.getTradeInfo().addItem(overlay.getBasicWorkspace());
      secondaryItems.add(overlay);

   }

   public boolean removeStudy(String code) {
      // The item is removed from the group even if the registry did not hold it. The result
      // reflects only the registry.
      context.getTradeInfo().removeItem(code);
      return primaryItems.removeById(code);
   }

   public void removeDrawing(String code) {
      // Only the registry changes; the workspace group keeps the item.
      secondaryItems.removeById(code);
   }

   public String[] getParameterNames() {
      return getContext().getChart().getActiveKeys();
   }

   /** @return the names of the parameters that are neither expanded nor hidden, or always visible */
   public String[] getVisibleNames(List params) {
      // Two passes: the first counts so the array has exactly the right size, and the second fills
      // it. Both must use the same condition, or slots stay null or the index runs past the end.
      // Since && binds tighter than ||, an always-visible parameter is included even when it is
      // expanded or hidden.
      int count = 0;
      Iterator it = params.iterator();
      while(it.hasNext()) {
         final FilterSettings item = (FilterSettings)it.next();
         if(!item.getExpanded() && !item.getHidden() || item.getVisible()) ++count;
      }
      final String[] keys = new String[count];
      if(count > 0) {
         int j = 0;

         for(int i = 0; i < params.size(); i++) {
            FilterSettings tp = (FilterSettings)params.get(i);
            if(!tp.getExpanded() && !tp.getHidden() || tp.getVisible()) {
               keys[j] = tp.getName();
               ++j;
            }
         }
      }
      return keys;
   }

   public void clearStudies() {
      primaryItems.refreshAll();
   }

   /**
    * @return the parameter with the given name, looked up first among the general parameters and then among the
    *         non-expanded parameters of system owned studies, or null
    */
   public final FilterSettings findParameterByName(String name) {
      // This is an exact, case-sensitive match. Null entries and entries with a null name are
      // skipped.
      Iterator it = context.getChart().getEntries().iterator();
      while(it.hasNext()) {
         final FilterSettings item = (FilterSettings)it.next();
         if(item != null && item.getName() != null) {
            if(item.getName().equals(name)) return item;
         }
      }

      final List items = context.getTradeInfo().getItems();
      for(int i = 0; i < items.size(); i++) {
         final WorkspaceDTO item = (WorkspaceDTO)items.get(i);
         if(item.isSystemOwned()) {
            final List studies = item.getChartSettings().getChildren();
            for(int j = 0; j < studies.size(); j++) {
               final FilterSettings value = (FilterSettings)studies.get(j);
               // Expanded study parameters are skipped here, though the general parameters above
               // are not filtered that way.
               if(!value.getExpanded() && value.getName().equals(name)) return value;
            }
         }
      }
      return null;
   }

   public String getParameterValue(String code) {
      final FilterSettings param = findParameterByName(code);
      return param == null ? null : param.getTitle();
   }

   public String getParameterLabel(String code) {
      final FilterSettings param = findParameterByName(code);
      return param == null ? null : param.getIconUrl();
   }

   public WorkspaceInstrument getPrimaryItem(String code) {
      return primaryItems.findAccount(code);
   }

   public WorkspaceInstrument getSecondaryItem(String code) {
      return secondaryItems.findAccount(code);
   }

   /**
    * Matches on the name, not on the code.
    */
   public QuoteListItem getItemById(String code) {
      return (QuoteListItem)primaryItems.findByName(code);
   }

   /**
    * Matches on the code; copyStudies relies on this.
    */
   public QuoteListItem getItemByKey(String code) {
      return (QuoteListItem)primaryItems.findByCode(code);
   }

   /**
    * Matches on the code, ignoring case.
    */
   public QuoteListItem getItemByIndex(String code) {
      return (QuoteListItem)primaryItems.findByCodeIgnoreCase(code);
   }

   /**
    * Matches on the code, among the quote lists (primary items) first and then among the trade
    * boards (secondary items); null when neither holds it.
    */
   public Workspace findWorkspace(String code) {
      final Workspace item = getItemByKey(code);
      return item != null ? item : getDrawingByIndex(code);
   }

   public AccountRecord getDrawingById(String code) {
      return (AccountRecord)secondaryItems.findByName(code);
   }

   public AccountRecord getDrawingByKey(String code) {
      return (AccountRecord)secondaryItems.findByNameOrId(code);
   }

   public AccountRecord getDrawingByIndex(String code) {
      return (AccountRecord)secondaryItems.findByCode(code);
   }

   public AnimationSequence getWorkspaceSettings() {
      return getContext().getConnection();
   }

   /** @return the enabled series of the quote data */
   public List getVisibleSeries() {
      final List erl = new ArrayList();
      // A new list is returned, with disabled series left out.
      for(final Iterator it = getContext().getQuoteData().getIndex().iterator(); it.hasNext();) {
         final Item item = (Item)it.next();
         if(item.isEnabled()) erl.add(item);
      }
      return erl;
   }

   public WorkspaceList getSeriesList() {
      return getContext().getQuoteData().getIndex();
   }

   public final WorkspaceList toRowSet(Collection items) {
      final IndexedItemList list = new IndexedItemList(SessionIndex.keyExtractor);
      // Series are inserted at the front in key order. Keys that resolve to nothing have already
      // been dropped.
      list.addAll(0, toSeriesList(items));
      return list;
   }

   /** resolves the given keys to series, skipping keys known neither to the quote data nor to the fallback source */
   public final List toSeriesList(Collection values) {
      final List items = new ArrayList();
      final DateFormatter p = context.getQuoteData();
      for(Iterator it = values.iterator(); it.hasNext();) {
         // Every element must be a Short, or the cast fails.
         final Short key = (Short)it.next();
         Item info = p.findItem(key);
         if(info == null && fallbackSource != null) info = fallbackSource.findById(key);
         if(info != null) items.add(info);
      }
      return items;
   }

}
