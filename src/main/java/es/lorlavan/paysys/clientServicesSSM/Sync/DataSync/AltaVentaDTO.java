/*
 * Holds one sale as plain mutable state: identifiers, double amounts, a location pair, a long
 * timestamp, two char codes and a list of DataProductoVenta lines. Callers fill it through
 * setters. Lines can be added one at a time with appendProductoVenta, which creates the list on
 * first use, or replaced all at once with setListaProductos. No field is checked or derived from
 * another, so the amounts are stored exactly as given.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync.DataSync;

import java.util.ArrayList;
import java.util.List;

public class AltaVentaDTO {
    private String fuc;
    private int terminal;
    private String order;
    private double importe_final;
    private double importe_sinIva;
    private int tipo;
    private int moneda;
    private double latitud;
    private double longitud;
    private double descuento;
    private double importe_inicial;
    private double importe_propina;
    /**
     * Stays null until the first accepted line is appended or a list is set, so readers of
     * getListaProductos must handle null as well as an empty list.
     */
    private List<DataProductoVenta> listaProductos;
    private long fechaVenta;
    private char estado;
    private char sistema_procesa;

    public void appendProductoVenta(DataProductoVenta pVenta) {
        // A null line, or one whose idProducto is zero or less, is dropped without notice. A
        // DataProductoVenta built from an empty or malformed string carries -1 and so is never
        // added. Duplicates are kept, so appending the same line twice counts it twice.
        if (pVenta != null && pVenta.getIdProducto() > 0) {
            // Creates the list lazily; if a list was already supplied through setListaProductos,
            // new lines go into that same list object.
            if (listaProductos == null)
                listaProductos = new ArrayList<DataProductoVenta>();
            listaProductos.add(pVenta);
        }
    }

    public double getDescuento() {
        return descuento;
    }

    public char getEstado() {
        return estado;
    }

    public long getFechaVenta() {
        return fechaVenta;
    }

    public String getFuc() {
        return fuc;
    }

    public double getImporte_final() {
        return importe_final;
    }

    public double getImporte_inicial() {
        return importe_inicial;
    }

    public double getImporte_propina() {
        return importe_propina;
    }

    public double getImporte_sinIva() {
        return importe_sinIva;
    }

    public double getLatitud() {
        return latitud;
    }

    public List<DataProductoVenta> getListaProductos() {
        return listaProductos;
    }

    public double getLongitud() {
        return longitud;
    }

    public int getMoneda() {
        return moneda;
    }

    public String getOrder() {
        return order;
    }

    public char getSistema_procesa() {
        return sistema_procesa;
    }

    public int getTerminal() {
        return terminal;
    }

    public int getTipo() {
        return tipo;
    }

    public void setDescuento(double descuento) {
        this.descuento = descuento;
    }

    public void setEstado(char estado) {
        this.estado = estado;
    }

    public void setFechaVenta(long fechaVenta) {
        this.fechaVenta = fechaVenta;
    }

    public void setFuc(String fuc) {
        this.fuc = fuc;
    }

    public void setImporte_final(double importe_final) {
        this.importe_final = importe_final;
    }

    public void setImporte_inicial(double importe_inicial) {
        this.importe_inicial = importe_inicial;
    }

    public void setImporte_propina(double importe_propina) {
        this.importe_propina = importe_propina;
    }

    public void setImporte_sinIva(double importe_sinIva) {
        this.importe_sinIva = importe_sinIva;
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    /**
     * Stores the caller's list reference as is, so later appends change that list and passing null
     * drops all lines.
     */
    public void setListaProductos(List<DataProductoVenta> listaProductos) {
        this.listaProductos = listaProductos;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }

    public void setMoneda(int moneda) {
        this.moneda = moneda;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setSistema_procesa(char sistema_procesa) {
        this.sistema_procesa = sistema_procesa;
    }

    public void setTerminal(int terminal) {
        this.terminal = terminal;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

}
