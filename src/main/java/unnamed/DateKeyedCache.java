package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DateKeyedCache
{
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public Map cache = new HashMap();

    /**
     * Add a value and associated date to a named series.
     *
     * @param name  the name of the series.
     * @param date  the date for the value.
     * @param value the value to store.
     */
    public void putValue(String name, Date date, Double value)
    {
        if(value != null && name != null && date != null)
        {
            cache.put(new StringBuilder(name).append("_").append(dateFormat.format(date)).toString(), value);
        }
    }

    /**
     * Get a value associated with a particular series and date.
     *
     * @param name the name of the series.
     * @param date the date the value is associated to.
     * @return the value, if present, null otherwise.
     */
    public Double getValue(String name, Date date)
    {
        return (Double) cache.get(name + "_" + dateFormat.format(date));
    }
}
