package unnamed;

/**
 * Holds a name, a value and an optional display label.
 */
public class LabeledValue
{

    public String name = null;
    public String value = null;
    public Integer code;
    public String extra;
    public String label = null;
    public boolean flag;

    public LabeledValue(String name, String value, String label)
    {
        this(name, value, label, null);
    }

    /**
     * Creates an empty instance.
     */
    public LabeledValue()
    {
        this.name = null;
        this.value = null;
        this.label = null;
    }

    public LabeledValue(String name, String value, String label, String extra)
    {
        this.name = name;
        this.value = value;
        if(label != null
                && label.indexOf('|') > 0)
        {
            label = label.substring(0,label.indexOf('|'));
        }
        this.label = label;
        this.extra = extra;
    }

    /**
     * Return the label or, if there is none, the name.
     *
     * @return the label or name to show.
     */
    public String getDisplayName()
    {
        return label == null ? name : label;
    }

    /**
     * Sets the label string.
     *
     * @param label the new label string.
     */
    public void setLabel(String label)
    {
        this.label = label;
    }

    /** {@inheritDoc} */
    public int hashCode()
    {
        int retval = name.hashCode();
        if(value != null)
        {
            retval = retval + value.hashCode();
        }
        return retval;
    }

    /**
     * Equal when name and value are equal; the labels are compared too
     * if this object has a label.
     * {@inheritDoc}
     */
    public boolean equals(Object o)
    {
        if(this == o)
        {
            return true;
        }
        if(!(o instanceof LabeledValue))
        {
            return false;
        }

        LabeledValue that = (LabeledValue) o;

        if(label != null && !label.equals(that.label))
        {
            return false;
        }
        if(!name.equals(that.name))
        {
            return false;
        }
        if(value == null ? that.value != null : !value.equals(that.value))
        {
            return false;
        }
        return true;
    }

    public String toString()
    {
        return label + "|" + name + "|" + value;
    }

    @Override
    public Object clone()
    {
        LabeledValue retval = new LabeledValue();
        retval.name = this.name;
        retval.value = this.value;
        retval.label = this.label;
        retval.extra = this.extra;
        retval.code = this.code;
        retval.flag = this.flag;
        return retval;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    public Integer getCode()
    {
        return code;
    }

    public boolean isFlag()
    {
        return flag;
    }

    public void setFlag(boolean flag)
    {
        this.flag = flag;
    }
}
