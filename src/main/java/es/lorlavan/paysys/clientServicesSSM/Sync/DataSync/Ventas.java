package es.lorlavan.paysys.clientServicesSSM.Sync.DataSync;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

/**
 * Objeto de transferencia de datos correspondiente al envío de información de una
 * venta desde un servidor.
 */
public class Ventas {
    
    // ATRIBUTOS DAO
    public int daoid;
    
    // ATRIBUTOS
    public Date dateFechaVenta;
    /**
     * Public fields sit outside the accessors, and the parameterized constructor leaves them
     * unset.
     */
    public int flagLogica;
    /**
     * This string field is separate from the productos list; nothing here keeps the two in step.
     */
    public String serialProductosventa;
        
    /**
     * Registration methods on the response objects skip sales whose id is negative.
     */
    private int idVenta;
    private String fuc;
    private int part;
    private int terminal;
    private String order;
    private int tipo;
    /**
     * Separate from the public dateFechaVenta; the constructor and the setter fill only this one.
     */
    private Timestamp fechaVenta;
    private String estado;
    private String sistema_procesa;
    private int moneda;
    /**
     * Amounts are doubles, so sums and comparisons can show rounding errors.
     */
    private double importe_inicial;
    private double importe_sinIva;
    private double descuento;
    private double importe_propina;
    /**
     * The final amount is stored, not computed; nothing here ties it to the initial amount, the
     * discount or the tip.
     */
    private double importe_final;
    private String ipOperacion;
    private double latitud;
    private double longitud;
    /**
     * Not set by the parameterized constructor, so it stays null until setProductos is called.
     */
    private List<DataProductoVenta> productos;
    
    /**
     * Constructor vacío de objeto de venta
     */
    public Ventas() {
        
    }

    /**
     * Constructor parametrizado de objeto de venta
     * @param idVenta Identificador de ventas
     * @param fuc Código FUC asociado a la venta
     * @param part Código de parte relacionado con la venta
     * @param terminal Código de terminal relacionado con la venta
     * @param order Código de orden de compra relacionado con la venta
     * @param tipo Tipo de operación asociado a la venta
     * @param fechaVenta Fecha de realización de la venta
     * @param estado Estado actual de la operación
     * @param sistema_procesa Sistema asociado al procesamiento de la operación
     * @param moneda Moneda utilizada en la operación
     * @param importe_inicial Importe inicial de la operación
     * @param importe_sinIva Importe sin impuestos aplicables
     * @param descuento Descuento sobre la venta
     * @param importe_propina Propina asignada a la operación
     * @param importe_final Importe final de la operación
     * @param ipOperacion Dirección IP de la operación
     * @param latitud Localización de latitud de la operación
     * @param longitud Localización de longitud de la operación
     */
    public Ventas(int idVenta, String fuc, int part, int terminal, String order, int tipo, 
            Timestamp fechaVenta, String estado, String sistema_procesa, 
            int moneda, double importe_inicial, double importe_sinIva, double descuento, 
            double importe_propina, double importe_final, String ipOperacion, 
            double latitud, double longitud) {
        
        this.idVenta = idVenta;
        this.fuc = fuc;
        this.part = part;
        this.terminal = terminal;
        this.order = order;
        this.tipo = tipo;
        this.fechaVenta = fechaVenta;
        this.estado = estado;
        this.sistema_procesa = sistema_procesa;
        this.moneda = moneda;
        this.importe_inicial = importe_inicial;
        this.importe_sinIva = importe_sinIva;
        this.descuento = descuento;
        this.importe_propina = importe_propina;
        this.importe_final = importe_final;
        this.ipOperacion = ipOperacion;
        this.latitud = latitud;
        // The public fields and productos are left at their defaults: 0 or null.
        this.longitud = longitud;
        
    }
    
    // ACCESORES

    /**
     * Recoge el descuento sobre la venta
     * 
     * @return Descuento sobre la venta
     */
    public double getDescuento() {
        
        return this.descuento;
        
    }

    /**
     * Recoge el estado actual de la operación
     * 
     * @return Estado actual de la operación
     */
    public String getEstado() {
        
        return this.estado;
        
    }

