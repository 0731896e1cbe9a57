package unnamed;

/**
 * One in-app product as the store's SKU details describe it: its id, title, description, the
 * price text to show and the price in micros for sorting.
 */
public class ManagedProduct {

    public String productId;
    public String title;
    public String description;
    /** Formatted price with currency, as the store returns it. */
    public String price;
    /** Price in millionths of the currency unit; 0 when the store gave none. */
    public long priceAmountMicros;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /** The store's SKU is the product id. */
    public String getSku() {
        return productId;
    }

    public void setSku(String sku) {
        this.productId = sku;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    @Override
    public String toString() {
        return title + " (" + productId + ") " + price;
    }
}
