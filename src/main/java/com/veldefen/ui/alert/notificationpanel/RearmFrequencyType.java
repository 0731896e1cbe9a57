/*
 * Lists the units a rearm frequency can be measured in, each with a numeric id from 0 to 4 and a
 * localized display name.
 */
package com.veldefen.ui.alert.notificationpanel;

import com.veldefen.ui.AbstractBaseApplication;

import unnamed.StringRes;

public enum RearmFrequencyType
	{
	MINUTES(0),
	HOURS(1),
	DAYS(2),
	WEEKS(3),
	MONTHS(4);

	public static RearmFrequencyType[] all()
		{
		// A new array is built on every call, in declaration order.
		return new RearmFrequencyType[]{MINUTES, HOURS, DAYS, WEEKS, MONTHS};
		}


	private int id;

	RearmFrequencyType(int id)
		{
		this.id = id;
		}


	public int getId()
		{
		return id;
		}

	public String toString()
		{
		if (id == 0)
			return AbstractBaseApplication.resources.getString(StringRes.minutes);
		if (id == 1)
			return AbstractBaseApplication.resources.getString(StringRes.hours);
		if (id == 2)
			return AbstractBaseApplication.resources.getString(StringRes.days);
		if (id == 3)
			return AbstractBaseApplication.resources.getString(StringRes.weeks);
		
		// Any id not matched above, which here is only MONTHS with id 4, falls through to the
		// months label.
		return AbstractBaseApplication.resources.getString(StringRes.months);
		}
	}
