package org.achartengine.finchart;

import java.io.Serializable;

/**
 * A saved chart, stored Base64-serialized in the preferences (see DefaultChartPreferences) and
 * handed to the chart loader.
 */
public class SerializableChartBundle implements Serializable
{
    private static final long serialVersionUID = 1L;
}
