/*
 * Turns a position change into a log entry whose text comes from the event, not from the
 * description passed in. The constructor stores the event first, then buildMessage picks the
 * instrument's symbol or name and a localized template chosen by the position status.
 */
package unnamed;

import com.veldefen.data.feed.listeners.trading.log.LogEvent;
import com.veldefen.trade.api.event.PositionEvent;
import com.veldefen.ui.AbstractBaseApplication;

import java.util.Date;

public class PositionLogEvent extends LogEvent
{
	private PositionEvent positionEvent;
	
	public PositionLogEvent(String description, PositionEvent positionEvent, boolean showMnemonic, Date date)
	{
		super(description, date);
		this.positionEvent = positionEvent;
		// Overwrites the description given to super. A status other than ADDED, EDITED or CLOSED
		// leaves it null.
		this.description = buildMessage(showMnemonic);
	}
	
	private String buildMessage(boolean showMnemonic)
	{
		String instrument = showMnemonic ? positionEvent.getPositionWrapper().getInstrumentInformation().getSymbol() : positionEvent.getPositionWrapper().getInstrumentInformation().getName();
		String type = null;
		
		switch(positionEvent.getPositionStatus())
		{
			case ADDED:
				type = AbstractBaseApplication.resources.getString(StringRes.position_added, instrument);
				break;
			case EDITED:
				type = AbstractBaseApplication.resources.getString(StringRes.position_edited, instrument);
				break;
			case CLOSED:
				type = AbstractBaseApplication.resources.getString(StringRes.position_closed, instrument);
				break;
		}
		return type;
	}
	
	public PositionEvent getPositionEvent()
	{
		return positionEvent;
	}
}
