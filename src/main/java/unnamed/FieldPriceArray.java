/*
 * Wraps a FieldPrice array by passing it unchanged to the ItemIndex constructor.
 */
package unnamed;

import com.almevia.swan.api.soldanor.fields.FieldPrice;

public class FieldPriceArray extends ItemIndex
{
    public FieldPriceArray(FieldPrice[] dataFields)
    {
        super(dataFields);
    }
}
