package unnamed;

import java.util.Map;
import java.util.NoSuchElementException;

public abstract class MapExtensionsKt
{
	/**
	 * Like get, but throws NoSuchElementException for a missing key. A present key may still map
	 * to null.
	 */
	public static final Object getOrThrow(Map map, Object key)
	{
		Object value;
		NullChecks.checkParameterNotNull(map, "<this>");
		if (map instanceof DefaultValueMap)
		{
			value = ((DefaultValueMap) map).getValueOrDefault(key);
		}
		else
		{
			value = map.get(key);
			// a null value is only valid for a key that is present
			if (value == null)
			{
				if (!map.containsKey(key))
				{
					throw new NoSuchElementException("Key " + key + " is missing in the map.");
				}
			}
		}
		return value;
	}
}
