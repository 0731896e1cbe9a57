package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.veldefen.core.data.model.Workspace;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.quotelist.AddNewQuoteListInstrumentActivity;

import java.util.List;

/**
 * Adds quotes to a user quote list: the quotes are parked as session handles and the list's
 * editor opens with them, as TradeBoardAddClickListener does for trade boards. The list is given
 * here, or chosen first by a subclass (WorkspacePicker).
 */
public class ListActionListener implements View.OnClickListener {
    public final Activity context;
    /** The quotes (Quote2) to add. */
    public final List items;
    public final Workspace workspace;

    public ListActionListener(Activity context, List items, Workspace workspace) {
        this.context = context;
        this.items = items;
        this.workspace = workspace;
    }

    public final void openWorkspace(List quotes, Workspace target) {
        BaseTradingSession session = ((AbstractBaseApplication) context.getApplication()).getCurrentSession();
        Quote2[] quotesArray = new Quote2[quotes.size()];
        for (int i = 0; i < quotes.size(); i++) {
            quotesArray[i] = (Quote2) quotes.get(i);
        }
        int[] ids = session.addHandles(quotesArray);
        Intent intent = new Intent(context, AddNewQuoteListInstrumentActivity.class);
        intent.putExtra("com.netania.quotes.ids", ids);
        // The editor finds the list by title.
        intent.putExtra("WORKSPACE_NAME", target.getTitle());
        intent.putExtra("com.veldefen.user_wk_market", true);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        openWorkspace(items, workspace);
    }
}
