/*
 * Lets the user pick areas of interest and the countries within each, then turns those picks into
 * visible and hidden tabs. onCreate builds one row per interest from the app config, each holding
 * a switch and a summary whose country list opens a multi-choice dialog. Two maps keyed by
 * interest share the state: the candidate ISO codes and the mutable list of chosen codes, which
 * the dialog edits in place. The save button is enabled only while the master switch is on, and
 * the disclaimer result drives that switch. Saving turns each row into "No", "Yes" or a comma list
 * of codes, sends that as an analytics event, then updates, stores and persists the tab visibility
 * before opening the tab editor.
 */
package com.veldefen.ui.userinterests;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.login.DisclaimerActivity;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import unnamed.ViewIds;
import unnamed.WorkspaceGroup;
import unnamed.InterestCategory;
import unnamed.AppNavigation;
import unnamed.ThemedAlertDialog;
import unnamed.ApplicationConfigStore;
import unnamed.ResourceIds4;
import unnamed.DrawableUtils;
import unnamed.TabManager;
import unnamed.StringRes;
import unnamed.ViewStyles;
import unnamed.WorkspaceDTO;

public class UserInterestsActivity extends BaseActivity {
	public Switch interestsSwitch;
	public Button saveButton;
	public LinearLayout interestsContainer;
	/**
	 * Maps each InterestCategory to the list of ISO codes found for its types. It is filled once
	 * in onCreate and is only read afterwards to rebuild summaries.
	 */
	public HashMap candidateTabNames = new HashMap();
	/**
	 * Maps each InterestCategory to its list of chosen ISO codes. The same list object is captured
	 * by the summary link and the dialog, so the dialog's OK handler changes it in place rather
	 * than replacing it.
	 */
	public HashMap selectedTabNames = new HashMap();

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 111 is the request code passed in setupDisclaimer. RESULT_OK checks the master switch,
		// and any other result, such as leaving with back, unchecks it. Through the switch
		// listener, that enables or disables the save button.
		if (requestCode == 111) {
			if (resultCode == RESULT_OK)
				interestsSwitch.setChecked(true);
			else
				interestsSwitch.setChecked(false);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Returning here skips setContentView, so no views or fields are set up.
		if (!canProceed())
			return;

		setContentView(ResourceIds4.userInterestsLayout);

		setupActionBarDelegate();

		findViewById(ViewIds.headerBackground).setBackgroundColor(
				AppNavigation.getAppState().getBackgroundColor());

		ImageView headlineImage = (ImageView) findViewById(ViewIds.headerImage);
		headlineImage
				.setImageDrawable(DrawableUtils.applyTint(headlineImage
						.getDrawable(), AppNavigation.getAppState()
						.getIconTint()));

		TextView headlineText = (TextView) findViewById(ViewIds.headerText);
		ViewStyles.applyDefaultTheme(headlineText);
		headlineText.setText(getString(StringRes.interestsTitle) + ":");

		interestsContainer = (LinearLayout) findViewById(ViewIds.interestsContainer);

		// Each row keeps the switch as child 0 and the summary as child 1, and is tagged with the
		// interest name. updateAllSummaries and buildSelectionStates find rows by that tag and
		// those child indexes, so this layout order must be kept.
		Iterator it = getUserSession().getAppConfig().getContext()
				.getInterests().iterator();
		while (it.hasNext()) {
			InterestCategory interest = (InterestCategory) it.next();

			Switch interestSwitch = new Switch(this);
			interestSwitch.setChecked(interest.isSelected());
			LinearLayout interestContainer = new LinearLayout(this);
			// 0 = horizonal, 1 = vertical
			interestContainer.setOrientation(LinearLayout.HORIZONTAL);
			interestContainer.addView(interestSwitch);
			interestContainer.setTag(interest.getName());

			TextView interestLabelAndSummary = new TextView(this);
			// 200 dp are converted to pixels; for example, a density of 2.0 gives 400 px.
			interestLabelAndSummary
					.setWidth((int) (AbstractBaseApplication.density * 200));
			interestLabelAndSummary.setPadding(0, 0, 0, (int) (AbstractBaseApplication.density * 5));
			interestLabelAndSummary.setMaxLines(2);

			// offers clickable urls to open dialogs
			ViewStyles.applyDefaultTheme(interestLabelAndSummary);
			interestLabelAndSummary.setMovementMethod(LinkMovementMethod
					.getInstance());

			// getTypes() is a '|'-separated pattern string handled by matchesPattern.
			List tabNames = findMatchingTabNames(interest.getTypes());
			List selectedTabName = new ArrayList();
			candidateTabNames.put(interest, tabNames);

			// Only one candidate is preselected. The list comes from a HashSet, so which code ends
			// up first does not follow the config order.
			if (tabNames.size() > 0)
			{

				// An interest with no matching codes keeps an empty selection, and its row shows
				// the plain name without a link.
				selectedTabName.add((String) (tabNames.get(0)));
			}
			selectedTabNames.put(interest, selectedTabName);

			setSummaryText(interestLabelAndSummary, interest, tabNames,
					selectedTabName);

			interestContainer.addView(interestLabelAndSummary);

			interestsContainer.addView(interestContainer);
		}

		// The listener only fires on later toggles, so by then saveButton has been assigned below.
		interestsSwitch = (Switch) findViewById(ViewIds.interestsSwitch);
		// activate button when switch is hit
		interestsSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						saveButton.setEnabled(isChecked);
					}
				});

		TextView disclaimer = (TextView) findViewById(ViewIds.disclaimerText);
		setupDisclaimer(disclaimer);

		saveButton = (Button) findViewById(ViewIds.saveButton);
		// disable the button
		saveButton.setEnabled(false);
		// set click listener to save button
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Both calls run buildSelectionStates on their own, so they read the switch states
				// as they are at the moment of the click.
				storeUserInterests();
				applyTabVisibility();
			}
		});

		TextView summary = (TextView) findViewById(ViewIds.summaryText);
		ViewStyles.applyDefaultTheme(summary);
		// Keeps the current font family and adds italic.
		summary.setTypeface(summary.getTypeface(), Typeface.ITALIC);
		summary.setText(getString(StringRes.interestsNote));
	}

	public final void setupDisclaimer(TextView disclaimer) {
		// Without this movement method, the ClickableSpan would not receive taps.
		disclaimer.setMovementMethod(LinkMovementMethod.getInstance());

		String disclaimerString = getString(StringRes.disclaimerLink);
		SpannableString disclaimerStringHL = new SpannableString(
				disclaimerString);

		// The whole disclaimer text is one link. It starts DisclaimerActivity for result 111,
		// which onActivityResult handles.
		ClickableSpan disclaimerClick = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(UserInterestsActivity.this,
						DisclaimerActivity.class);

				startActivityForResult(intent, 111);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(AppNavigation.getAppState().getLinkColor());
			}
		};

		disclaimerStringHL.setSpan(disclaimerClick, 0, disclaimerString
				.length(), 33);

		disclaimer.setText(disclaimerStringHL);
	}

	// update the summary for one interest type
	public final void setSummaryText(TextView interestLabelAndSummary,
			final InterestCategory interest, final List tabNames,
			final List selectedTabName) {
		// Builds "name + interestsFrom string + country list", with display names joined by ", ".
		// For example, the selection [CH, GB] gives two country names separated by a comma, in the
		// device's default locale.
		if (tabNames.size() > 0) {
			StringBuilder countryList = new StringBuilder();
			for (int i = 0; i < selectedTabName.size(); i++) {
				if (i == selectedTabName.size() - 1) {
					countryList
							.append(getCountryName((String) selectedTabName
									.get(i)));
				} else {
					countryList
							.append(getCountryName((String) selectedTabName
									.get(i))).append(", ");
				}
			}

			String summaryText = interest.getName() + " "
					+ getString(StringRes.interestsFrom) + " " + countryList.toString();
			SpannableString ss1 = new SpannableString(summaryText);
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					showSelectionDialog(interest, tabNames, selectedTabName);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(AppNavigation.getAppState().getLinkColor());
				}
			};

			// Only the country list part of the text is clickable, or the whole text when no
			// country is selected. The list is located by searching for it inside the full
			// summary text.
			int linkStartPos = summaryText.toString().indexOf(
					countryList.toString());
			int linkEndPos = linkStartPos + countryList.toString().length();
			// An empty country list is found at index 0 with length 0, which would give an empty
			// span, so the link is widened to the whole text instead.
			if (countryList.length() == 0) {
				linkStartPos = 0;
				linkEndPos = summaryText.length();
			}
			ss1.setSpan(clickableSpan, linkStartPos, linkEndPos,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			interestLabelAndSummary.setText(ss1);
		} else {
			// remove link property, just leave text which is the interest name
			interestLabelAndSummary.setText(interest.getName());
		}
	}

	// update all summaries based on current selection
	public final void updateAllSummaries(){
		// Rewrites the summary of every row from its candidates and its current selection. Each
		// interest is matched to its row by the name tag, so the cost is interests times rows.
		Iterator it = selectedTabNames.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry) it.next();
			InterestCategory interest = (InterestCategory) pairs.getKey();

			for (int i = 0; i < interestsContainer.getChildCount(); i++) {
				LinearLayout currentContainer = (LinearLayout) interestsContainer
						.getChildAt(i);
				if (interest.getName().equals(currentContainer.getTag())) {
					setSummaryText(
							(TextView) currentContainer.getChildAt(1),
							interest, (List) candidateTabNames.get(interest),
							(List) pairs.getValue());
				}
			}
		}
	}

	/**
	 * Builds three parallel arrays over the candidates: the codes, their display names, and a
	 * checked flag for each code already in the selection. The listener changes only the flags, so
	 * Cancel leaves the stored selection untouched.
	 */
	public final void showSelectionDialog(final InterestCategory interest, final List tabNames,
			final List selectedTabName) {
		AlertDialog.Builder sd = new AlertDialog.Builder(this,
				ThemedAlertDialog.getThemeResId());

		// tabnames = CH, UK etc, selectedTabName = CH, UK etc
		// transform to Switzerland, Great Britain etc
		final String[] countryTabNames = new String[tabNames.size()];
		final String[] countries = new String[tabNames.size()];
		final boolean[] selected = new boolean[tabNames.size()];
		for (int i = 0; i < tabNames.size(); i++) {
			countryTabNames[i] = (String) tabNames.get(i);

			if (selectedTabName.contains(tabNames.get(i))) {
				selected[i] = true;
			} else {
				selected[i] = false;
			}
		}

		for (int i = 0; i < countryTabNames.length; i++) {
			countries[i] = getCountryName(countryTabNames[i]);
		}

		// remember the checked state of each country
		DialogInterface.OnMultiChoiceClickListener ml = new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface dialog, int whichButton,
					boolean isChecked) {
				selected[whichButton] = isChecked;
			}
		};

		sd.setMultiChoiceItems(countries, selected, ml);
		sd.setTitle(interest.getName());

		sd.setPositiveButton(getString(StringRes.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// This is the same list object held in selectedTabNames. Changes walk the
						// candidates in order, removing unchecked codes and appending newly
						// checked ones. For example, with candidates [CH, GB], a selection of [CH]
						// and the flags [false, true], the list becomes [GB].
						List newSelectedTabNames = (List)selectedTabNames.get(interest);

						for (int i = 0; i < selected.length; i++) {
							// if new one and does not exist, then add
							if (selected[i])
							{
								if (!newSelectedTabNames.contains(countryTabNames[i]))
								{
									newSelectedTabNames.add(countryTabNames[i]);
								}
							}
							else
							{
								// if previously selected, but not selected anymore then remove
								if (newSelectedTabNames.contains(countryTabNames[i]))
								{
									newSelectedTabNames.remove(countryTabNames[i]);
								}
							}
						}
						// The text length and the link range change with the selection, so the
						// summaries are rebuilt rather than patched.
						updateAllSummaries();
					}
				});

		/* User clicked Cancel */
		sd.setNegativeButton(getString(StringRes.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						;
					}
				});
		sd.create().show();
	}

	public final String getCountryName(String countrycode) {
		// An empty language with the code as the country yields just the country's display name in
		// the default locale.
		Locale loc = new Locale("", countrycode);
		return loc.getDisplayCountry();
	}

	/**
	 * Gives each interest a state string. A switched-off row gives "No". A switched-on row with
	 * codes gives the codes joined by commas, for example [CH, GB] gives "CH,GB". A switched-on
	 * row with no codes gives "Yes". Interests whose row is not found by its tag get no entry.
	 */
	public final HashMap buildSelectionStates() {
		HashMap modifiedSelectedTabNames = new HashMap();
		Iterator it = selectedTabNames.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry) it.next();
			InterestCategory interest = (InterestCategory) pairs.getKey();

			for (int i = 0; i < interestsContainer.getChildCount(); i++) {
				LinearLayout currentContainer = (LinearLayout) interestsContainer
						.getChildAt(i);
				if (interest.getName().equals(currentContainer.getTag())) {
					Switch interestSwitch = (Switch) currentContainer
							.getChildAt(0);
					List tmpConfig = (List) pairs.getValue();

					if (interestSwitch.isChecked())
					{
						String interestConfig;
						if (tmpConfig != null & tmpConfig.size() > 0)
						{
							interestConfig = "";
							for (int j = 0; j < tmpConfig.size(); j++) {
								if (j == tmpConfig.size() - 1)
								{
									interestConfig += (String) tmpConfig.get(j);
								}
								else
								{
									interestConfig += ((String) tmpConfig.get(j)) + ",";
								}
							}
						}
						else
						{
							// the whole interest is selected, but no subitems are choosen
							interestConfig = "Yes";
						}
						modifiedSelectedTabNames.put(interest, interestConfig);
					}
					else
					{
						modifiedSelectedTabNames.put(interest, "No");
					}
				}
			}
		}

		return modifiedSelectedTabNames;
	}

	/**
	 * Re-keys the states by interest name for the "user_interests" event, so interests that share
	 * a name end up as one entry.
	 */
	public final void storeUserInterests() {
		HashMap modifiedSelectedTabNames = buildSelectionStates();

		HashMap<String, String> data = new HashMap<String, String>();
		Iterator it = modifiedSelectedTabNames.entrySet().iterator();
		while (it.hasNext()) {
			HashMap.Entry pairs = (HashMap.Entry)it.next();
			InterestCategory interest = (InterestCategory)pairs.getKey();
			data.put(interest.getName(), (String)pairs.getValue());
		}

		getAppInstance();
		AbstractBaseApplication.sendAnalyticsEvent("user_interests", data);
	}

	/**
	 * Returns the trade-info items that match the pattern. The HashSet removes duplicates, so the
	 * order of the result is not fixed.
	 */
	public final ArrayList findMatchingTabs(String regexString) {
		Set allMatchingTabs = new HashSet();

		List tabs = getUserSession().getAppConfig().getContext().getTradeInfo().getItems();
		for (Iterator it = tabs.iterator(); it.hasNext(); ) {
			WorkspaceDTO tab = (WorkspaceDTO)it.next();
			if (matchesPattern(regexString, tab)) {
				allMatchingTabs.add(tab);
			}
		}

		return new ArrayList(allMatchingTabs);
	}

	// collect the iso codes of all tabs matching the pattern
	public final List findMatchingTabNames(String regexString) {
		Set allMatchingTabNames = new HashSet();

		WorkspaceGroup tabs = getUserSession().getAppConfig().getContext().getTradeInfo();
		Iterator it = tabs.getItems().iterator();
		while (it.hasNext()) {
			WorkspaceDTO tab = (WorkspaceDTO)it.next();
			if (matchesPattern(regexString, tab))
				collectTabName(tabs, tab, allMatchingTabNames);
		}

		return new ArrayList(allMatchingTabNames);
	}

	// each '|' separated piece is tried as a regex and as a plain substring
	public final boolean matchesPattern(String regexString, WorkspaceDTO tab) {
		// split takes a regex, so '|' is escaped to split on the literal bar. Each piece is
		// searched with find, so a partial match is enough, in name3, alias and the workspace key,
		// and then tried as a plain substring of name3 and the key. For example, "FX|Bond" matches
		// a name3 of "EURFX" through its first piece. An empty piece, as in "A||B", matches any
		// tab that has one of those fields set.
		String[] regexes = regexString.split("\\|");
		for (int idx = 0; idx < regexes.length; idx++) {
			String regexPiece = regexes[idx];
			Pattern pattern = Pattern.compile(regexPiece);

			if ((tab.getName3() != null) && pattern.matcher(tab.getName3()).find())
				return true;
			if ((tab.getAlias() != null) && pattern.matcher(tab.getAlias()).find())
				return true;
			if ((tab.getWorkspaceKey() != null) && pattern.matcher(tab.getWorkspaceKey()).find())
				return true;
			if ((tab.getName3() != null) && tab.getName3().contains(regexPiece))
				return true;
			if ((tab.getWorkspaceKey() != null) && tab.getWorkspaceKey().contains(regexPiece))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds the tab's own ISO code to the set, or else its parent's code found through findItem.
	 * Tabs with neither add nothing.
	 */
	public final void collectTabName (WorkspaceGroup tabs, WorkspaceDTO tab, Set allMatchingTabs) {
		String countryCode = tab.getIsoCode();
		if (countryCode == null) {
			// fall back to the iso code of the parent
			WorkspaceDTO parent = tabs.findItem(tab.getParent());
			if (parent != null) {
				countryCode = parent.getIsoCode();
			}
		}
		if (countryCode != null) {
			allMatchingTabs.add(countryCode);
		}
	}

	/**
	 * Turns each state into tabs: "No" hides every matching tab, and "Yes" shows every matching
	 * tab. A code list shows only the matching tabs whose own or parent code is in the list and
	 * which are not dummy markets; the other matching tabs are left off both lists. A tab matched
	 * by several interests can land in both lists.
	 */
	private void applyTabVisibility()
	{
		List visibleTabNames, hiddenTabNames;

		visibleTabNames = new ArrayList();
		hiddenTabNames = new ArrayList();

		List visibleTabs = new ArrayList();
		List hiddenTabs = new ArrayList();

		TabManager tabManager = getUserSession().getProviderRegistry();
		WorkspaceGroup tabGroup = getUserSession().getAppConfig().getContext().getTradeInfo();

		// This local name hides the field and holds state strings, not code lists.
		HashMap selectedTabNames = buildSelectionStates();
		Iterator it = selectedTabNames.entrySet().iterator();
		while (it.hasNext()) {
			HashMap.Entry pairs = (HashMap.Entry)it.next();
			if (((String)pairs.getValue()).equals("No")) {
				hiddenTabs.addAll(findMatchingTabs(((InterestCategory)pairs.getKey()).getTypes()));
			} else if (((String)pairs.getValue()).equals("Yes")) {
				visibleTabs.addAll(findMatchingTabs(((InterestCategory)pairs.getKey()).getTypes()));
			} else {
				// For example, "CH,GB" becomes ["CH", "GB"]. Because "No" and "Yes" are handled
				// above, only code lists reach this branch.
				List selectedCountries = Arrays.asList(((String)pairs.getValue()).split(","));

				List tabsInUserInterest = findMatchingTabs(((InterestCategory)pairs.getKey()).getTypes());

				for (int i = 0; i < tabsInUserInterest.size(); i++) {
					WorkspaceDTO tab = (WorkspaceDTO)tabsInUserInterest.get(i);

					String countryCode = tab.getIsoCode();
					if (countryCode == null) {
						// fall back to the iso code of the parent
						WorkspaceDTO parent = tabGroup.findItem(tab.getParent());
						if (parent != null) {
							countryCode = parent.getIsoCode();
						}
					}

					if (countryCode != null && selectedCountries.contains(countryCode)
							&& !tab.isDummyMarket()) {
						visibleTabs.add(tab);
					}

				}

			}

		}

		for (int i = 0; i < visibleTabs.size(); i++) {
			// Tabs are passed on by name3, so tabs that share a name3 cannot be told apart by the
			// tab manager.
			visibleTabNames.add(((WorkspaceDTO)visibleTabs.get(i)).getName3());
		}
		for (int i = 0; i < hiddenTabs.size(); i++) {
			hiddenTabNames.add(((WorkspaceDTO)hiddenTabs.get(i)).getName3());
		}

		tabManager.updateTabs(visibleTabNames, hiddenTabNames);

		// The search text is set only when no workspace settings are loaded yet and the config has
		// search entries.
		if (AppNavigation.getInstance().getWorkspaceSettings() == null) {
			// initialize search text only when not already loaded
			if (getUserSession().getAppConfig().getSearchEntries().size() > 0) {
				AppNavigation.setSearchText(getUserSession().getAppConfig().getInstrumentName());
			}
		}

		// The tabs are saved on the session executor, so this call returns before the save is
		// done.
		tabManager.saveTabsAsync(getUserSession().getExecutor(), this, getUserSession().getSettings());

		ApplicationConfigStore store = new ApplicationConfigStore(
				getAppInstance().getBaseContext());
		SharedPreferences preferences = store.getPreferences();
		SharedPreferences.Editor editor = preferences.edit();

		// Copying into HashSets removes duplicate names. apply() writes the preferences without
		// waiting for the disk.
		editor.putStringSet("user_interests_visible_tabs", new HashSet<String>(
				visibleTabNames));
		editor.putStringSet("user_interests_hidden_tabs", new HashSet<String>(
				hiddenTabNames));
		editor.apply();

		Intent intent = new Intent(this, EditableTabActivity.class);
		// If EditableTabActivity is already in the back stack, the activities above it, including
		// this one, are closed.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
