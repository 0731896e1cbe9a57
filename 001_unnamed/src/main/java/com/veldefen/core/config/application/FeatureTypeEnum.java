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
	}

}
