/*
 * Holds an operand and a string value with plain getters and setters, and prints both in toString.
 */
package unnamed;

public class OperatorDto {
	public OperandDto operand;
	public String value;

	public OperandDto getOperand() {
		return operand;
	}

	public String getValue() {
		return value;
	}

	public void setOperand(OperandDto operands) {
		this.operand = operands;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "OperatorDTO [value=" + value + ", operand=" + operand + "]";
	}

}
