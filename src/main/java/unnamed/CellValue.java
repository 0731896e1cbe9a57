/*
 * Mutable holder for one cell's row and column position, a numeric amount and a text label. Fields
 * are public and have plain getters and setters with no validation, so unset values stay 0, 0.0
 * and null.
 */
package unnamed;

public class CellValue {

    public int rowIndex;
    public int columnIndex;
    public double amount;
    public String label;

    public int getColumnIndex() {
        return columnIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public double getAmount() {
        return amount;
    }

    public String getLabel() {
        return label;
    }

    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
