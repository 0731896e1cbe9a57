/*
 * Builds a currency picker into the given container, with a search box above a RecyclerView. The
 * codes come from the trade account, with USD always added, the excluded codes removed and the
 * rest sorted. Favorites are read from user preferences as comma-separated text, or from the
 * intent when none are stored. Every keystroke rebuilds the display list, and tapping a code
 * stores it and calls the subclass's onSelectionChanged. saveFavorites writes the favorites back.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.views.HoloEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;

public abstract class CurrencyListView {
	public ViewGroup					mContainer;
	
	public Context						mContext;
	
	public DraggableAdapter			mAdapter;
	
	/**
	 * Sorted available codes, filled by createList and reused for every search rebuild.
	 */
	public ArrayList 					mCurrencies;
	
	/**
	 * Favorite codes in display order, shared with the adapter, its drag handler and both click
	 * listeners.
	 */
	public ArrayList 					mFavorites = new ArrayList();
	
	/**
	 * Last code tapped in the list, not the text typed in the search box, which only filters.
	 */
	public String 						mSearchText;

	public abstract void onSelectionChanged();

	public CurrencyListView(Context context, ViewGroup container)
	{
		mContext = context;
		mContainer = container;
		
		// The whole UI is built during construction, and the context must be a BaseActivity
		// because later steps cast it.
		buildLayout();
	}
	
	public ArrayList getFavorites() {
		return mFavorites;
	}
	
	//Currencies that are never listed
	public String[] excludedCurrencies = new String[]{"ATS","BEF","CYP","NLG","EEK","FIM","FRF","DEM","GRD","IEP","ITL","LVL","LTL","LUF","MTL","MCF","PTE","SML","SKK","SIT","ESP","VAL","XEU"};
	
	public final ArrayList getAvailableCurrencies()
	{
		BaseActivity activity = (BaseActivity)mContext; 
		Set currencyCodes = activity.getAppInstance().getCurrentSession().getTradeAccount().getCurrencyCodes();
		ArrayList temp = new ArrayList(currencyCodes);
		// For example, account codes {"EUR","DEM"} become ["EUR","USD"]: USD is added, DEM is
		// excluded, and the rest is sorted.
		if(!temp.contains("USD"))
			temp.add("USD");//USD is always listed
		
		//remove excluded currencies
		for(String excluded:excludedCurrencies){
			if(temp.contains(excluded))
				temp.remove(excluded);
		}
		
		// Plain String ordering, so codes sort by character value.
		Collections.sort(temp, new Comparator<String>(){
			public int compare(String lhs, String rhs) {
				 return  lhs.compareTo(rhs);
			}
		});
		return temp;
	}
	
	/**
	 * For favorites ["EUR"], all codes ["EUR","GBP","USD"] and filter "us", the result is
	 * ["Favorites","EUR","All currencies","USD"].
	 */
	public final ArrayList buildDisplayList(ArrayList currencyArrayList,ArrayList favs,String filter)
	{
		ArrayList listItems = new ArrayList();
		
		//Set group header
		listItems.add("Favorites");
		for(Object o : favs) listItems.add((String)o);

		listItems.add("All currencies"); 
		
		for(Object currencyObj : currencyArrayList) 
		{
			String code = (String)currencyObj;
			
			// The filter is upper-cased and matched as a substring, and only non-favorites are
			// filtered. An empty filter keeps every code.
			if (!favs.contains(code) && code.contains(filter.toUpperCase()))
				listItems.add(code);

		}
		
		return listItems;
	}
	
	public final String[] loadFavorites()
	{
		BaseActivity activity = (BaseActivity)mContext;
		UserAccount acc = activity.getAppInstance().getCurrentSession().getSettings();
		SharedPreferences prefs = UserWorkspaceStore.getUserPreferences(AbstractBaseApplication.appContext, acc);
		String favs = prefs.getString("PREFS_FAVS", null);
		
		// A missing key gives null. saveFavorites stores null for an empty list, which removes the
		// key, so the intent fallback is used again.
		return (favs != null) ? favs.split(",") : null;
	}
	
	public final RecyclerView createList(final LayoutInflater inflater)
	{

		mCurrencies = getAvailableCurrencies();

		String[] favorites = loadFavorites();
		
		if (favorites == null) {

			BaseActivity activity = (BaseActivity) mContext;
			// The intent extra may be absent too, which leaves the favorites empty.
			favorites = activity.getIntent().getStringArrayExtra("FROM_TO_CURR");

		}
		
		if (favorites != null) {
			for (String code : favorites) {
				// Stored codes are not checked against the available currencies, so a favorite can
				// be a code the account no longer lists.
				getFavorites().add(code);
			}
		}
		
		// The empty filter lists every non-favorite code at start.
		final ArrayList listItems = buildDisplayList(mCurrencies, mFavorites, "");
		
		final ChartStyle appTheme = AppNavigation.getAppState();

		RecyclerView recyclerView = new RecyclerView(mContext);
		recyclerView.setLayoutManager( new LinearLayoutManager(mContext));
		mAdapter = new CurrencyAdapter(this, mContext, inflater, appTheme);
		recyclerView.setAdapter(mAdapter);

		DividerItemDecoration itemDecoration = new DividerItemDecoration(
				recyclerView.getContext(), DividerItemDecoration.VERTICAL);
		itemDecoration.setDrawable(DrawableUtils.createTintedDrawable(android.R.drawable.divider_horizontal_dark, AbstractBaseApplication.getSessionOrDefault().getAccentColor() ));
		recyclerView.addItemDecoration(itemDecoration);
		mAdapter.setItems(listItems);
		mAdapter.putGroup(mFavorites, 1);
		mAdapter.applyEditMode(recyclerView, 2);
		mAdapter.setListener(new DraggableAdapter.Listener() {

			@Override
			public void onItemClick(View view, int position) {
				String item = (String) mAdapter.getItem(position);
				
				// Taps on the two header rows are ignored.
				if (!item.equalsIgnoreCase("All currencies")&&
					!item.equalsIgnoreCase("Favorites")) {
					setSearchText(item);
					
					onSelectionChanged();
				}
			}

			@Override
			public void onFooterClick(View view) {

			}
		});


		return recyclerView;
	}
	
	public final HoloEditText createSearchBox()
	{
		HoloEditText editText = new HoloEditText(mContext);
		editText.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// When user changed the Text
                
            	mAdapter.setItems(buildDisplayList(mCurrencies,mFavorites,s.toString()));
                
            }
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			public void afterTextChanged(Editable s) {
				
			}
		});
		editText.setHint("Search");
		
		return editText;
	}

	public String getSearchText()
	{
		return mSearchText;
	}
	
	public final void buildLayout()
	{
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		LinearLayout container = new LinearLayout(mContext);
		container.setOrientation(LinearLayout.VERTICAL);
		
		// The search box is created before the list, which is safe because its watcher uses
		// mAdapter only once text changes.
		HoloEditText editText = createSearchBox();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = (int)(5*AbstractBaseApplication.density);
		lp.rightMargin = (int)(5*AbstractBaseApplication.density);
		
		RecyclerView list = createList(inflater);
		
		container.addView(editText,lp);
		container.addView(list);
		mContainer.addView(container);
	}

	public void saveFavorites()
	{
		String csvFavs = null;		
		
		BaseActivity activity = (BaseActivity)mContext;
        UserAccount acc = activity.getAppInstance().getCurrentSession().getSettings();
        SharedPreferences.Editor editor =
        		UserWorkspaceStore.getUserPreferences(AbstractBaseApplication.appContext,  acc).edit();
	   
        // Joins the codes with commas, so ["EUR","USD"] gives "EUR,USD" and an empty list leaves
        // null.
        for(Object o : mFavorites)
        {
        	String value = (String)o;
        	if (csvFavs == null)
        		csvFavs = value;
        	else
        		csvFavs += "," + value;
        }
        editor.putString("PREFS_FAVS", csvFavs);
		// commit() writes synchronously, so the favorites are on disk when this returns.
		editor.commit();
	}
	
	public final void setSearchText(String text)
	{
		mSearchText = text;
	}
}
