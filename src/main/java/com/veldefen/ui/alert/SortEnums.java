/*
 * Defines sort keys and sort directions with labels taken from the application's string resources.
 * sortTypeCombinations pairs the instrument key with each date key, and sortDirections lists both
 * orders. Each enum's toString looks its label up through AbstractBaseApplication.instance, so
 * labels follow the current locale and that instance must be set before any label is read.
 */
package com.veldefen.ui.alert;

import com.veldefen.ui.AbstractBaseApplication;

import unnamed.R;

@SuppressWarnings("nls")
public class SortEnums {
	/**
	 * Each row pairs INSTRUMENT with one date key: creation, triggered or deletion, in that order.
	 */
	public static final SortTypes[][] sortTypeCombinations = { 
		{SortTypes.INSTRUMENT, SortTypes.CREATION_DATE},
		{SortTypes.INSTRUMENT, SortTypes.TRIGGERED_DATE},
		{SortTypes.INSTRUMENT, SortTypes.DELETION_DATE}
	};
	
	public static final SortDirection[] sortDirections = {
		SortDirection.ASCENDING, SortDirection.DESCENDING		
	};
	
	/**
	 * SortActiveTypes, SortSentTypes and SortDeletedTypes each hold INSTRUMENT plus the single
	 * date key of the matching row above.
	 */
	public enum SortActiveTypes {
		INSTRUMENT, CREATION_DATE;
		
		@Override
		public String toString() {
			switch(this) {
			case INSTRUMENT: return AbstractBaseApplication.instance.getString(R.string.sort_instrument);
			case CREATION_DATE: return AbstractBaseApplication.instance.getString(R.string.sort_creation_date);
			}
			// Not reached for the current constants, since every one has a case; Java still needs
			// a return after the switch.
			return null;
		}
	}
	
	public enum SortSentTypes {
		INSTRUMENT, TRIGGERED_DATE;
		
		@Override
		public String toString() {
			switch(this) {
			case INSTRUMENT: return AbstractBaseApplication.instance.getString(R.string.sort_instrument);
			case TRIGGERED_DATE: return AbstractBaseApplication.instance.getString(R.string.sort_triggered_date);
			}
			return null;
		}
	}
	
	public enum SortDeletedTypes {
		INSTRUMENT, DELETION_DATE;
		
		@Override
		public String toString() {
			switch(this) {
			case INSTRUMENT: return AbstractBaseApplication.instance.getString(R.string.sort_instrument);
			case DELETION_DATE: return AbstractBaseApplication.instance.getString(R.string.sort_deletion_date);
			}
			return null;
		}
	}
	
	public enum SortTypes {
		INSTRUMENT, CREATION_DATE, TRIGGERED_DATE, DELETION_DATE;
		
		@Override
		public String toString() {
			switch(this) {
			case INSTRUMENT: return AbstractBaseApplication.instance.getString(R.string.sort_instrument);
			case CREATION_DATE: return AbstractBaseApplication.instance.getString(R.string.sort_creation_date);
			case TRIGGERED_DATE: return AbstractBaseApplication.instance.getString(R.string.sort_triggered_date);
			case DELETION_DATE: return AbstractBaseApplication.instance.getString(R.string.sort_deletion_date);
			}
			return null;
		}
	}
	
	public enum SortDirection {
		ASCENDING, DESCENDING;
		
		@Override
		public String toString() {
			switch(this) {
			case ASCENDING: return AbstractBaseApplication.instance.getString(R.string.sort_ascending);
			case DESCENDING: return AbstractBaseApplication.instance.getString(R.string.sort_descending);
			}
			return null;
		}
	}
}
