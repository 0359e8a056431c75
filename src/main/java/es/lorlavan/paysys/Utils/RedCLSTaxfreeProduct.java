package es.lorlavan.paysys.Utils;

/**
 * Clase que contiene los datos necesarios para la generación del XML para TaxFree.
 * 
 *
 */
public class RedCLSTaxfreeProduct {

    /**
     * cantidad <code>String</code>.
     */
    private String quantity;

    /**
     * descripcion <code>String</code>.
     */
    private String description;

    /**
     * tipoIva <code>String</code>.
     */
    private String vatType;

    /**
     * importe <code>String</code>.
     */
    private String amount;

    /**
     * Constructor.
     * 
     * @param description
     *            la descripcion
     * @param units
     *            las unidades
     * @param vatType
     *            el tipo de iva
     * @param amount
     *            el total
     */
    public RedCLSTaxfreeProduct(String description, String units, String vatType, String amount) {
        this.description = description;
        this.quantity = units;
        this.vatType = vatType;
        this.amount = amount;
    }

    public String getCantidad() {
        return this.quantity;
    }

    public String getDescripcion() {
        return this.description;
    }

    public String getImporte() {
        return this.amount;
    }

    public String getTipoIva() {
        return this.vatType;
    }
}
