/*
 * Labels four news interactions for statistics, and a constructor-filled map turns a label back
 * into its constant.
 */
package com.veldefen.datastorage.statistics;

import java.util.HashMap;
import java.util.Map;

public enum StatisticsNewsType {
	NEWS ("news"),
	PUSH_NEWS ("push news"),
	HL_NEWS ("H/L news"),
	NEWS_SEARCH ("news search");
	
	private String value;
	
	StatisticsNewsType(String inValue) {
		this.value = inValue;
		
		getNewsTypeMap().put(inValue, this);
	}
	
	public String getValue() {
		return this.value;
	}
	
	public static StatisticsNewsType [] allNewsTypes() {
		StatisticsNewsType news = NEWS;
		StatisticsNewsType push_news = PUSH_NEWS;
		StatisticsNewsType hl_news = HL_NEWS;
		StatisticsNewsType news_search = NEWS_SEARCH;
		
		StatisticsNewsType [] returnTypes = new StatisticsNewsType[] {
			news,
			push_news,
			hl_news,
			news_search
		};
		return returnTypes;
	}
	
	public static Map newsTypeMap;
	
	public static synchronized Map getNewsTypeMap() {
    	// The first call comes from the NEWS constructor, so the map holds every label once class
    	// initialization ends.
    	if (newsTypeMap == null) {
    		newsTypeMap = new HashMap();
    	}
    	return newsTypeMap;
    }
}