    /**
     * Recoge la fecha de realización de la operación
     * 
     * @return Fecha de realización de la operación
     */
    public Timestamp getFechaVenta() {
        
        // Returns the stored Timestamp itself, so changes made through it alter this sale.
        return this.fechaVenta;
        
    }

    /**
     * Recoge el código FUC asociado a la venta
     * 
     * @return Código FUC asociado a la venta
     */
    public String getFuc() {
        
        return this.fuc;
        
    }

    /**
     * Recoge el identificador de ventas
     * 
     * @return Identificador de venta
     */
    public int getIdVenta() {
        
        return this.idVenta;
        
    }

    /**
     * Recoge el importe final de la operación
     * 
     * @return Importe final de la operación
     */
    public double getImporte_final() {
        
        // Returned as stored; no total is recomputed from the other amounts.
        return this.importe_final;
        
    }

    /**
     * Recoge el importe inicial de la operación
     * 
     * @return Importe inicial de la operación
     */
    public double getImporte_inicial() {
        
        return this.importe_inicial;
        
    }

    /**
     * Recoge el importe asignado como propina
     * 
     * @return Importe asignado como propina
     */
    public double getImporte_propina() {
        
        return this.importe_propina;
        
    }

    /**
     * Recoge el importe sin impuestos aplicables
     * 
     * @return Importe sin impuestos aplicables
     */
    public double getImporte_sinIva() {
        
        return this.importe_sinIva;
        
    }

    /**
     * Recoge la dirección IP asociada a la operación
     * 
     * @return Dirección IP asociada a la operación
     */
    public String getIpOperacion() {
        
        return this.ipOperacion;
        
    }

    /**
     * Recoge la localización de latitud de la operación
     * 
     * @return Localización de latitud de la operación
     */
    public double getLatitud() {
        
        return this.latitud;
        
    }

    /**
     * Recoge la localización de longitud de la operación
     * 
     * @return Localización de longitud de la operación
     */
    public double getLongitud() {
        
        return this.longitud;
        
    }

    /**
     * Recoge la moneda utilizada en la operación
     * 
     * @return Moneda utilizada en la operación
     */
    public int getMoneda() {
        
        return this.moneda;
        
    }

    /**
     * Recoge el código de orden de compra relacionado con la venta
     * 
     * @return Código de orden de compra relacionado con la venta
     */
    public String getOrder() {
        
        return this.order;
        
    }

    /**
     * Recoge el código de parte relacionado con la venta
     * 
     * @return Código de parte relacionado con la venta
     */
    public int getPart() {
        
        return this.part;
        
    }

    /**
     * Recoge el listado de productos relacionados con la venta
     * 
     * @return Listado de productos relacionados con la venta
     */
    public List<DataProductoVenta> getProductos() {
        
        // May be null when no list was set; returns the live list.
        return this.productos;
        
    }

    /**
     * Recoge el sistema asociado al procesamiento de la operación
     * 
     * @return Sistema asociado al procesamiento de la operación
     */
    public String getSistema_procesa() {
        
        return this.sistema_procesa;
        
    }

    /**
     * Recoge el código de terminal relacionado con la venta
     * 
     * @return Código de terminal relacionado con la venta
     */
    public int getTerminal() {
        
        return this.terminal;
        
    }

    /**
     * Recoge el tipo de operación asociado a la venta
     * 
     * @return Tipo de operación asociado a la venta
     */
    public int getTipo() {
        
        return this.tipo;
        
    }

    
    // MUTADORES
    
    /**
     * Establecer el valor del descuento de la venta
     * 
     * @param descuento Valor del descuento de la venta
     */
    public void setDescuento(double descuento) {
        
        this.descuento = descuento;
        
    }

    /**
     * Establecer el estado actual de la operación de venta
     * 
     * @param estado Estado actual de la operación de venta
     */
    public void setEstado(String estado) {
        
        this.estado = estado;
        
    }

