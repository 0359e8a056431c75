package es.melvono.lorlavan.mPOS.movil.model;

/**
 * A line of the shopping cart: a product and how many units of it.
 */
public class ProductCart {

    private Product product;
    private int units;

    public ProductCart(Product product, int units) {
        this.product = product;
        this.units = units;
    }

    public Product getProduct() {
        return product;
    }

    /**
     * The units, as the cart's product lines begin, e.g. "2 x".
     */
    @Override
    public String toString() {
        return units + " x";
    }
}
