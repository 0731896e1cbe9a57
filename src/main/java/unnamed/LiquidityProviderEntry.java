package unnamed;

/**
 * A liquidity provider as the CFH server lists it (LiquidityProviderEntrySerializer): id, name, short name (value)
 * and the bytes of its small icon (data).
 */
public class LiquidityProviderEntry {
    private int id;
    private String name;
    private String value;
    private byte[] data;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
