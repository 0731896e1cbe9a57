package unnamed;

/**
 * The box in which a chart keeps its current layout, data interest or session. get and set read
 * and replace the held object; peek takes it out, leaving the box empty, so that a caller that
 * closes what it took finds nothing stale there afterwards.
 */
public class ChartHolder extends ValueHolder {

    public ChartHolder(Object value) {
        super(value);
    }

    public Object get() {
        return getValue();
    }

    public void set(Object value) {
        setValue(value);
    }

    public Object peek() {
        Object held = getValue();
        setValue(null);
        return held;
    }
}