    /**
     * Establecer la fecha de la operación de ventas
     * 
     * @param fechaVenta Fecha de la operación de ventas
     */
    public void setFechaVenta(Timestamp fechaVenta) {
        
        // Stores the reference, so a later change to the caller's Timestamp shows up here.
        this.fechaVenta = fechaVenta;
        
    }

    /**
     * Establecer un nuevo código FUC de la operación
     * 
     * @param fuc Nuevo código FUC de la operación
     */
    public void setFuc(String fuc) {
        
        this.fuc = fuc;
        
    }

    /**
     * Establecer nuevo identificador para la operación
     * 
     * @param idVenta Nuevo identificador para la operación
     */
    public void setIdVenta(int idVenta) {
        
        this.idVenta = idVenta;
        
    }

    /**
     * Establecer finalmente el importe de la operación
     * 
     * @param importe_final Nuevo importe de la operación
     */
    public void setImporte_final(double importe_final) {
        
        // Not checked against the other amounts; keeping them consistent is up to the caller.
        this.importe_final = importe_final;
        
    }

    /**
     * Establecer el importe inicial de la operación
     * 
     * @param importe_inicial Nuevo importe inicial de la operación
     */
    public void setImporte_inicial(double importe_inicial) {
        
        this.importe_inicial = importe_inicial;
        
    }

    /**
     * Establecer una nueva propina asignada a la operación
     * 
     * @param importe_propina Nuevo importe asignado como propina en la operación
     */
    public void setImporte_propina(double importe_propina) {
        
        this.importe_propina = importe_propina;
        
    }

    /**
     * Establecer nuevo importe sin impuestos para la operación
     * 
     * @param importe_sinIva Nuevo importe sin impuestos para la operación
     */
    public void setImporte_sinIva(double importe_sinIva) {
        
        this.importe_sinIva = importe_sinIva;
        
    }

    /**
     * Establecer la nueva dirección IP de la operación
     * 
     * @param ipOperacion Nueva dirección IP de la operación
     */
    public void setIpOperacion(String ipOperacion) {
        
        this.ipOperacion = ipOperacion;
        
    }

    /**
     * Establecer nueva localicación de latitud de la operación
     * 
     * @param latitud Nueva localicación de latitud de la operación
     */
    public void setLatitud(double latitud) {
        
        this.latitud = latitud;
        
    }

    /**
     * Establecer nueva localización de longitud de la operación
     * 
     * @param longitud Nueva localización de longitud de la operación
     */
    public void setLongitud(double longitud) {
        
        this.longitud = longitud;
        
    }

    /**
     * Establecer nueva moneda para la operación
     * 
     * @param moneda Nueva moneda paqra la operación
     */
    public void setMoneda(int moneda) {
        
        this.moneda = moneda;
        
    }

    /**
     * Establecer un nuevo código de orden de compra a la operación
     * 
     * @param order Nuevo código de orden de compra a la operación
     */
    public void setOrder(String order) {
        
        this.order = order;
        
    }

    /**
     * Establecer nuevo código de parte a la operación
     * 
     * @param part Nuevo código de parte a la operación
     */
    public void setPart(int part) {
        
        this.part = part;
        
    }

    /**
     * Establecer un nuevo listado de productos a la operación
     * 
     * @param productos Nuevo listado de productos a relacionar a la operación
     */
    public void setProductos(List<DataProductoVenta> productos) {
        
        // Stores the caller's list reference, null included.
        this.productos = productos;
        
    }

    /**
     * Establecer nuevo sistema asociado al procesamiento de la operación
     * 
     * @param sistema_procesa Nuevo sistema a relacionar con el procesamiento de la operación
     */
    public void setSistema_procesa(String sistema_procesa) {
        
        this.sistema_procesa = sistema_procesa;
        
    }

    /**
     * Establecer un nuevo código de terminal a la operación
     * 
     * @param terminal Nuevo código de terminal a la operación
     */
    public void setTerminal(int terminal) {
        
        this.terminal = terminal;
        
    }

    /**
     * Establecer un nuevo tipo de operación de la operación
     * 
     * @param tipo Nuevo tipo de operación de la operación
     */
    public void setTipo(int tipo) {
        
        this.tipo = tipo;
        
    }
    
}
