package unnamed;

/**
 * A list entity whose displayed label comes from getText.
 */
public interface LabeledItem extends BaseEntity, ListItem {

   /**
    * Retrieve the item label
    */
   String getText();
}
