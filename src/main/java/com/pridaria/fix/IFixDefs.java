/*
 * Combines the value, message-type and field definitions into one interface, and adds message
 * channel flags and timing interval codes. Each channel owns a single bit, so channel sets combine
 * with bitwise OR and are tested with AND, as FixObjectFactory does.
 */
package com.pridaria.fix;

/**
 * Aggregate interface of all FIX* modules.
 */
public interface IFixDefs extends IFixValueDefs, IFixMsgTypeDefs, IFixFieldDefs
{
	// Message channels
	public final long CHANNEL_SETTING_DEFAULT = 0;
	
	//Subscription
	public final long CHANNEL_MARKET_DATA = 0x1;
	/**
	 * The subscription channels take the bits 0x1 to 0x8, 0x40, 0x80 and 0x100.
	 */
	public final long CHANNEL_EXECUTION_REPORT = 0x2;
	public final long CHANNEL_POSITION_REPORT = 0x4;
	public final long CHANNEL_COLLATERAL_REPORT = 0x8;
	public final long CHANNEL_TRADING_SESSION_STATUS = 0x40;
	public final long CHANNEL_SECURITY_STATUS = 0x80;
	public final long CHANNEL_RFQ = 0x100;
	
	//Other
	public final long CHANNEL_OTHER = 0x200;
	/**
	 * Email and news take 0x10 and 0x20, the bits between the collateral report and trading
	 * session status channels.
	 */
	public final long CHANNEL_EMAIL = 0x10;
	public final long CHANNEL_NEWS = 0x20;
	
	/**
	 * Works out to 0x37F.
	 */
	public final long CHANNEL_SETTING_ALL = CHANNEL_MARKET_DATA | CHANNEL_EXECUTION_REPORT | 
											CHANNEL_POSITION_REPORT | CHANNEL_COLLATERAL_REPORT |
											CHANNEL_TRADING_SESSION_STATUS | CHANNEL_OTHER |
											CHANNEL_RFQ | CHANNEL_EMAIL | CHANNEL_NEWS;

	/**
	 * The same set as CHANNEL_SETTING_ALL without the market data bit, giving 0x37E.
	 */
	public final long CHANNEL_TRADING_DATA =  CHANNEL_EXECUTION_REPORT | 
											CHANNEL_POSITION_REPORT | CHANNEL_COLLATERAL_REPORT |
											CHANNEL_TRADING_SESSION_STATUS | CHANNEL_OTHER |
											CHANNEL_RFQ | CHANNEL_EMAIL | CHANNEL_NEWS; 
											
	//FXCMTimingCode internal values
	public final static String FXCMTIMINGINTERVAL_AUX_HOUR1 = "h1";
	/**
	 * Hour codes are the letter h followed by the hour count.
	 */
	public final static String FXCMTIMINGINTERVAL_AUX_HOUR2 = "h2";
	public final static String FXCMTIMINGINTERVAL_AUX_HOUR3 = "h3";
	public final static String FXCMTIMINGINTERVAL_AUX_HOUR4 = "h4";
	public final static String FXCMTIMINGINTERVAL_AUX_HOUR6 = "h6";
	public final static String FXCMTIMINGINTERVAL_AUX_HOUR8 = "h8";

	/**
	 * Integer storage codes for the intervals. The multi-hour codes 502 to 508 end in their hour
	 * count, while HOUR1 uses 500 itself.
	 */
	public final static int FXCMTIMINGINTERVAL_STORAGE_TICK = 0;
	public final static int FXCMTIMINGINTERVAL_STORAGE_SEC10  = 900;
	public final static int FXCMTIMINGINTERVAL_STORAGE_MIN1 = 100;
	public final static int FXCMTIMINGINTERVAL_STORAGE_MIN5 = 200;
	public final static int FXCMTIMINGINTERVAL_STORAGE_MIN15 = 300;
	public final static int FXCMTIMINGINTERVAL_STORAGE_MIN30 = 400;
	public final static int FXCMTIMINGINTERVAL_STORAGE_HOUR1 = 500;
	public final static int FXCMTIMINGINTERVAL_STORAGE_HOUR2 = 502;
	public final static int FXCMTIMINGINTERVAL_STORAGE_HOUR3 = 503;
	public final static int FXCMTIMINGINTERVAL_STORAGE_HOUR4 = 504;
	public final static int FXCMTIMINGINTERVAL_STORAGE_HOUR6 = 506;
	public final static int FXCMTIMINGINTERVAL_STORAGE_HOUR8 = 508;
	public final static int FXCMTIMINGINTERVAL_STORAGE_DAY1 = 600;
	public final static int FXCMTIMINGINTERVAL_STORAGE_WEEK1  = 700;
	public final static int FXCMTIMINGINTERVAL_STORAGE_MONTH1 = 800;
}
