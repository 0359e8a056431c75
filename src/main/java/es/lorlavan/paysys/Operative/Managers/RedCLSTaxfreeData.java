/*
 * Holds the input of a tax-free request: a product list plus merchant, terminal,
 * cardholder-country and RTS identifiers, amount and currency, all as strings stored without
 * checks. RedCLSTaxfreeManager.peticionTaxfree receives an instance and passes it to
 * RedCLSiTPVPCGeneration.MSG_TAXFREE to build the request text. toString renders every field, with
 * the products one per line.
 */
package es.lorlavan.paysys.Operative.Managers;

import es.lorlavan.paysys.Utils.RedCLSTaxfreeProduct;

import java.util.List;

/**
 * <p/>
 * Taxfree generic data class
 *
 */
public class RedCLSTaxfreeData {



    /****************************************************************************************
     *
     * ATTRIBUTES
     *
     ****************************************************************************************/

    //Operative data
    private List<RedCLSTaxfreeProduct> products;
    /**
     * paisTitular and identificadorRTS are the two fields the short constructor sets to empty
     * strings rather than null.
     */
    private String paisTitular;
    private String identificadorRTS;
    private String comercio;
    private String terminal;
    /**
     * The amount is kept as text exactly as given; nothing here parses it, scales it or checks it
     * against the currency.
     */
    private String importe;
    private String moneda;



    /****************************************************************************************
     *
     * CONSTRUCTORS
     *
     ****************************************************************************************/

    public RedCLSTaxfreeData(List<RedCLSTaxfreeProduct> products, String comercio, String terminal, String importe, String moneda) {
        // Delegates to the full constructor with empty strings for paisTitular and
        // identificadorRTS, so their getters return "" rather than null.
        this(products, "", "", comercio, terminal, importe, moneda);
    }

    public RedCLSTaxfreeData(List<RedCLSTaxfreeProduct> products, String paisTitular, String identificadorRTS, String comercio, String terminal, String importe, String moneda) {
        // The list reference is kept as passed, so later changes to the caller's list are seen
        // here and in productsText.
        this.products = products;
        this.paisTitular = paisTitular;
        this.identificadorRTS = identificadorRTS;
        this.comercio = comercio;
        this.terminal = terminal;
        this.importe = importe;
        this.moneda = moneda;
    }

    /**
     * This method return one string with all data about all products
     */
    private String productsText() {
        // Builds the text by appending each product's toString followed by a newline. With
        // products A and B the result is "A\nB\n", and an empty list gives "".
        String res = "";
        for (RedCLSTaxfreeProduct p : products) {
            res += (p.toString() + "\n");
        }
        return res;
    }



    /****************************************************************************************
     *
     * GETTERS AND SETTERS
     *
     ****************************************************************************************/

    /********************
     *Operative data
     *******************/
    public String getComercio() {
        return comercio;
    }

    public String getIdentificadorRTS() {
        return identificadorRTS;
    }

    public String getImporte() {
        return importe;
    }

    public String getMoneda() {
        return moneda;
    }

    public String getPaisTitular() {
        return paisTitular;
    }

    public List<RedCLSTaxfreeProduct> getProducts() {
        // Returns the stored list itself, so changes made through it show up in this object.
        return products;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setComercio(String comercio) {
        this.comercio = comercio;
    }

    public void setIdentificadorRTS(String identificadorRTS) {
        this.identificadorRTS = identificadorRTS;
    }

    public void setImporte(String importe) {
        this.importe = importe;
    }

    public void setMoneda(String moneda) {
        this.moneda = moneda;
    }

    public void setPaisTitular(String paisTitular) {
        this.paisTitular = paisTitular;
    }

    public void setProducts(List<RedCLSTaxfreeProduct> products) {
        this.products = products;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }


    @Override
    public String toString() {
        // The products part comes from productsText, so each product sits on its own line and the
        // remaining fields follow the last newline.
        return "RedCLSTaxfreeData{" +
                "products=" + productsText() +
                ", paisTitular='" + paisTitular + '\'' +
                ", identificadorRTS='" + identificadorRTS + '\'' +
                ", comercio='" + comercio + '\'' +
                ", terminal='" + terminal + '\'' +
                ", importe='" + importe + '\'' +
                ", moneda='" + moneda + '\'' +
                '}';
    }
}
