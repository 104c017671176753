package billing;

/** A store product the app sells, by id. */
public class Product {
    public enum ProductType { ONE_TIME_PURCHASE, CONSUMABLE }

    private final ProductType type;
    private final String id;

    /**
     * Neither argument is checked; a null type or id is stored as given.
     */
    public Product(ProductType type, String id) {
        this.type = type;
        this.id = id;
    }
}
