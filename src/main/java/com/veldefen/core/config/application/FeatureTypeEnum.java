/*
 * Lists feature types, each overriding toString to return the lowercase key string used for it.
 * The string for TERMINAL does not follow its constant name.
 */
package com.veldefen.core.config.application;

public enum FeatureTypeEnum
{
	PREMIUM
	{
		@Override
		public String toString()
		{
			return "premium";
		}
	},
	TERMINAL
	{
		@Override
		public String toString()
		{
			return "com_netstation_terminal";
		}
	},
	FREE
	{
		@Override
		public String toString()
		{
			return "free";
		}
	},
	SIGNALS
	{
		@Override
		public String toString()
		{
			return "signals";
		}
	},
	FOREX_ANALYSES
	{
		@Override
		public String toString()
		{
			return "forex_analyses";
		}
	},
	US_ANALYSES
	{
		@Override
		public String toString()
		{
			return "us_analyses";
		}
	},
	ADS_FREE
	{
		@Override
		public String toString()
		{
			return "ads_free";
		}
	}

}
