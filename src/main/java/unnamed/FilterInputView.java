/*
 * Builds the editing block for one push-source filter from a Bundle of arguments, attaches it to
 * the given container, and exposes the filter's name, active state and list keys. The constructor
 * runs buildView. buildView fills the name field, the active switch and an ItemDeleteAdapter of
 * FilterListEntry rows, then wires the add button to the input that fits the filter type: a
 * keyword dialog, a country choice dialog or an instrument picker activity. Dialog handlers,
 * addInstruments and addCountries all change the adapter's own item list in place and then call
 * notifyDataSetChanged. Country rows picked in the dialog are keyed by display name, which is what
 * getAvailableCountries compares against.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.veldefen.datastorage.notifications.PushSourceFilterInstrument;
import com.veldefen.swsapi.PushSourceFilterType;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.preferences.PushSourceFilterInstrumentsActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FilterInputView {
   /**
    * Set once by the constructor; arguments must carry the filter type code, and
    * startInstrumentPicker reads it again later for the search directories and MICs.
    */
   public Context context;
   public ViewGroup container;
   public Bundle arguments;

   public LayoutInflater inflater;

   /**
    * View references assigned by buildView; every other method assumes they are set, which holds
    * once the constructor returns.
    */
   public View rootView;
   public EditText searchInput;
   public TextView addLabel;
   public ListView listView;
   public Switch activeSwitch;

   public FilterInputView(Context context, ViewGroup container, Bundle arguments) {
      this.context = context;
      this.container = container;
      this.arguments = arguments;
      buildView();
   }

   /**
    * Returns the name of the filter field
    *
    * @return filter name
    */
   public String getFilterText() {
      // Gives the field's current text: the stored filter name, the generated default, or whatever
      // the user has typed since.
      return searchInput.getText().toString();
   }

   /**
    * Returns the keys of the items in the list
    *
    * @return item keys
    */
   public String[] getItemSymbols() {
      // Every adapter item must be a FilterListEntry. The result holds one key per row, in list order,
      // and an empty list gives an empty array.
      String[] items = new String[listView.getAdapter().getCount()];
      for (int i = 0; i < items.length; i++) {
         items[i] = ((FilterListEntry) listView.getAdapter().getItem(i)).getKey();
      }
      return items;
   }

   /**
    * Builds whole view
    */
   public final void buildView() {
      inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Inflating with the container but attachToRoot false gives the root the container's layout
      // params without adding it; the explicit addView at the end attaches it after every child is
      // set up.
      rootView = inflater.inflate(R.layout.filter_input_block, container, false);
      final TextView stepOne = rootView.findViewById(R.id.filter_name_label);
      ViewStyles.applyDefaultTheme(stepOne);
      searchInput = rootView.findViewById(R.id.filter_name_input);
      // The filter type decides the default name prefix, the list header text, how the list is
      // prefilled and what the add button opens.
      final PushSourceFilterType filterType = PushSourceFilterType.fromCode(arguments.getInt("com.veldefen.push.source.filter.type"));
      String filterName = arguments.getString("com.veldefen.filter.name");
      // When the stored name is blank, a default name is generated instead.
      if (!StringUtils3.isBlank(filterName)) {
         searchInput.setText(filterName);
      } else {
         // Types other than the three handled here keep an empty prefix, so the default name then
         // starts with the underscore.
         String prefix = "";
         if (filterType == PushSourceFilterType.KEYWORD) {
            prefix = AbstractBaseApplication.resources.getString(StringRes.keywordLabel);
         } else if (filterType == PushSourceFilterType.COUNTRY) {
            prefix = AbstractBaseApplication.resources.getString(StringRes.countryLabel);
         } else if (filterType == PushSourceFilterType.INSTRUMENT) {
            prefix = AbstractBaseApplication.resources.getString(StringRes.instrumentLabel);
         }
         // The default name is the prefix, an underscore, then the current local time as eight
         // date digits, an underscore and six time digits.
         SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
         Date now = new Date();
         searchInput.setText(prefix + "_" + sdf.format(now));
      }
      final TextView stepTwo = rootView.findViewById(R.id.active_label);
      ViewStyles.applyDefaultTheme(stepTwo);

      activeSwitch = rootView.findViewById(R.id.active_switch);
      // New filters start active; the stored flag replaces this only when the item position
      // argument is not -1.
      activeSwitch.setChecked(true);
      // for an existing filter, restore its active state
      if (arguments.getInt("com.veldefen.push.source.filter.item.pos") != -1) {
         final boolean isFilterActive = arguments.getBoolean("com.veldefen.filter.is.active");
         activeSwitch.setChecked(isFilterActive);
      }

      final View layoutAddedNotice = rootView.findViewById(R.id.added_header);
      layoutAddedNotice.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());

      final View imgAdded = rootView.findViewById(R.id.added_image);
      imgAdded.setBackgroundDrawable(DrawableUtils.createFadeDrawableAlt(false));

      final TextView lblAdded = rootView.findViewById(R.id.added_label);
      ViewStyles.applyDefaultTheme(lblAdded);
      lblAdded.setTextColor(AppNavigation.getAppState().getTextColor());
      lblAdded.setTextSize(TypedValue.COMPLEX_UNIT_PX, AbstractBaseApplication.resources.getDimension(DimenRes.textSize));

      // Keyword and country filters list these stored strings as row keys; for an instrument
      // filter they are replaced when an instrument array is present.
      String[] filters = arguments.getStringArray("com.veldefen.filter.keywords");
      String[] labels = null;

      if (filterType == PushSourceFilterType.KEYWORD) {
         lblAdded.setText(AbstractBaseApplication.resources.getString(StringRes.keywordLabel));
      } else if (filterType == PushSourceFilterType.COUNTRY) {
         lblAdded.setText(AbstractBaseApplication.resources.getString(StringRes.countryTitle));
      } else if (filterType == PushSourceFilterType.INSTRUMENT) {
         lblAdded.setText(AbstractBaseApplication.resources.getString(StringRes.instrumentLabel));
         // instruments of an existing filter replace the keywords
         PushSourceFilterInstrument[] values = (PushSourceFilterInstrument[]) arguments.getSerializable("com.veldefen.filter.instruments");
         // Each instrument gives its name as the row key and its getIsin value as the row label,
         // at the same index.
         if (values != null) {
            filters = new String[values.length];
            labels = new String[values.length];
            for (int i = 0; i < values.length; i++) {
               PushSourceFilterInstrument instrument = values[i];
               filters[i] = instrument.getName();
               labels[i] = instrument.getIsin();
            }
         }
      }

      listView = rootView.findViewById(R.id.added_list);
      listView.setScrollContainer(false);
      // Stored entries fill a new adapter; with none, a keyword or country filter opens its input
      // at once, while an instrument filter shows an empty list.
      if (listView.getAdapter() == null) {
         ItemDeleteAdapter adapter = new ItemDeleteAdapter(context);
         listView.setAdapter(adapter);
         if (filters != null) {
            List<FilterListEntry> values = new ArrayList<FilterListEntry>();
            for (int i = 0; i < filters.length; i++) {
               FilterListEntry value = new FilterListEntry(filters[i]);
               // labels is non-null only for instruments, and there it has the same length as
               // filters, so the index stays in range.
               if (labels != null) {
                  value.setLabel(labels[i]);
               }
               values.add(value);
            }
            adapter.setItems(values);
            adapter.notifyDataSetChanged();
         } else {
            if (filterType == PushSourceFilterType.KEYWORD) {
               showKeywordInput();
            } else if (filterType == PushSourceFilterType.COUNTRY) {
               showCountryPicker();
            }
         }
      }

      addLabel = rootView.findViewById(R.id.add_button);
      ViewStyles.applyDefaultTheme(addLabel);
      addLabel.setText(AbstractBaseApplication.resources.getString(StringRes.addLabelText));
      // The click dispatches on the same filter type captured from the arguments; any other type
      // does nothing.
      addLabel.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (filterType == PushSourceFilterType.KEYWORD) {
               showKeywordInput();
            } else if (filterType == PushSourceFilterType.COUNTRY) {
               showCountryPicker();
            } else if (filterType == PushSourceFilterType.INSTRUMENT) {
               startInstrumentPicker();
            }
         }
      });
      container.addView(rootView);
   }

   /**
    * Returns whether the filter is active or not
    *
    * @return active state
    */
   public boolean isActive() {
      // Reads the switch live, so it reflects any toggle by the user, not just the restored value.
      return activeSwitch.isChecked();
   }

   /**
    * Adds instruments to the instrument list
    *
    * @param instruments instruments to add
    */
   public void addInstruments(PushSourceFilterInstrument[] instruments) {
      // Edits the adapter's own list in place and notifies once at the end. Entries the list
      // already contains, by FilterListEntry equality, are skipped. Each entry keeps the instrument as
      // its value.
      List<FilterListEntry> values = ((ItemDeleteAdapter) listView.getAdapter()).getItems();
      for (int i = 0; i < instruments.length; i++) {
         FilterListEntry value = new FilterListEntry(instruments[i].getName());
         value.setLabel(instruments[i].getIsin());
         value.setValue(instruments[i]);
         if (!values.contains(value)) {
            values.add(value);
         }
      }
      ((ItemDeleteAdapter) listView.getAdapter()).notifyDataSetChanged();
   }

   /**
    * Adds the countries to the list
    *
    * @param countryCodes labels of the countries
    * @param countries    countries to add
    */
   public void addCountries(String[] countryCodes, String[] countries) {
      // countryCodes and countries are parallel arrays; countryCodes must be at least as long as
      // countries or the loop throws ArrayIndexOutOfBoundsException. Each entry uses the country
      // as its key and the code as its label.
      List<FilterListEntry> values = ((ItemDeleteAdapter) listView.getAdapter()).getItems();
      for (int i = 0; i < countries.length; i++) {
         FilterListEntry value = new FilterListEntry(countries[i]);
         value.setLabel(countryCodes[i]);
         // Entries already present by FilterListEntry equality are skipped, so this method never
         // adds an equal entry twice.
         if (!values.contains(value)) {
            values.add(value);
         }
      }
      ((ItemDeleteAdapter) listView.getAdapter()).notifyDataSetChanged();
   }

   /**
    * Shows a country picking dialog with a list of entries
    */
   public final void showCountryPicker() {
      final ItemDeleteAdapter adapter = (ItemDeleteAdapter) listView.getAdapter();
      final String[] countries = getAvailableCountries(adapter.getItems());

      List<String> data = new ArrayList<String>();
      for (int i = 0; i < countries.length; i++) {
         data.add(countries[i]);
      }
      AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, ThemedAlertDialog.getThemeResId()));
      AlertDialog countryDialog;
      ThemedArrayAdapter countryAdapter = new ThemedArrayAdapter(context, R.layout.activity_report_incident_type_item, data);
      dialog.setTitle(AbstractBaseApplication.resources.getString(StringRes.countryTitle));
      dialog.setNegativeButton(AbstractBaseApplication.resources.getString(StringRes.cancelLabel), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
         }
      });
      dialog.setPositiveButton(AbstractBaseApplication.resources.getString(StringRes.okLabel), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            AlertDialog alertDialog = (AlertDialog) dialog;
            int pos = alertDialog.getListView().getCheckedItemPosition();
            // An empty choice list, which occurs when every country is already added, or a missing
            // checked row gives a position outside the array, and the dialog just closes.
            if (pos < 0 || pos >= countries.length) {
               dialog.dismiss();
               return;
            }
            // No contains check is done here because the offered names already exclude the list's
            // keys; the name serves as both key and label.
            FilterListEntry value = new FilterListEntry(countries[pos]);
            value.setLabel(countries[pos]);
            adapter.getItems().add(value);
            adapter.notifyDataSetChanged();
            // Once the row count equals the size of the country resource array, nothing is left to
            // add, so the add button hides; below that count it stays visible.
            if (adapter.getItems().size() == AbstractBaseApplication.resources.getStringArray(ArrayIds.countries).length) {
               FilterInputView.this.addLabel.setVisibility(View.GONE);
            } else {
               FilterInputView.this.addLabel.setVisibility(View.VISIBLE);
            }
            dialog.dismiss();
         }
      });
      // Row 0 starts checked and no click listener is set, so pressing OK without tapping adds the
      // first offered country; the OK handler reads the checked position from the dialog's list
      // instead.
      dialog.setSingleChoiceItems(countryAdapter, 0, null);
      countryDialog = dialog.create();
      countryDialog.show();
   }

   /**
    * Opens the instrument picker, passing the search directories, the MICs
    * and the symbols already in the list.
    */
   public final void startInstrumentPicker() {
      // context must be a BaseActivity or the cast at the end throws ClassCastException; the
      // result comes back to that activity's onActivityResult with request code 234.
      Intent intent = new Intent(context, PushSourceFilterInstrumentsActivity.class);
      // Search directories and MICs are forwarded from the arguments as given, or as null if
      // absent.
      String[] dirs = arguments.getStringArray("com.veldefen.filter.search.dir");
      String[] mics = arguments.getStringArray("com.veldefen.filter.mics");
      intent.putExtra("com.veldefen.filter.search.dir", dirs);
      intent.putExtra("com.veldefen.filter.mics", mics);

      List<FilterListEntry> values = ((ItemDeleteAdapter) listView.getAdapter()).getItems();
      if (values != null) {
         String[] symbols = new String[values.size()];
         for (int i = 0; i < values.size(); i++) {
            // Row labels, which hold the getIsin values for instrument rows, are sent as the
            // symbols already chosen; a row without a label puts null in the array.
            symbols[i] = values.get(i).getLabel();
         }
         intent.putExtra("com.veldefen.push.source.instrument.symbols", symbols);
      }
      ((BaseActivity) context).startActivityForResult(intent, 234);
   }

   /**
    * Returns list of countries which are not added in the list view.
    *
    * @param values items already in the list
    * @return names of the countries not yet added
    */
   public final String[] getAvailableCountries(List<FilterListEntry> values) {
      // Country resource entries are ISO codes, turned into display names in the default locale
      // while keeping the resource order.
      String[] availableCountries = AbstractBaseApplication.resources.getStringArray(ArrayIds.countries);
      String[] codes = new String[availableCountries.length];
      int x = 0;
      for (String s : availableCountries) {
         codes[x] = getCountryName(s);
         x++;
      }
      // Names whose text equals a row key are left out; for example, if the resource holds DE and
      // FR and one row key is Germany in an English locale, only France comes back.
      List<String> keys = new ArrayList<String>();
      List<String> availablesKey = new ArrayList<String>();
      if (values != null) {
         for (int i = 0; i < values.size(); i++) {
            keys.add(values.get(i).getKey());
         }
      }
      for (String key : codes) {
         if (!keys.contains(key)) {
            availablesKey.add(key);
         }
      }
      return availablesKey.toArray(new String[availablesKey.size()]);
   }

   /**
    * Gets displays country name by iso-3166 country code
    *
    * @param code country code
    * @return display name of the country
    */
   public final String getCountryName(String code) {
      // A Locale with an empty language and the given country yields that country's name in the
      // default display locale.
      return new Locale("", code).getDisplayCountry();
   }

   /**
    * Shows a keyword dialog for adding a keyword.
    */
   public final void showKeywordInput() {
      final InputDialog dialog = new InputDialog(context) {
         @Override
         public boolean shouldDismiss(DialogInterface dialog, int which) {
            return true;
         }
      };
      // The same limit goes into the hint text and the input's length cap, so the two always
      // agree.
      int maxLength = 50;
      dialog.setHint(AbstractBaseApplication.resources.getString(StringRes.keywordHint, maxLength));
      dialog.setTitle(AbstractBaseApplication.resources.getString(StringRes.keywordDialogTitle));
      dialog.setButton(DialogInterface.BUTTON_POSITIVE, AbstractBaseApplication.resources.getString(StringRes.okLabel), new DialogInterface.OnClickListener() {

         @Override
         public void onClick(DialogInterface dialogInterface, int which) {
            // The typed text becomes the row key as is, with no label and no check for an equal
            // row already in the list.
            FilterListEntry value = new FilterListEntry(dialog.getValue());
            ((ItemDeleteAdapter) listView.getAdapter()).getItems().add(value);
            ((ItemDeleteAdapter) listView.getAdapter()).notifyDataSetChanged();
         }
      });
      dialog.setButton(DialogInterface.BUTTON_NEGATIVE, AbstractBaseApplication.resources.getString(StringRes.cancelLabel), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialogInterface, int which) {
            dialog.dismiss();
         }
      });
      dialog.setMaxLength(maxLength);
      dialog.show();
   }
}
