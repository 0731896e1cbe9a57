package unnamed;

import com.veldefen.alert.condition.function.ParameterType;

import java.util.LinkedHashSet;

/**
 * A function that an alert condition can apply (min, max, slope...): its name, which is also its key for the
 * localized names, its parameters in order, and the type of value it gives.
 */
public class ConditionEntry {
    public final String name;
    public final LinkedHashSet parameters;
    public final ParameterType type;

    public ConditionEntry(String name, LinkedHashSet parameters, ParameterType type) {
        this.name = name;
        this.parameters = parameters;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return name;
    }

    public LinkedHashSet getParameters() {
        return parameters;
    }

    public ParameterType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "ConditionEntry{name='" + name + "', parameters=" + parameters + ", type=" + type + "}";
    }
}
