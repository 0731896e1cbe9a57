/*
 * Hosts a search screen inside a container built in code. onCreate looks up a workspace from the
 * WORKSPACE_NAME extra through the user session's app config. It then adds a search fragment whose
 * type is picked from intent flags. That fragment gets the first say on back presses, and
 * finishing sets an exit animation.
 */
package com.veldefen.ui.search;

import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.veldefen.core.data.model.Workspace;
import com.veldefen.ui.BaseActivity;

import unnamed.AnimRes;
import unnamed.GlobalSearchFragment;
import unnamed.ViewIds;
import unnamed.WorkspaceModel;
import unnamed.AlertSearchFragment;
import unnamed.WorkspaceTabRules;

public final class GlobalSearchActivity extends BaseActivity {
   /**
    * Assigned only in onCreate, after canProceed passes; onBackPressed reads it.
    */
   public GlobalSearchFragment searchFragment;
   
   public Workspace workspace;

   private void initDependencies() {
      setupActionBarDelegate();
   }

   public final GlobalSearchFragment createSearchFragment(Workspace workspace, boolean chartVisible, boolean hideAddInstruments) {
      // The alert flag is checked first, so with both flags true an AlertSearchFragment is made
      // without the workspace or flags. With neither flag set, the plain GlobalSearchFragment is
      // used.
      return (GlobalSearchFragment)(this.getIntent().getBooleanExtra("com.veldefen.extra_is_search_from_alert", false)?new AlertSearchFragment():(this.getIntent().getBooleanExtra("com.veldefen.extra_is_search_to_add_instrument", false)?new WorkspaceTabRules(workspace, chartVisible, hideAddInstruments):new GlobalSearchFragment(workspace, chartVisible, hideAddInstruments)));
   }

   @Override
   public void onBackPressed() {
      // The fragment handles back first: the default back action runs only when submitPendingAdds
      // returns false.
      if(!this.searchFragment.submitPendingAdds()) {
         super.onBackPressed();
      }

   }

   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      if(this.canProceed()) {
         try {
            String workspaceName = this.getIntent().getStringExtra("WORKSPACE_NAME");

            if (workspaceName != null) {
               this.workspace = this.getUserSession().getAppConfig().getItemByKey(workspaceName);
            }

            // Fallbacks for when the name was missing or not found by key: first a lookup through
            // getDrawingByIndex, then the trading client's connection, but only for the name
            // "Trade".
            if (this.workspace == null) {
               WorkspaceModel workspaceModel = this.getUserSession().getAppConfig();
               if (workspaceModel != null) {
                  workspace = workspaceModel.getDrawingByIndex(workspaceName);
                  if (workspace == null && "Trade".equals(workspaceName)) {
                     workspace = this.getUserSession().getTradingClientOf().getTradeConnection();
                  }
               }
            }

            FragmentManager fragmentManager = this.getSupportFragmentManager();
            FrameLayout container = new FrameLayout(this);
            // The fixed id lets the fragment transaction below target this container.
            container.setId(ViewIds.search_container);
            this.setContentView(container);
            boolean chartVisible = this.getIntent().getBooleanExtra("chart_visible", false);
            boolean hideAddInstruments = this.getIntent().getBooleanExtra("com.veldefen.hide_add_instruments", false);
            this.searchFragment = this.createSearchFragment(workspace, chartVisible, hideAddInstruments);
            fragmentManager.beginTransaction()
                    .add(container.getId(), this.searchFragment)
                    .commit();

            this.initDependencies();
         } catch (Exception e) {
            Log.e(GlobalSearchActivity.class.getName(), "OnCreate error: " + e.getMessage());
         }
      }
   }

   @Override
   public final void onPause() {
      if(this.isFinishing()) {
         // Only when finishing, so an ordinary pause keeps the default transition.
         this.overridePendingTransition(0, AnimRes.search_exit);
      }

      super.onPause();
   }
}
