/*
 * Lets the user pick instruments for a push source's analysis filter and returns the choice to the
 * caller as a result intent. onCreate builds an InstrumentFilterView from the launch extras.
 * Leaving through back or the action bar's home button goes through setFilterResult, with a
 * discard dialog first when the filter's full item list is as long as its count. The result
 * carries either the chosen instruments or an empty array, plus an except flag, the total count,
 * an active flag and the trend value passed in.
 */
package com.veldefen.ui.preferences;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.veldefen.datastorage.notifications.PushSourceFilterInstrument;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.actionbar.ActionBarView;

import java.util.List;

import unnamed.AppNavigation;
import unnamed.InstrumentDetails;
import unnamed.InstrumentFilterView;
import unnamed.ResourceIds4;
import unnamed.InstrumentFilterItem;
import unnamed.StringRes;
import unnamed.ThemedAlertDialog;
import unnamed.ViewIds;

public class PushSourceAnalysisFilterActivity extends BaseActivity {

	public InstrumentFilterView filterController;

	public Bundle filterExtras;

	private void setupActionBar() {
		actionBar.setDisplayOptions(14);		
		actionBar.setTitle(AbstractBaseApplication.resources.getString(StringRes.analysisFilterTitle));
		// With no items, false is returned. When the full item list matches the count, the dialog
		// decides: confirming sets the result and finishes, and true is returned meanwhile. In any
		// other case the result is set at once and false is returned.
		actionBar.setOnNavigationListener(new ActionBarView.HomeClickListener() {
			@Override
			public boolean onHomeClicked(View v) {
				if (filterController.hasItems()) {
					if (filterController.getAllItems().size() == filterController.getCount()) {
						showConfirmDialog(PushSourceAnalysisFilterActivity.this, new ConfirmCallback() {

							@Override
							public void onConfirm() {
								sendResult(PushSourceAnalysisFilterActivity.this, true);
								finish();
							}

						});
						return true;
					} else {
						sendResult(PushSourceAnalysisFilterActivity.this, false);
					}
				}
				return false;
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		if (!canProceed()) {
			return;
		}
		
		setContentView(ResourceIds4.pushSourceAnalysisFilterLayout);
		
		FrameLayout container = (FrameLayout) findViewById(ViewIds.filterContainer);
		initFilter(container);
		
		setupActionBar();
	}
	
	/**
	 * filterExtras is kept because setFilterResult later reads the trend value from it.
	 */
	private void initFilter(FrameLayout container) {
		setContentBackground( AppNavigation.getAppState().getBackgroundColor() );
		
		filterExtras = getIntent().getExtras();
		filterController = new InstrumentFilterView(this, container, filterExtras);
	}
	
	/**
	 * When most items are selected, the full list is taken and the except flag is true; otherwise
	 * only the visible items are taken. When empty is true, the active flag is forced to false.
	 */
	public final void setFilterResult(boolean empty) {
		List data = null;
		if (filterController.isMostlySelected()) {
			data = filterController.getAllItems();
		} else {
			data = filterController.getVisibleItems();
		}

		int size = data.size();
		PushSourceFilterInstrument[] instruments = new PushSourceFilterInstrument[size];

		for (int i = 0; i < data.size(); i++) {
			InstrumentDetails details = ((InstrumentFilterItem) data.get(i)).getOwner();
			PushSourceFilterInstrument instrument = new PushSourceFilterInstrument();
			instrument.setRic(details.getRic());
			instrument.setIsin(details.getIsin());
			instrument.setName(details.getName());
			instrument.setTicker(details.getTicker());
			instrument.setMic(details.getMic());
			instruments[i] = instrument;
		}

		Intent extras = new Intent();
		// A list as long as the count is sent as an empty array. For example, with a count of 10,
		// sending 10 items puts an empty array, while 3 items puts those 3.
		if (size == filterController.getCount()) {
			extras.putExtra("com.veldefen.push.source.instruments", new PushSourceFilterInstrument[0]);
		} else {
			extras.putExtra("com.veldefen.push.source.instruments", instruments);
		}

		extras.putExtra("com.veldefen.push.source.instrument.except.flag", filterController.isMostlySelected());
		extras.putExtra("com.veldefen.push.source.all.instruments.size", filterController.getCount());

		if (empty) {
			extras.putExtra("com.veldefen.filter.is.active", false);
		} else {
			extras.putExtra("com.veldefen.filter.is.active", filterController.isSwitchChecked());
		}
		// The trend value from the launch extras is returned unchanged.
		extras.putExtra("com.veldefen.nfta.analysis.trend", filterExtras.getInt("com.veldefen.nfta.analysis.trend"));
		
		setResult(345, extras);
	}

	/**
	 * Both buttons close the dialog, but only the positive one runs the callback first. Cancelling
	 * therefore leaves the screen open with no result set.
	 */
	public final void showDiscardDialog(final ConfirmCallback callback) {
		final ThemedAlertDialog builder = new ThemedAlertDialog(this);
		builder.setTitle(getString(StringRes.filterDialogTitle));
		builder.setMessage(getString(StringRes.filterDialogMessage));

		builder.setButton(DialogInterface.BUTTON_POSITIVE, getString(StringRes.filterDialogConfirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				callback.onConfirm();
				dialog.cancel();
			}
		});
		builder.setButton(DialogInterface.BUTTON_NEGATIVE, getString(StringRes.filterDialogCancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}

	@Override
	public void onBackPressed() {
		// Same decision as the home button. When the full list matches the count, back is carried
		// out only after confirmation; otherwise the result is set and back proceeds at once.
		if (filterController.hasItems()) {
			if (filterController.getAllItems().size() == filterController.getCount()) {
				showDiscardDialog(new ConfirmCallback() {

					@Override
					public void onConfirm() {
						sendResult(PushSourceAnalysisFilterActivity.this, true);
						PushSourceAnalysisFilterActivity.super.onBackPressed();
					}

				});
			} else {
				setFilterResult(false);
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}
	
	public static void showConfirmDialog(PushSourceAnalysisFilterActivity self, ConfirmCallback callback) {
		self.showDiscardDialog(callback);
	}

	public static InstrumentFilterView getFilterController(PushSourceAnalysisFilterActivity self) {
		return self.filterController;
	}

	public static void sendResult(PushSourceAnalysisFilterActivity self, boolean empty) {
		self.setFilterResult(empty);
	}

	/**
	 * Run by showDiscardDialog when the user confirms.
	 */
	public interface ConfirmCallback {

		public void onConfirm();
		
	}

}
