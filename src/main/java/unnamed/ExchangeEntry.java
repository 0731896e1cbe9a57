/*
 * Immutable pair of two strings, exposed both as public final fields and through getters.
 */
package unnamed;

public class ExchangeEntry {

    public final String first;
    public final String second;

    public ExchangeEntry(String first, String second){
        this.first = first;
        this.second = second;

    }


    public String getSecond() {
        return second;
    }


    public String getFirst() {
        return first;
    }


}
