/*
 * Plain mutable holder for one currency's exposure, its conversion rate to a base currency, the
 * converted exposure and the margin requirement in raw and account-currency terms; nothing here
 * computes one value from another, so callers set each one themselves.
 */
package unnamed;

public class CurrencyExposure {

	public double exposure;
	public double toBaseCcyRate;
	public double exposureInBaseCcy;
	public double marginRequirement;
	public double marginRequirementInAccountCcy;
	public double getToBaseCcyRate() {
		return toBaseCcyRate;
	}
	public double getExposure() {
		return exposure;
	}
	/**
	 * The explicit zeroes match Java's defaults for double fields.
	 */
	public CurrencyExposure() {
		super();
		exposure = 0.0;
		toBaseCcyRate = 0.0;
		exposureInBaseCcy = 0.0;
		marginRequirement = 0.0;
		marginRequirementInAccountCcy = 0.0;
	}
	public void setToBaseCcyRate(double toBaseCcyRate) {
		this.toBaseCcyRate = toBaseCcyRate;
	}
	public void setExposure(double exposure) {
		this.exposure = exposure;
	}
	public void setExposureInBaseCcy(double exposureInBaseCcy) {
		this.exposureInBaseCcy = exposureInBaseCcy;
	}
	public void setMarginRequirement(double marginRequirement) {
		this.marginRequirement = marginRequirement;
	}
	public void setMarginRequirementInAccountCcy(
			double marginRequirementInAccountCcy) {
		this.marginRequirementInAccountCcy = marginRequirementInAccountCcy;
	}
	public double getMarginRequirement() {
		return marginRequirement;
	}
	/**
	 * Lists all five fields, including the two that have setters but no getters.
	 */
	@Override
	public String toString() {
		return "CurrencyExposure [exposure=" + exposure + ", toBaseCcyRate="
				+ toBaseCcyRate + ", exposureInBaseCcy=" + exposureInBaseCcy
				+ ", marginRequirement=" + marginRequirement
				+ ", marginRequirementInAccountCcy="
				+ marginRequirementInAccountCcy + "]";
	}
	
	
}
