package unnamed;

import java.util.Map;

/**
 * A study's settings as the study settings screens read and write them: typed values by code, custom values by
 * label, and the study property they belong to. StudySeriesManager keeps them per study.
 */
public abstract class StudySettingsBase {

    public abstract StudyProperty getStudy();

    public abstract Boolean getBoolean(String code);

    public abstract Integer getInt(String code);

    public abstract Double getDouble(String code);

    public abstract String getString(String code);

    public abstract Object getObject(String code);

    public abstract ValueEntry getCustomValue(String label);

    public abstract Map getCustomValues();

    public abstract void putBoolean(String code, boolean value);

    public abstract void putInt(String code, int value);

    public abstract void putDouble(String code, double value);
}
