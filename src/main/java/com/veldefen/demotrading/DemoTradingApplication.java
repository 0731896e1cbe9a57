/*
 * Fixes the settings of a demo flavour of the white-label application: read-only, debug, premium,
 * not running, not visible, mode 0 and no chart watermark, together with constant identity strings
 * and a config URL. Subclasses still have to supply any abstract members that remain.
 */
package com.veldefen.demotrading;

import com.veldefen.ui.chart.ChartWatermarkPosition;
import com.veldefen.whitelabel.WhiteLabelApplication;

import unnamed.ExcludedPackages;
import unnamed.PackageFilter;
import unnamed.ClientIdentity;

public abstract class DemoTradingApplication extends WhiteLabelApplication {
	@Override
	public boolean isReadOnly () {
		return true;
	}

	@Override
	public boolean isDebug() {
		return true;
	}

	@Override
	public ClientIdentity getRenderer() {
		// Builds a new ClientIdentity on each call from getSessionId, so the two never differ.
		return new ClientIdentity(getSessionId(),"ACME","android","androidACME","YOUR_SENDER_ID");
	}

	@Override
	public boolean isPremium() {
		return true;
	}
	@Override
	public String getSessionId() {
		return "androidtradingacme1.0";
	}

	@Override
	public String getKey() {
		return "com.acme";
	}
	@Override
	public boolean isRunning() {
		return false;
	}
	@Override
	public String getConfigUrlSuffix() {
		return "http://config.example/mobile/android/preprod/demotrading/configAndroidGlobalDemoTrading.xml";
	}
	@Override
	public PackageFilter getLayout () {
		// Hands back a new ExcludedPackages on each call rather than one shared instance.
		return new ExcludedPackages();
	}

	@Override
	public boolean isVisible() {
		return false;
	}

	@Override
	public byte getMode() {
		return 0;
	}

	@Override
	public ChartWatermarkPosition getWatermarkPosition() {
		// NONE keeps charts in this flavour free of a watermark.
		return ChartWatermarkPosition.NONE;
	}
}
