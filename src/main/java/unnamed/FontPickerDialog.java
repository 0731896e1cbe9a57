/*
 * Builds a modal dialog for choosing a system font and a text size, with a live preview. The
 * choice lives in selectedFont and textSize. The font list, the size list and the GradusView each
 * update these fields and call applyFont to restyle the preview. Only the OK button reports the
 * choice to the registered listener, and Cancel closes the dialog without notifying it.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldefen.ui.views.GradusView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class FontPickerDialog extends ThemedAlertDialog {
    public FontSelectionListener listener;
    public TextView previewView;
    public FontEntry selectedFont;
    public int textSize;

    public interface FontSelectionListener {
        void onFontSelected(FontEntry fontEntry, int i);
    }

    public FontPickerDialog(Context context) {
        super(context);
        // buildContent overwrites this with 12, the fourth entry of the size list, before the
        // dialog can be shown.
        this.textSize = 3;
        buildContent(context);
        // -1 is the positive button. The listener is optional, and the dialog closes whether or
        // not one is set.
        setButton(-1, context.getString(StringIds.dialogOk), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (FontPickerDialog.this.listener != null) {
                    FontPickerDialog.this.listener.onFontSelected(FontPickerDialog.this.selectedFont, FontPickerDialog.this.textSize);
                }
                dialogInterface.dismiss();
            }
        });
        // -2 is the negative button, and cancelling never reaches the listener.
        setButton(-2, context.getString(StringIds.dialogCancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
    }

    private void buildContent(Context context) {
        // The string is the layout inflater service name. Inflating with a null parent and false
        // leaves attaching the view to setView further down.
        View inflate = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(ThemeRes.fontPickerLayout, null, false);
        AppModule.applyTextStyle((TextView) inflate.findViewById(ViewIds2.fontLabel), AppGlobals.getAppInstance());
        AppModule.applyTextStyle((TextView) inflate.findViewById(ViewIds2.sizeLabel), AppGlobals.getAppInstance());
        ListView listView = (ListView) inflate.findViewById(ViewIds2.fontList);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        AppModule.applyListStyle(listView, AppGlobals.getConfig());
        Map<String, Typeface> systemFontMap = FontUtils.getSystemFontMap();
        ArrayList arrayList = new ArrayList();
        // Creates one entry per system font, each carrying its Typeface, so that the adapter and
        // the preview can render it.
        for (String str : systemFontMap.keySet()) {
            FontEntry fontEntry = new FontEntry(str);
            fontEntry.setTypeface(systemFontMap.get(str));
            arrayList.add(fontEntry);
        }
        // Sorted by name in descending order
        Collections.sort(arrayList, new Comparator<FontEntry>() {
            public int compareNames(FontEntry fontEntry2, FontEntry fontEntry3) {
                return fontEntry3.getName().compareTo(fontEntry2.getName());
            }

            @Override
            public int compare(FontEntry fontEntry2, FontEntry fontEntry3) {
                return compareNames(fontEntry2, fontEntry3);
            }
        });
        // The first entry after sorting becomes the initial selection; an empty font map makes
        // this throw IndexOutOfBoundsException.
        this.selectedFont = (FontEntry) arrayList.get(0);
        final TypefaceListAdapter typefaceListAdapter = new TypefaceListAdapter(context);
        listView.setAdapter(typefaceListAdapter);
        typefaceListAdapter.setItemsSilently(arrayList);
        typefaceListAdapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                // Updates the adapter's selection and selectedFont together, so OK reports what
                // the list highlights; the current size is kept.
                typefaceListAdapter.setSelectedPosition(i, listView);
                FontPickerDialog.this.selectedFont = (FontEntry) typefaceListAdapter.getItem(i);
                FontPickerDialog fontPickerDialog = FontPickerDialog.this;
                fontPickerDialog.applyFont(fontPickerDialog.selectedFont, FontPickerDialog.this.textSize);
            }
        });
        ListView listView2 = (ListView) inflate.findViewById(ViewIds2.sizeList);
        listView2.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        AppModule.applyListStyle(listView2, AppGlobals.getConfig());
        String[] strArr = {"9", "10", "11", "12", "13", "14", "18", "24", "36", "48", "50"};
        // strArr[3] is "12", so both the GradusView and textSize start at 12.
        this.textSize = Integer.parseInt(strArr[3]);
        final GradusView gradusView = (GradusView) inflate.findViewById(ViewIds2.sizeGradus);
        gradusView.setEms(3);
        // The GradusView runs from 6 to 100 in whole steps, a wider range than the fixed list of 9
        // to 50.
        gradusView.setMinValue(6.0d);
        gradusView.setMaxValue(100.0d);
        gradusView.setStep(1.0d);
        gradusView.setValue(this.textSize);
        gradusView.setValueListener(new GradusView.ValueListener() {
            @Override
            public void onValueChanged(double d) {
                FontPickerDialog fontPickerDialog = FontPickerDialog.this;
                // The preview gets the new value before textSize stores it; the double is
                // truncated to an int, so 12.7 becomes 12.
                fontPickerDialog.applyFont(fontPickerDialog.selectedFont, (int) d);
                FontPickerDialog.this.textSize = (int) d;
            }
        });
        final SizeAdapter sizeAdapter = new SizeAdapter(context);
        listView2.setAdapter(sizeAdapter);
        sizeAdapter.setItemsSilently(Arrays.asList(strArr));
        sizeAdapter.notifyDataSetChanged();
        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                sizeAdapter.setSelectedPosition(i, listView2);
                // Parses the clicked label, for example "24" to 24, and pushes it into the
                // GradusView so both controls show the same size.
                FontPickerDialog.this.textSize = Integer.parseInt((String) sizeAdapter.getItem(i));
                gradusView.setValue(FontPickerDialog.this.textSize);
                FontPickerDialog fontPickerDialog = FontPickerDialog.this;
                fontPickerDialog.applyFont(fontPickerDialog.selectedFont, FontPickerDialog.this.textSize);
            }
        });
        AppModule.applyTextStyle((TextView) inflate.findViewById(ViewIds2.previewLabel), AppGlobals.getAppInstance());
        TextView textView = (TextView) inflate.findViewById(ViewIds2.previewText);
        this.previewView = textView;
        AppModule.applyTextStyle(textView, AppGlobals.getAppInstance());
        this.previewView.setText("Sample Text");
        // The preview starts in the app's default font and size, not in selectedFont, until the
        // user picks something.
        this.previewView.setTextSize(FontUtils.defaultFontSize * AppGlobals.density);
        this.previewView.setTypeface(FontUtils.defaultTypeface);
        setView(inflate, 0, 0, 0, 0);
        setTitle("Select font");
        // Back presses and outside touches do not close the dialog, so the user closes it through
        // its two buttons.
        setCancelable(false);
    }

    public final void applyFont(FontEntry fontEntry, int i) {
        this.previewView.setTypeface(fontEntry.getTypeface());
        // The size is scaled by AppGlobals.density; at density 2.0 a size of 12 becomes 24.
        this.previewView.setTextSize(i * AppGlobals.density);
    }

    public void setListener(FontSelectionListener fontSelectionListener) {
        this.listener = fontSelectionListener;
    }
}
