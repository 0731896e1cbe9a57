/*
 * Maps ISO code to Currency, starting empty or filled from a JSON array of currency objects.
 */
package com.almevia.swan.api.rest.data;

import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import unnamed.Currency;

public class CurrenciesHashMap extends HashMap<String, Currency> {


	public CurrenciesHashMap(){
	}

	@SuppressWarnings("unchecked")
	public CurrenciesHashMap(final JSONArray currencies){

		for(int index = 0; index < currencies.size(); index++) {
			final Currency currency = new Currency((JSONObject)currencies.get(index));
			// A repeated ISO code keeps only the later currency, since put replaces the earlier
			// entry.
			put(currency.getIsoCode(), currency);
		}
	}

}
