/*
 * Builds a vertical stack of clickable swatch rows, one per selection-state array, and reports the
 * tapped row to a listener. Each row is a CellLayout whose image cells match its states one to
 * one. The row array is stored as the view tag so one shared click listener can hand it back. The
 * row equal to the current selection is tinted with the highlight colour and every other row with
 * the light text colour.
 */
package unnamed;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.pagerindicator.IcsLinearLayout;

public class ColorSwatchLayout extends IcsLinearLayout
{

   public interface OnSwatchSelectedListener
   {
      public void onSwatchSelected(SelectableRow.SelectionState[] pSelection);
   }

   public ColorSwatchLayout(Context pContext, SelectableRow.SelectionState[][] selections, SelectableRow.SelectionState[] pCurrentSelection, final OnSwatchSelectedListener pListener)
   {
      super(pContext);
      buildSwatches(selections, pCurrentSelection, pListener);
   }

   public final void buildSwatches(SelectableRow.SelectionState[][] selections, SelectableRow.SelectionState[] pCurrentSelection, final OnSwatchSelectedListener pListener)
   {
      // Sets the outer bg color.
      this.setBackgroundColor(AppNavigation.getAppState().getColorScheme().getBackgroundColor());
      this.setOrientation(VERTICAL);

      // Configures the dividers.
      final ShapeDrawable dividers = new ShapeDrawable();
      dividers.setColorFilter(AppNavigation.getAppState().getSeparatorColor(), PorterDuff.Mode.SRC);
      // One pixel scaled by screen density keeps the dividers at a steady physical height.
      // SHOW_DIVIDER_MIDDLE draws them only between rows, not above the first or below the last.
      dividers.setIntrinsicHeight((int) (AbstractBaseApplication.density * 1));
      setDividerDrawable(dividers);
      setShowDividers(SHOW_DIVIDER_MIDDLE);

      final View.OnClickListener clickListener = new View.OnClickListener()
      {
         @Override
         public void onClick(View pView)
         {
            // Only CellLayout rows carry a selection array as their tag, so clicks on other views,
            // or with no listener, are ignored.
            if (pView instanceof CellLayout && pListener != null)
            {
               pListener.onSwatchSelected((SelectableRow.SelectionState[]) pView.getTag());
            }
         }
      };

      for (int i = 0; i < selections.length; i++)
      {
         final SelectableRow.SelectionState[] row = selections[i];
         // Create a row with a frame.
         final CellLayout rowLayout = new CellLayout(getContext());
         rowLayout.setCellSpecs(row);
         final int padding = (int) (AbstractBaseApplication.density * 5);
         rowLayout.setPadding(0, padding,0, padding);
         
         for (int j = 0; j < row.length; j++)
         {
            final ImageView cell = new ImageView(getContext());
            // Flags the cells of the currently chosen row.
            if (SelectableRow.SelectionState.arraysEqual(pCurrentSelection, row))
            {
               cell.setImageDrawable(ViewStyles.createTintedDrawable(ResourceIds2.swatchCell, MultiChartFragment.highlightColor, 0));
            }
            else
            {
               cell.setImageDrawable(ViewStyles.createTintedDrawable(ResourceIds2.swatchCell, AppNavigation.getAppState().getIndicatorStyle().getLightText(), 0));
            }
            cell.setScaleType(ImageView.ScaleType.FIT_XY);
            final Drawable branding = AbstractBaseApplication.resources.getDrawable(ResourceIds2.swatchFrame);
            // The multiplier 0xFF000000 has zero colour channels, so each pixel's RGB becomes the
            // separator colour's RGB while its alpha is kept.
            final ColorFilter cf = new LightingColorFilter(0xFF000000, AppNavigation.getAppState().getSeparatorColor());
            branding.setColorFilter(cf);
            cell.setBackgroundDrawable(branding);
            rowLayout.addView(cell);
         }
         rowLayout.setOnClickListener(clickListener);
         // The click listener reads this tag back to report which selection was chosen.
         rowLayout.setTag(row);
         // Each row is 75 by 48 density-independent pixels.
         final LinearLayout.LayoutParams lp = new LayoutParams((int) (AbstractBaseApplication.density * 75), (int) (AbstractBaseApplication.density * 48));
         this.addView(rowLayout, lp);

      }
   }

}
