/*
 * Keeps one shared cart as a lazily created static instance holding a transaction record, a refund
 * response, a captured signature and a product list. getInstance or initializeCart creates it, and
 * shoppingCartFinished drops it so the next getInstance starts with empty state.
 * generateProductInfo turns the products into text lines.
 */
package es.melvono.lorlavan.mPOS.movil.model;

import es.melvono.lorlavan.mPOS.movil.utils.AmountFormatUtil;
import es.lorlavan.paysys.Operative.Managers.RedCLSRefundResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSTransactionData;

import java.util.List;

public class ShoppingCart {

    /**
     * Null means no cart is open, and isShooppingCartFinished reports exactly this.
     */
    private static ShoppingCart instance;
    private List<ProductCart> productList = null;
    private RedCLSTransactionData redCLSTransactionData = null;
    private RedCLSRefundResponse redCLSRefundResponse = null;
    private byte[] signature = null;
    private AmountFormatUtil amountFormatUtil = new AmountFormatUtil();

    private ShoppingCart(){
    }

    /**
     * Creates the cart on the first call, or on the first call after shoppingCartFinished; later
     * calls return the same object.
     */
    public static ShoppingCart getInstance(){
        if ( instance == null ){
            instance = new ShoppingCart();
        }
        return instance;
    }

    public static void initializeCart(){
        instance = getInstance();
    }

    public static boolean isShooppingCartFinished(){
        return instance == null;
    }

    /**
     * Every piece of cart data lives on the instance, so dropping it discards the signature,
     * transaction and refund data together.
     */
    public static void shoppingCartFinished(){
        instance = null;
    }

    public byte[] getSignature() {
        return signature;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public RedCLSTransactionData getRedCLSTransactionData() {
        return redCLSTransactionData;
    }

    public void setRedCLSTransactionData(RedCLSTransactionData transactionData) {
        this.redCLSTransactionData = transactionData;
    }

    public void setRedCLSRefundResponse(RedCLSRefundResponse redCLSRefundResponse) {
        this.redCLSRefundResponse = redCLSRefundResponse;
    }

    public RedCLSRefundResponse getRedCLSRefundResponse(){
        return redCLSRefundResponse;
    }

    /**
     * Builds one line per product: the cart item's own text, a space, the product name, a dotted
     * gap with a tab, then the formatted price. It uses the discount price unless that is 0, so
     * discount 0 with price 500 prints the formatted 500. Returns an empty string when the list is
     * null.
     */
    public String generateProductInfo(){
        StringBuilder productInfoStringBuilder = new StringBuilder();
        if(productList==null) return productInfoStringBuilder.toString();
        for(int i=0; i<productList.size(); i++) {
            productInfoStringBuilder.append(productList.get(i)).append(" ").append
                    (productList.get(i).getProduct().getName()).append(".....   \t")
                    .append(amountFormatUtil.getAmountAsString((productList.get(i).getProduct()
                            .getDiscountPrice() == 0) ? productList.get(i).getProduct().getPrice() :
                            productList.get(i).getProduct().getDiscountPrice()));
            productInfoStringBuilder.append("\n");
        }
        return productInfoStringBuilder.toString();
    }
}
