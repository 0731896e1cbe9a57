/*
 * Turns a generic IMessage into a typed ITransportable. toObject asks convert for an empty object
 * chosen by the message type string, then calls fill on it with that same message. Alongside this,
 * getMessageChannel maps a message type to an IFixDefs channel bit flag through a static lookup
 * table, and isMsgReceiveOn tests such a flag against a settings mask. The table and the logger
 * are static and built once when the class loads; the logger's class is resolved by name through
 * class$.
 */
package com.pridaria.fix;

import com.pridaria.fix.admin.Heartbeat;
import com.pridaria.fix.admin.Logout;
import com.pridaria.fix.admin.TestRequest;
import com.pridaria.fix.custom.BatchRequest;
import com.pridaria.fix.custom.BatchResponse;
import com.pridaria.fix.custom.FXCMRequest;
import com.pridaria.fix.custom.FXCMRequestReject;
import com.pridaria.fix.custom.FXCMResponse;
import com.pridaria.fix.custom.news.FXCMNewsRequest;
import com.pridaria.fix.custom.news.FXCMNewsTopicRequest;
import com.pridaria.fix.custom.news.FXCMNewsTopicResponse;
import com.pridaria.fix.custom.zdas.DasMessage;
import com.pridaria.fix.other.BusinessMessageReject;
import com.pridaria.fix.other.UserRequest;
import com.pridaria.fix.other.UserResponse;
import com.pridaria.fix.posttrade.ClosedPositionReport;
import com.pridaria.fix.posttrade.CollateralInquiry;
import com.pridaria.fix.posttrade.CollateralInquiryAck;
import com.pridaria.fix.posttrade.CollateralReport;
import com.pridaria.fix.posttrade.PositionReport;
import com.pridaria.fix.posttrade.RequestForPositions;
import com.pridaria.fix.posttrade.RequestForPositionsAck;
import com.pridaria.fix.pretrade.EMail;
import com.pridaria.fix.pretrade.MarketDataIncremental;
import com.pridaria.fix.pretrade.MarketDataRequest;
import com.pridaria.fix.pretrade.MarketDataRequestReject;
import com.pridaria.fix.pretrade.News;
import com.pridaria.fix.pretrade.Quote;
import com.pridaria.fix.pretrade.QuoteCancel;
import com.pridaria.fix.pretrade.QuoteRequest;
import com.pridaria.fix.pretrade.QuoteResponse;
import com.pridaria.fix.pretrade.SecurityList;
import com.pridaria.fix.pretrade.SecurityListRequest;
import com.pridaria.fix.pretrade.SecurityStatus;
import com.pridaria.fix.pretrade.SecurityStatusRequest;
import com.pridaria.fix.pretrade.TradingSessionStatusRequest;
import com.pridaria.fix.pretrade.inner.MarketDataSnapshot;
import com.pridaria.fix.pretrade.inner.TradingSessionStatus;
import com.pridaria.fix.trade.ExecutionReport;
import com.pridaria.fix.trade.OrderCancelReject;
import com.pridaria.fix.trade.OrderCancelReplaceRequest;
import com.pridaria.fix.trade.OrderCancelRequest;
import com.pridaria.fix.trade.OrderList;
import com.pridaria.fix.trade.OrderMassStatusRequest;
import com.pridaria.fix.trade.OrderSingle;
import com.pridaria.fix.trade.OrderStatusRequest;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.ITransportable;
import com.pridaria.util.logging.Utils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * Factory of transportable FIX message objects.
 */
