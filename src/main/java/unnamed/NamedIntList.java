/*
 * A list of ints that can carry a name. add boxes each value into an Integer, and getValues
 * returns the live list itself. The name stays null with the no-argument constructor.
 */
package unnamed;

import java.util.ArrayList;

public class NamedIntList {
    public ArrayList values;

    public String name;

    public NamedIntList() {
        this.values = new ArrayList();
    }

    public NamedIntList(String name) {
        this.name = name;
        this.values = new ArrayList();
    }

    public void add(int i) {
        values.add(i);
    }

    public ArrayList getValues() {
        return values;
    }

    public String getName() {
        return name;
    }

}
