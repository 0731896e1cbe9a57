package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.veldefen.ui.AbstractBaseApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Fragment base class that keeps references to the application it is
 * {@link #attachApp(AbstractBaseApplication) attached} to.
 */
public abstract class AppFragment extends Fragment {

    public List<Runnable> resumeTasks = new ArrayList<Runnable>();
    public AbstractBaseApplication app;
    public BaseTradingSession component;

    public AppFragment() {
        // Starts with an empty bundle so addArguments normally merges into existing arguments.
        setArguments(new Bundle());
    }

    @Override
    public final Context getContext() {
        // Uses the application's base context; app is null before onAttach, so this throws if
        // called earlier.
        return app.getBaseContext();
    }

    public final void addArguments(Bundle arguments) {
        if (getArguments() != null) {
            getArguments().putAll(arguments);
        } else {
            setArguments(arguments);
        }
    }

    public Bundle createArguments() {
        return new Bundle();
    }

    public final AbstractBaseApplication getApp() {
        return app;
    }

    public final AppEnvironment2 getPreferences() {
        return AppEnvironment2.getInstance();
    }

    /**
     * Provides access to the app's executor
     * @return
     */
    public final Executor getExecutor() {
        return app.getExecutor();
    }

    /**
     * Provides a tag for this fragment, used by UI for indicating fragment identification
     * Empty if no tag is present
     *
     * @return The tag.
     */
    public String getFragmentTag() {
        return getTag()!=null? getTag() : "";
    }

    /**
     * Access the user account connected to this instance of a Fragment
     * @return An active {@link UserAccount} connection
     */
    public final UserAccount getServices() {
        // component is set only in attachApp; before that this throws.
        return component.getSettings();
    }

    /**
     * Access the session of the attached app.
     * @return Users Component session class
     */
    public final BaseTradingSession getComponent() {
        return component;
    }

    @Override
    public void onAttach(final Activity activity) {
        // The application and session are set before super.onAttach, so they are ready for the
        // rest of the attach handling.
        attachApp((AbstractBaseApplication) activity.getApplication());
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each task runs once; tasks posted while these run wait for the next resume.
        final List<Runnable> tasks = new ArrayList<Runnable>(resumeTasks);
        resumeTasks.clear();
        for (final Runnable r : tasks) {
            r.run();
        }
    }

    public void postOnResume(final Runnable runnable) {
        resumeTasks.add(runnable);
    }

    public final void attachApp(final AbstractBaseApplication application) {
        app = application;
        component = application.getCurrentSession();
    }

    @Override
    public void startActivityForResult(final Intent intent, final int requestCode) {
        // Tags the caller's intent with this fragment's id under "fragId".
        intent.putExtra("fragId", this.getId());
        super.startActivityForResult(intent, requestCode);
    }
}