public class FixObjectFactory
{
	/**
	 * Maps message type to channel flag as Long values. It is filled once in the instance
	 * initializer of an anonymous HashMap subclass and is only read afterwards. Types absent from
	 * it fall back to CHANNEL_OTHER in getMessageChannel.
	 */
	private static final Map cChannelSettings = new HashMap(){{
		//Subscription
		put("0", new Long(IFixDefs.CHANNEL_SETTING_ALL));

		// W and X both map to the market data bit, so snapshot and incremental messages share one
		// channel.
		put("W", new Long(IFixDefs.CHANNEL_MARKET_DATA));		

		put("X", new Long(IFixDefs.CHANNEL_MARKET_DATA));		

		put("8", new Long(IFixDefs.CHANNEL_EXECUTION_REPORT));		

		put("h", new Long(IFixDefs.CHANNEL_TRADING_SESSION_STATUS));
		put("f", new Long(IFixDefs.CHANNEL_SECURITY_STATUS));		
		put("AP", new Long(IFixDefs.CHANNEL_POSITION_REPORT));		
		put("BA", new Long(IFixDefs.CHANNEL_COLLATERAL_REPORT));		
		// R and S share the RFQ bit; convert turns them into QuoteRequest and Quote respectively.
		put("R", new Long(IFixDefs.CHANNEL_RFQ));		
		put("S", new Long(IFixDefs.CHANNEL_RFQ));		

		//Other
		put("C", new Long(IFixDefs.CHANNEL_EMAIL));		
		put("B", new Long(IFixDefs.CHANNEL_NEWS));		
	}};

	/**
	 * Loads a class by name and rethrows ClassNotFoundException as a NoClassDefFoundError carrying
	 * the original cause, so callers need not handle a checked exception.
	 */
	public static Class class$(String className)
	  {
	    try
	    {
	      return Class.forName(className);
	    }
	    catch (ClassNotFoundException e)
	    {
	      // initCause returns Throwable, hence the cast back to NoClassDefFoundError.
	      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
	    }
	  }	
	
	private static final Log cLogger = Utils.getLog(class$("com.pridaria.fix.FixObjectFactory"));

