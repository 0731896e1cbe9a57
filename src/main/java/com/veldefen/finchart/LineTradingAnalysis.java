/*
 * Horizontal chart line that carries an analysis record plus display flags. Equality and hashing
 * come from that record alone, so two lines with equal details match whatever their flags, id or
 * price.
 */
package com.veldefen.finchart;

import android.graphics.Color;

import org.achartengine.model.Line;
import org.achartengine.model.LineHorizontal;

import unnamed.AnalysisDetail;

public class LineTradingAnalysis extends LineHorizontal{

	private AnalysisDetail				analysisDetail;
	private boolean hasMostRecent = false;
	/**
	 * Read by the recent-analyses popup: lines with this set are removed when their timeframe is
	 * unticked and are left out when the popup lists analyses.
	 */
	private boolean autoUpdate = false;
	/** Whether the analysis panel currently draws this analysis. */
	private boolean shown = false;
	/** Whether the info label is drawn with the levels. */
	private boolean showInfo = false;
	private String analysisId;
	private double lastPrice;





	public LineTradingAnalysis() {
		// The line colour is fixed to white at construction.
		super(Color.WHITE);
	}

	public void setAnalysisDetail(AnalysisDetail analysisDetail) {
		this.analysisDetail = analysisDetail;
	}

	public void setAutoUpdate(boolean autoUpdate) {
		this.autoUpdate = autoUpdate;
	}

	public void setHasMostRecent(boolean hasMostRecent) {
		this.hasMostRecent = hasMostRecent;
	}

	@Override
	public boolean a0(){
		return true;
	}

	@Override
	public boolean equals(Object o) {
		if (this==o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		LineTradingAnalysis that = (LineTradingAnalysis) o;

		// Two lines that both lack a detail are equal; otherwise the detail's own equals decides.
		return (analysisDetail!=null)?analysisDetail.equals(that.analysisDetail):that.analysisDetail==null;

	}

	@Override
	public int hashCode() {
		// Uses 0 for a missing detail, which keeps it consistent with equals, where two null
		// details match.
		return analysisDetail!=null?analysisDetail.hashCode():0;
	}

	@Override
	public Line w() {
		return z(new LineTradingAnalysis());
	}

	public AnalysisDetail getAnalysisDetail() {
		return analysisDetail;
	}

	public boolean getHasMostRecent() {
		return hasMostRecent;
	}

	public boolean getAutoUpdate() {
		return autoUpdate;
	}

	public boolean isShown() {
		return shown;
	}

	public void setShown(boolean shown) {
		this.shown = shown;
	}

	public void setShowInfo(boolean showInfo) {
		this.showInfo = showInfo;
	}

	public void setAnalysisId(String analysisId) {
		this.analysisId = analysisId;
	}

	public void setLastPrice(double lastPrice) {
		this.lastPrice = lastPrice;
	}



}
