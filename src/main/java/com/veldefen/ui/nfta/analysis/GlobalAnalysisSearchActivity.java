/*
 * Finishes at once when canProceed returns false and otherwise does only the base setup.
 */
package com.veldefen.ui.nfta.analysis;

import android.os.Bundle;

import com.veldefen.ui.BaseActivity;

public class GlobalAnalysisSearchActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!canProceed()) {
			finish();
		}
	}
}
