/*
 * Parses a language-tagged JSON listing of news types, each with its sources and their countries,
 * into immutable nested objects. Required keys ("l", "t", each type's "t" and "s", each source's
 * "s") throw JSONException when missing; optional names fall back to the code and counts to -1. A
 * type or source whose own parse fails is logged and skipped rather than failing the whole
 * listing.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SourcesByType {
	
	public static class TypeDetailsSource {
		
		public final String source;
		public final String sourceName;
		public final int newsCount;
		/**
		 * Empty, not null, when the "c" array is absent; unmodifiable either way.
		 */
		public final List<String> countries;
		
		public TypeDetailsSource(JSONObject object) throws JSONException {
			this.source = object.getString("s");
			this.sourceName = object.optString("sn", source);
			this.newsCount = object.optInt("cnt", -1);
			final JSONArray cnts = object.optJSONArray("c");
			if (cnts != null) {
				List<String> countries = new ArrayList<String>(cnts.length());
				for (int i = 0; i < cnts.length(); i++) {
					countries.add(cnts.getString(i));
				}
				this.countries = Collections.unmodifiableList(countries);
			} else {
				this.countries = Collections.emptyList();
			}
		}
		
		public List<String> getCountries() {
			return countries;
		}

		public String getSource() {
			return source;
		}

		public String getSourceName() {
			return sourceName;
		}

		@Override
		public String toString() {
			final StringBuffer sb = new StringBuffer("TypeDetailsSource{");
			sb.append("source='").append(source).append('\'');
			sb.append(", sourceName='").append(sourceName).append('\'');
			sb.append(", newsCount=").append(newsCount);
			sb.append(", countries=").append(countries);
			sb.append('}');
			return sb.toString();
		}
	}
	
	public static class TypeDetails {
		
		public final String type;
		public final String typeName;
		public final int count;
		public final List<TypeDetailsSource> sources;
		
		public TypeDetails(JSONObject object) throws JSONException {
			this.type = object.getString("t");
			this.typeName = object.optString("tn", type);
			this.count = object.optInt("cnt", -1);
			final JSONArray sources = object.getJSONArray("s");
			
			List<TypeDetailsSource> srcs = new ArrayList<TypeDetailsSource>();
			for (int i = 0; i < sources.length(); i++) {
				// getJSONObject sits outside the try, so an array element that is not an object
				// aborts the enclosing parse instead of being skipped.
				final JSONObject source = sources.getJSONObject(i);
				try {
					// A failing source is dropped, so sources can be shorter than the JSON array,
					// e.g. three entries with one missing "s" yield two.
					srcs.add(new TypeDetailsSource(source));
				} catch (JSONException e) {
					e.printStackTrace() ;
				}
			}
			this.sources = Collections.unmodifiableList(srcs);
		}

		public String getType() {
			return type;
		}

		public String getTypeName() {
			return typeName;
		}

		public List<TypeDetailsSource> getSources() {
			return sources;
		}

		@Override
		public String toString() {
			return "TypeDetails{" +
					"type='" + type + '\'' +
					", typeName='" + typeName + '\'' +
					", types=" + sources +
					'}';
		}
	}
	
	public final String language;
	public final List<TypeDetails> types;
	
	public SourcesByType(JSONObject object) throws JSONException {
		this.language = object.getString("l");

		final JSONArray types = object.getJSONArray("t");

		List<TypeDetails> typeDetails = new ArrayList<TypeDetails>();

		// Same skipping as for sources: a type missing "t" or "s" is left out and the rest are
		// kept.
		for (int i = 0; i < types.length(); i++) {
			final JSONObject type = types.getJSONObject(i);
			try {
				typeDetails.add(new TypeDetails(type));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		this.types = Collections.unmodifiableList(typeDetails);

	}
	
	/**
	 * Stores the given list as is, without the unmodifiable wrapper the JSON constructor applies.
	 */
	public SourcesByType(String language, List<TypeDetails> types) {
		this.language = language;
		this.types = types;
	}

	public String getLanguage() {
		return language;
	}

	public List<TypeDetails> getTypes() {
		return types;
	}

	@Override
	public String toString() {
		return "SourcesByType{" +
				"language='" + language + '\'' +
				", types=" + types +
				'}';
	}
}
