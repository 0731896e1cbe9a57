/*
 * Holds a response code and the string array read from field 4 of a map, or null when absent.
 */
package unnamed;

public class CodeValuesResponse {
    public int code;
    public String[] values;

    public CodeValuesResponse(int code, MapObject map) {
        this.code = code;
        this.values = map.getStringsOrDefault(4, null);
    }

    public int getCode() {
        return code;
    }

    public String[] getValues() {
        return values;
    }
}
