package billing;

import java.util.ArrayList;

/** The app's products. */
public class ProductList extends ArrayList<Product> {
}
