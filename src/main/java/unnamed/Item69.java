/*
 * Plain holder of one entry's name, quantity, price and note, set and read through its accessors
 * with no checks; strings left unset stay null and numbers left unset stay 0.
 */
package unnamed;

/**
 * An entry of an Item70 (Item69Codec): name, quantity, price and note.
 */
public class Item69 {
    private String name;
    private int quantity;
    private int price;
    private String note;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
