package com.veldefen.trade.api.log;

/**
 * An entry of the account's activity log as a trading back-end reports it. The app hands the
 * entries on to its trading listeners (VeldeFenTradingLink.fireActivityLogEvent) without reading
 * them.
 */
public class ActivityLogObject {
}
