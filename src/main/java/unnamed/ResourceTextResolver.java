package unnamed;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.alert.AlertHelper;

import java.util.Iterator;
import java.util.Map;

public class ResourceTextResolver implements StringProvider {
	
	@Override
	public String getFormatted(String key, Object... args) {
		// Resource names cannot contain dots, so "order.buy" looks up string "order_buy".
		final String field = key.replaceAll("\\.", "_");
		
		final int rid = AbstractBaseApplication.resources.getIdentifier(field, "string", AbstractBaseApplication.appContext.getPackageName());
		// getIdentifier returns 0 when nothing matches, so unknown keys give "".
		if (rid != 0) {
			return AbstractBaseApplication.resources.getString(rid, args);
		}
		return "";
	}

	@Override
	public String getText(String key) {
		//Field names are stored as string resources named "f<id>"
		if (key.startsWith("swsfields")) {
			if (key.matches("swsfields.(\\d+)")) {
				// "swsfields.12" reads string "f12". Leading zeros drop ("007" gives "f7"), and
				// numbers outside short range throw NumberFormatException.
				final short fieldId = Short.parseShort(key.replaceAll("swsfields.(\\d+)", "$1")); 
				final String fieldName = "f" + fieldId;
				final int rid = AbstractBaseApplication.resources.getIdentifier(fieldName, "string", AbstractBaseApplication.appContext.getPackageName());
				if (rid != 0) {
					return AbstractBaseApplication.resources.getString(rid);
				}
			}
		} else {
			//Special handling for alert field entries
			//NOTE several names may map to the same field; the first match is returned
			if (key.matches("alert.field.(\\d+)")) {
				// Without a matching field code, lookup falls through to the "alert_field_N"
				// resource.
				final String fieldId = key.replaceAll("alert.field.(\\d+)", "$1");
				Map fieldNames = AlertHelper.buildFieldNameMap();
				Iterator it = fieldNames.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					String fieldName = (String)entry.getKey();
					Short value = (Short)entry.getValue();
					if (Short.parseShort(fieldId) == value.shortValue()) {
						return fieldName;
					}
				}
			}
		
			//Fall back to the string resource named after the key
			final String field = key.replaceAll("\\.", "_");
			
			final int rid = AbstractBaseApplication.resources.getIdentifier(field, "string", AbstractBaseApplication.appContext.getPackageName());
			if (rid != 0) {
				return AbstractBaseApplication.resources.getString(rid);
			}
		}
		
		// A key with no match resolves to "", never null.
		return "";
	}

}
