/*
 * Provides four alert condition functions (min, max, slope, slopePercent), built once into a
 * static map shared by all instances. Each entry has the same two numeric parameters, index then
 * period. getAllFunctions returns them in a fixed order. Display names and descriptions come from
 * Android string resources named "alert_functions_" plus the function name, and findFunctionByName
 * matches a display name back to its entry.
 */
package unnamed;

import com.veldefen.alert.condition.function.ParameterType;
import com.veldefen.ui.AbstractBaseApplication;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FunctionRegistry implements NameResolver {
	public static Map functions;

	@Override
	public ConditionEntry findByName(String name) {
		if (functions == null)
			getAllFunctions();

		return (ConditionEntry) functions.get(name);
	}

	public List getAllFunctions() {
		final String fnMin = "min",
				fnMax = "max",
				fnSlope = "slope",
				fnPercSlope = "slopePercent";

		// A string array that contains function names to preserve order.
		final String[] functionNames = { fnMin, fnMax, fnSlope, fnPercSlope };

		if (functions == null) {
			functions = new HashMap();

			// One ordered set is shared by all four entries, so it keeps index before period for
			// each of them.
			final LinkedHashSet indexRangePair = new LinkedHashSet();
			indexRangePair.add(new NumericParameter("index", 0, 0, 1000));
			indexRangePair.add(new NumericParameter("period", 2, 2, 1000));

			for (final String functionName : functionNames) {
				functions.put(functionName,
						new ConditionEntry(functionName,
								indexRangePair,
								ParameterType.Number));
			}

		}

		final List list = new LinkedList();

		// Use the string array to extract the corresponding functions from the
		// map to be added to the list.
		for (final String functionName : functionNames) {
			list.add((ConditionEntry) functions.get(functionName));
		}

		return list;
	}

	public String getLocalizedName(String name) {
		final String key = "alert_functions_" + name;
		// getIdentifier returns 0 when no resource exists, and that case gives null.
		final int resID = AbstractBaseApplication.resources.getIdentifier(key,
				"string",
				AbstractBaseApplication.appContext.getPackageName());
		if (resID != 0)
			return AbstractBaseApplication.resources.getString(resID);
		else
			return null;
	}

	public ConditionEntry findFunctionByName(String localName) {
		// Compares against display names in fixed order, so an entry without a resource string
		// never matches.
		List allFunctions = getAllFunctions();
		for (int i = 0; i < allFunctions.size(); i++) {
			if (localName.equals(getLocalizedName(((ConditionEntry) allFunctions.get(i)).getName())))
				return (ConditionEntry) allFunctions.get(i);
		}
		return null;
	}

	public String getDescription(String name) {
		// Looks up the name plus "Description", for example "alert_functions_minDescription", and
		// returns null when that resource is absent.
		final int tmpIndex = AbstractBaseApplication.resources.getIdentifier("alert_functions_"
				+ name + "Description", "string",
				AbstractBaseApplication.appContext.getPackageName());
		if (tmpIndex != 0)
			return AbstractBaseApplication.resources.getString(tmpIndex);
		else
			return null;
	}

}