	/**
	 * Picks an empty transportable by exact, case-sensitive comparison of the message type, so
	 * "U54.Batch" gives BatchResponse and never FXCMRequest. A null pMessage throws on getMsgType.
	 */
	private static ITransportable convert(IMessage pMessage)
	{
		String type = pMessage.getMsgType();
	      
		if("5".equals(type))
		{
			return new Logout();	      
		}
	  	if("0".equals(type))
		{
			return new Heartbeat();	      
		}
	  	if("1".equals(type))
		{
			return new TestRequest();	      
		}
	  	
		if("U54.Batch".equals(type)) 
		{
			return new BatchResponse();
		}
	  	        
	  	if("U54.Batch.Req".equals(type))
	  	{
	  		return new BatchRequest(); 
	  	}	  	
	  	
	  	if("U54".equals(type))
	  	{
	  		return new FXCMRequest();
	  	}
	  	
	  	if("U55".equals(type))
	  	{
	  		return new FXCMResponse();
	  	}
	  	
	  	if("U52".equals(type))
	  	{
	  		return new FXCMRequestReject();
	  	}
	  
	  	if("U50".equals(type))
	  	{
	  		return new FXCMNewsRequest();
	  	}
	  	
	  	if("U53".equals(type))
	  	{
	  		return new FXCMNewsTopicResponse();
	  	}
	  	
	  	if("U51".equals(type))
	  	{
	  		return new FXCMNewsTopicRequest();
	  	}
	  	
	  	if("U60".equals(type))
	  	{
	  		return new DasMessage();
	  	}
	  	
		if("BF".equals(type))
	  	{
	  		return new UserResponse();
	  	}
	  	
	  	if("BE".equals(type))
	  	{
	  		return new UserRequest();
	  	}
	  	
	  	if("j".equals(type))
	  	{
	  		return new BusinessMessageReject();
	  	}
	  	
		// Position reports split on field 9044: if the message has any value for it the result is
		// ClosedPositionReport, otherwise PositionReport.
		if ("AP".equals(type))
		{
			if (pMessage.getValueString("9044") != null) {
				return new ClosedPositionReport();
			}
			return new PositionReport();
		}
		
	  	if("BA".equals(type))
	  	{
	  		return new CollateralReport();
	  	}
	  	
	  	if("BB".equals(type))
	  	{
	  		return new CollateralInquiry();
	  	}
	  	
	  	if("BG".equals(type))
	  	{
	  		return new CollateralInquiryAck();
	  	}
	  	
	  	if("AN".equals(type))
	  	{
	  		return new RequestForPositions();
	  	}
	  	
	  	if("AO".equals(type))
	  	{
	  		return new RequestForPositionsAck();
	  	}
	  	
	  	
	  	if("h".equals(type))
	  	{
	  		return new TradingSessionStatus();
	  	}
		
	  	if("W".equals(type))
	  	{
	  		return new MarketDataSnapshot();
	  	}
	  	
	  	if("X".equals(type))
	  	{
	  		return new MarketDataIncremental();
	  	}

	  	
	  	if("g".equals(type))
	  	{
	  		return new TradingSessionStatusRequest();
	  	}

		if("Y".equals(type))
		{
			return new MarketDataRequestReject();
		}

		if("V".equals(type))
		{
			return new MarketDataRequest();
		}

		if("S".equals(type))
		{
			return new Quote();	      
		}

		if("Z".equals(type))
		{
			return new QuoteCancel();	      
		}

		if("B".equals(type))
		{
			return new News();	      
		}

		if("R".equals(type))
		{
			return new QuoteRequest();	      
		}

		if("AJ".equals(type))
		{
			return new QuoteResponse();	      
		}
		
				
		if("C".equals(type))
		{
			return new EMail();	      
		}
		
		if("f".equals(type))
		{
			return new SecurityStatus();	      
		}
				
		if("e".equals(type))
		{
			return new SecurityStatusRequest();	      
		}
		
		if("x".equals(type))
		{
			return new SecurityListRequest();	      
		}
		
		if("y".equals(type))
		{
			return new SecurityList();	      
		}

		if("AF".equals(type))
		{
			return new OrderMassStatusRequest();	      
		}
		
		if("G".equals(type))
		{
			return new OrderCancelReplaceRequest();	      
		}
		
		if("F".equals(type))
		{
			return new OrderCancelRequest();	      
		}
		
		if("9".equals(type))
		{
			return new OrderCancelReject();	      
		}
		
		if("D".equals(type))
		{
			return new OrderSingle();
		}
		
		if("E".equals(type))
		{
			return new OrderList();
		}
		
		if("8".equals(type))
		{
			return new ExecutionReport();
		}
		
		if("H".equals(type))
		{
			return new OrderStatusRequest();
		}
		
		// Reached for any type not matched above, including a null type.
		return null;			
	}
	
	/**
	 * Example: "W" gives 0x1, "0" gives CHANNEL_SETTING_ALL, and an unmapped type such as "D", or
	 * null, gives CHANNEL_OTHER (0x200).
	 */
	public static long getMessageChannel(String pType)
	{
		Long setting = (Long) cChannelSettings.get(pType);
		
		return (setting == null) ? IFixDefs.CHANNEL_OTHER : setting.longValue();
	}

	/**
	 * Returns true only when some bit of pMsgChannel is absent from pSettings. With settings 0x3,
	 * channel 0x2 gives false and channel 0x4 gives true; a zero channel always gives false.
	 */
	public static boolean isMsgReceiveOn (long pSettings, long pMsgChannel)
	{
		return (pSettings & pMsgChannel) != pMsgChannel;
	}

	/**
	 * Returns null for types convert does not know. If fill throws, the error is logged and the
	 * object is still returned, possibly only partly filled.
	 */
	public static ITransportable toObject(IMessage pMessage)
	{
		ITransportable transportable = convert(pMessage);
		
		if(transportable != null)
		{
			try
			{
				transportable.fill(pMessage);
			}
			catch(Exception e)
			{
				cLogger.error(e.getMessage(), e);			
			}
		}
		
		return transportable;
	}

}
