package unnamed;

import org.w3c.dom.Element;

import com.veldefen.alert.object.OffsetType;

/**
 * One side of an alert condition part: a price or study series, a constant level, a band or a
 * function. It is copied, described, saved to XML and pointed at an instrument and a time scale.
 */
public interface Operand {

    Operand copy();

    void destroy();

    String getDescription();

    int getField();

    LabeledValue getInstrument();

    double getOffset();

    OffsetType getOffsetType();

    boolean isConstant();

    boolean isEditable();

    void save(Element element);

    void setInstrument(LabeledValue instrument);

    void setTimeScale(long timeScale);
}
