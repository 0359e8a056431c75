package es.melvono.lorlavan.mPOS.movil.model;

/**
 * A catalogue product. Prices are in cents; a discount price of 0 means no discount.
 */
public class Product {

    private String name;
    private int price;
    private int discountPrice;

    public Product(String name, int price, int discountPrice) {
        this.name = name;
        this.price = price;
        this.discountPrice = discountPrice;
    }

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }

    public int getDiscountPrice() {
        return discountPrice;
    }
}
