package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Alert defaults of one output series of a study (a series element of the alert defaults): the
 * output code and the operators offered for it, each with its default right operand.
 */
public class SeriesConfig {

    public String code;
    public List<OperatorDto> operators = new ArrayList<>();

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<OperatorDto> getOperators() {
        return this.operators;
    }

    public void addOperator(OperatorDto operator) {
        this.operators.add(operator);
    }

    @Override
    public String toString() {
        return "SeriesConfig [code=" + code + ", operators=" + operators + "]";
    }
}
