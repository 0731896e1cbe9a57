/*
 * Hosts a TrialSourcesFragment in a FrameLayout that the activity builds in code and then copies
 * that fragment's tab items and tag into the action bar. The activity finishes at once when
 * canProceed returns false.
 */
package com.veldefen.ui.nfta.analysis;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.veldefen.ui.BaseActivity;

import unnamed.TrialSourcesFragment;

public class GlobalAnalysisListActivity extends BaseActivity {
	public TrialSourcesFragment analysisFragment;

	public void bindFragmentState() {
		actionBar.setTabs(analysisFragment.buildListItems());
		actionBar.setTitle(analysisFragment.getFragmentTag());
	}

	public void applyFilters() {
		actionBar.setTitle(analysisFragment.getFragmentTag());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!canProceed()) {
			finish();
			return;
		}
		View rootLayout = new FrameLayout(this);
		// The container needs an id so the fragment transaction can refer to it.
		rootLayout.setId(980982);
		setContentView(rootLayout);

		FragmentManager manager = getSupportFragmentManager();
		analysisFragment = new TrialSourcesFragment();
		// Allows committing the transaction even after the state has been saved; bindFragmentState
		// then reads the fragment right away.
		manager.beginTransaction().add(rootLayout.getId(), analysisFragment).commitAllowingStateLoss();
		bindFragmentState();
	}
}
