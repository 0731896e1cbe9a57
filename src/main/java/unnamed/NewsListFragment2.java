/*
 * Specialises NewsListFragment for a Quote2 by supplying the symbol list. That list is built from
 * the field 39 label of the quote's source. refresh reloads the fragment for another quote through
 * resetAndLoad, and onCreateView only defers to the superclass.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldefen.ui.newsceltick.NewsListFragment;

import java.util.List;

public class NewsListFragment2 extends NewsListFragment {
    public NewsListFragment2(List list, String str, Quote2 quote2) {
        super(list, str, quote2);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    // Field 39 of the quote source; "N/A" counts as missing.
    @Override
    public String[] buildSymbols(Quote2 quote2) {
        String symbol;
        // labelOf is called a second time only after the check passes. A missing source or an
        // "N/A" label gives a null entry, so the array always has exactly one element.
        if (quote2.getSource() != null && !"N/A".equals(quote2.getSource().labelOf((short) 39))) {
            symbol = quote2.getSource().labelOf((short) 39);
        } else {
            symbol = null;
        }
        return new String[]{symbol};
    }

    public void refresh(Quote2 quote2) {
        resetAndLoad(quote2);
    }
}
