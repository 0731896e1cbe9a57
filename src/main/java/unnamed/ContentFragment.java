/*
 * Fragment that shows a QuotePanel for one Quote2 inside a plain FrameLayout and passes quote
 * updates on to it. onCreateView returns the empty frame, and onActivityCreated checks that the
 * host implements QuoteHost before building the panel into that frame. onResume and onPause
 * register and unregister the fragment with the host. Updates arrive through onResult and
 * setPortfolioQuote, and both reach the panel only while it exists; onDestroyView drops the panel.
 * The panel's action callback opens search on whichever of three activity types hosts the
 * fragment.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.veldefen.portfolio.ui.PortfolioListActivity;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.fullquote.FullQuoteActivity;
import com.veldefen.ui.quotelist.AbstractQuoteListActivity;

public class ContentFragment extends BaseFragment implements ResultListener {

    public QuotePanel panel;
    public Quote2 quote;
    public boolean pendingRebuild;

    //**************************************************************************
    //**                            Private Methods                           **
    //**************************************************************************

    private void setupPanel(ViewGroup container) {
        // Makes the frame fill its parent's height, creating layout params when the frame has none
        // yet.
        if (container.getLayoutParams() != null) {
            container.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The panel is built with the quote held at this moment; later quotes reach it through
        // setQuote or updateQuote.
        this.panel = new QuotePanel(container.getContext(), quote, new QuotePanel.Callback() {

            @Override
            public void onAction() {
                if(getActivity() instanceof PortfolioListActivity) {
                    ((PortfolioListActivity) getActivity()).openSearch();
                } else if(getActivity() instanceof FullQuoteActivity) {
                    ((FullQuoteActivity) getActivity()).openSearch();
                } else if (getActivity() instanceof AbstractQuoteListActivity) {
                    ((AbstractQuoteListActivity) getActivity()).openSearch(1073741824);
                }
            }
        });
        this.panel.createView(container);
        View panelView = this.panel.createView(container);
        container.addView(panelView);
        // Marks the panel as built, so onResume builds it again only when this flag has been set
        // to true.
        this.pendingRebuild = false;
    }

    /**
     * The cast is guarded by the QuoteHost check in onActivityCreated.
     */
    private void registerWithActivity() {
        ((QuoteHost) getActivity()).registerFragment(this);
    }

    private void unregisterFromActivity() {
        ((QuoteHost) getActivity()).unregisterFragment(this);
    }


    //**************************************************************************
    //**                            Overridden Methods                        **
    //**************************************************************************

    @Override
    public void onResult(Quote2 quote) {
        // Updates that arrive before the panel is built or after onDestroyView are dropped.
        if(this.panel != null) {
            this.panel.updateQuote(quote);
        }
    }

    @Override
    public String getFragmentTag() {
        return AbstractBaseApplication.resources.getString(StringIds2.portfolioTitle);
    }


    //**************************************************************************
    //**                        Android LifeCycle Methods                     **
    //**************************************************************************

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fails early with a clear message instead of failing later when the fragment is cast to
        // QuoteHost.
        if (!(getActivity() instanceof QuoteHost)) {
            throw new ClassCastException(getActivity() + " must implement " + QuoteHost.class.getName());
        }
        // getView returns the FrameLayout from onCreateView, so the cast holds.
        setupPanel((ViewGroup)getView());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An empty frame; the panel is added to it later, in onActivityCreated.
        return new FrameLayout(inflater.getContext());
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Later onResult and setPortfolioQuote calls then skip the panel.
        panel = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterFromActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(this.pendingRebuild) {
            setupPanel((ViewGroup) this.getView());
        }
        registerWithActivity();
        // Depends on setupPanel having run, either from onActivityCreated or from the rebuild
        // above.
        this.panel.onResume();
    }

    public void setPortfolioQuote(Quote2 quote) {
        // Setting the same instance again does nothing. A quote set before the panel exists is
        // used when setupPanel builds the panel.
        if (this.quote == quote) return;
        this.quote = quote;
        if(this.panel != null) {
            this.panel.setQuote(quote);
        }
    }

}
