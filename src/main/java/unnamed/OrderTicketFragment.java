/*
 * Chart cell inside a parent fragment that must implement DataProvider: onAttach stores the parent
 * as host, and onCreate reads this cell's record, workspace and instrument from it at the
 * fragmentIndex argument. placeOrder handles each show request in one of three ways: it reuses a
 * chart the host holds, updates the current chart with a ChartUpdateTask held in ticket, or loads
 * afresh with a ChartLoadTask held in positionTask or through the base class. When a task
 * succeeds, its callback shows the chart and calls host.clearCache; when it fails or is cancelled,
 * the callback sets its field to null.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.veldefen.core.data.model.Workspace;
import com.veldefen.ui.AbstractBaseApplication;

public class OrderTicketFragment extends ChartFragment {
   public DataProvider host;
   public ChartUpdateTask ticket;
   public ChartLoadTask positionTask;
   /**
    * When non-null, fresh loads start from this record instead of going through the base class.
    */
   public ValueSeries cachedSource;

   public OrderTicketFragment(Workspace source) {
      super(null, source);
   }

   /**
    * Set while the chart grid is locked for picking cells: the cell's chart then takes no touch,
    * as the grid's lock button does for the charts already shown.
    */
   public boolean editMode;

   /**
    * The flag is kept even when there is no chart view yet; the load callbacks reapply it.
    */
   public final void setEditMode(boolean editMode) {
      this.editMode = editMode;
      ChartView view = this.getChartView();
      if (view != null) {
         if (editMode) {
            view.disableTouch();
         } else {
            view.enableTouch();
         }
      }
   }

   /**
    * The chart state a load of this cell starts from: a new one, as ChartFragment.startChartLoad
    * makes for each load.
    */
   public ChartSeriesState getChartOptions() {
      return new ChartSeriesState();
   }

   /**
    * Shows a chart this cell loaded itself, as onChartLoaded binds it, without the onChartReady
    * callback: the callers report the cell ready to the host themselves.
    */
   public final void showChart(TradingChartView chart) {
      // Without a container, only refreshChart runs.
      if (this.container != null) {
         this.bindChartData(chart);
         this.restartRealtime();
         this.toolBar.setPrimaryIndicator(false);
      }
      this.refreshChart(chart);
   }

   /**
    * Takes over a chart the host kept from an earlier layout and shows it as it is.
    */
   public final void selectChart(TradingChartView chart) {
      this.showChart(chart);
   }

   /**
    * Quotes are compared by reference. Returns false only when the load task is already for this
    * instrument; a task for another instrument is rerun and true is returned.
    */
   public final boolean shouldReplaceTask(Quote2 instrument) {
      if (positionTask != null) {
         if (positionTask.getQuote() == instrument) {
            return false;
         }

         positionTask.rerun();
      }

      return true;
   }

   /**
    * Returns -1 when the fragmentIndex argument is absent.
    */
   public final int getFragmentIndex() {
      return this.getArguments().getInt("fragmentIndex", -1);
   }

   @Override
   public boolean allowWatermark() {
      return false;
   }

   public final void startOrderTask(ValueSeries series, Quote2 instrument) {
      AbstractBaseApplication application = this.getApp();
      this.positionTask = new ChartLoadTask(series, application, instrument, this.getChartView(), this.getChartOptions()) {
         @Override
         public void applyChart(TradingChartView chart) {
            // Reapplies editMode to the chart view as it stands when the load completes.
            OrderTicketFragment.this.setEditMode(OrderTicketFragment.this.editMode);
            OrderTicketFragment.this.showChart(chart);
            OrderTicketFragment.this.host.clearCache();
         }

         public void onFailure(Exception error, Object result) {
            super.onFailure(error, result);
            OrderTicketFragment.this.positionTask = null;
         }

         public void onCancelled(Exception error, Object result) {
            super.onCancelled(error, result);
            OrderTicketFragment.this.positionTask = null;
         }
      };
      this.positionTask.start(application.getExecutor());
   }

   /**
    * A null orderType is a plain display request; a non-null one skips the same-instrument reuse
    * and the early returns. Example: the host feed at this index already requests Q, so
    * showInstrument(Q) just reuses it, while an orderType of 1 with the same Q starts a
    * ChartUpdateTask.
    */
   public void placeOrder(
      Quote2 instrument, Integer orderType, Long clientOrderId, int source, ChartSeriesState chartState
   ) {
      int index = this.getFragmentIndex();
      TradingChartView currentView = this.host.getFeed(index);
      if (currentView != null && currentView.getChartRequest() == instrument && orderType == null) {
         this.selectChart(currentView);
         this.host.clearCache();
      } else {
         // The cell's own chart model comes first; the host feed is used only when there is no
         // model.
         TradingChartView hostView = this.getChartModel();
         if (hostView != null) {
            if (hostView.getChartRequest() == instrument && orderType == null) {
               return;
            }
         } else {
            hostView = currentView;
         }

         // Nothing to update, so load afresh, unless a load for this instrument is already running
         // and no orderType forces another.
         if (hostView == null) {
            if (this.shouldReplaceTask(instrument) || orderType != null) {
               if (this.cachedSource != null) {
                  this.startOrderTask(this.cachedSource, instrument);
               } else {
                  super.showInstrument(instrument);
               }
            }
         } else {
            // A running update for the same plain request is left alone; any other is cancelled
            // before it is replaced.
            if (this.ticket != null) {
               if (this.ticket.getQuote() == instrument && orderType == null) {
                  return;
               }

               this.ticket.cancel();
            }

            ChartView chartView = this.getChartView();
            AbstractBaseApplication application = this.getApp();
            this.ticket = new ChartUpdateTask(
               instrument, hostView, chartView, orderType, clientOrderId, source, chartState, application
            ) {
               @Override
               public void onChartLoaded(TradingChartView chart) {
                  OrderTicketFragment.this.setEditMode(OrderTicketFragment.this.editMode);
                  OrderTicketFragment.this.showChart(chart);
                  OrderTicketFragment.this.host.clearCache();
               }

               @Override
               public void onCancelled(Exception error, Object result) {
                  super.onCancelled(error, result);
                  OrderTicketFragment.this.ticket = null;
               }

               public void onFailure(Exception error, Object result) {
                  super.onFailure(error, result);
                  OrderTicketFragment.this.ticket = null;
               }
            };
            this.ticket.start(application.getExecutor());
         }
      }
   }

   /**
    * Base-class loads end here, and the host clears its cache just as it does after the cell's own
    * tasks.
    */
   @Override
   public void onChartReady(TradingChartView chart) {
      this.host.clearCache();
   }

   @Override
   public void showInstrument(Quote2 instrument) {
      this.placeOrder(instrument, null, null, 0, new ChartSeriesState());
   }

   @Override
   public final void onAttach(Activity activity) {
      super.onAttach(activity);
      Fragment parentFragment = this.getParentFragment();
      // Any other parent aborts attachment with a ClassCastException naming its class.
      if (!(parentFragment instanceof DataProvider)) {
         throw new ClassCastException(
            "The '"
               + parentFragment.getClass().getName()
               + "' fragment class must implement the '"
               + DataProvider.class.getName()
               + "' interface."
         );
      } else {
         this.host = (DataProvider)parentFragment;
      }
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      // host is set by onAttach, which the fragment lifecycle runs before onCreate.
      int index = this.getFragmentIndex();
      this.cachedSource = this.host.getRecord(index);
      this.workspace = this.host.getWorkspace(index);
      this.loadWhenReady(this.host.getInstrument(index));
      super.onCreate(savedInstanceState);
   }
}
