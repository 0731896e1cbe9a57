/*
 * Base for quote fragments that react to access changes by switching their updating flag. A
 * refused access clears the flag; a granted one sets it to the result of
 * AppUtils.runAsyncIfEnabled for the fragment's workspace and component.
 */
package unnamed;

import com.veldefen.core.data.model.Workspace;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.ExpandableFragment;
import com.veldefen.ui.nfta.NftaAccessController;

import java.util.List;

public abstract class BaseQuoteFragment extends ExpandableFragment implements NftaAccessController.AccessListener {
   public Workspace workspace;
   public boolean active = true;
   public boolean updating = false;

   @Override
   public List getItems() {
      // Null: a quote fragment adds no grid-popup items.
      return null;
   }

   public BaseQuoteFragment() {
   }

   public BaseQuoteFragment(ExpandState expandedState) {
      super(expandedState);
   }

   @Override
   public void onAccessChanged(String permissionKey, final boolean allowed) {
      // The flag change runs later on the handler's thread, not in the caller. When allowed is
      // false, the && short-circuits, so runAsyncIfEnabled is not called at all.
      AbstractBaseApplication.mainHandler.post(new Runnable() {
         @Override
         public void run() {
            BaseQuoteFragment.this.setUpdating(allowed && AppUtils.runAsyncIfEnabled(BaseQuoteFragment.this.workspace, BaseQuoteFragment.this.getComponent()));
         }
      });
   }

   @Override
   public void onSymbolsChanged(String value, List symbols) {
   }

   public void setUpdating(boolean status) {
      this.updating = status;
   }
}
