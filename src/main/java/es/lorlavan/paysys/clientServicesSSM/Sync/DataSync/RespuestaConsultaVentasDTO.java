package es.lorlavan.paysys.clientServicesSSM.Sync.DataSync;

import java.util.ArrayList;
import java.util.List;

/**
 * Objeto de transferencia de datos correspondiente a la respuesta de una
 * operación de consulta de ventas a un servidor.
 */
public class RespuestaConsultaVentasDTO {
    
    // ATRIBUTOS
    public String fuc;
    
    /**
     * These are page counters from the server; nothing here checks that numElem matches the size
     * of ventas.
     */
    private int numElem;
    /**
     * Whether pages count from 0 or 1 is not fixed here; it is whatever the server sends.
     */
    private int paginaActual;
    private int respCode;
    private String respDesc;
    /**
     * No check keeps paginaActual within totalPaginas; an unset object reports page 0 of 0.
     */
    private int totalPaginas;
    /**
     * Null until the first accepted sale or an explicit set, so an empty page can read as null.
     */
    private List<Ventas> ventas;

    
    /**
     * Agregar venta a la respuesta del servidor
     * 
     * @param venta Venta devuelta por el servidor
     */
    public void appendVenta(Ventas venta) {
        
        // Sales that are null or have a negative id are dropped; id 0 passes.
        if (venta != null && venta.getIdVenta() >= 0) {

            if (this.ventas == null) {

                // Created on the first accepted sale only, so getVentas() may return null.
                this.ventas = new ArrayList<>();

            }

            // Appended in arrival order with no duplicate check.
            this.ventas.add(venta);

        }
        
    }
    
    // GETTERS

    /**
     * Recoge el número de elementos totales devueltos por la operación en el 
     * servidor
     * 
     * @return Número de elementos totales devueltos por la operación
     */
    public int getNumElem() {
        
        // Total across all pages as sent by the server, not the number of sales held here.
        return this.numElem;
        
    }

    /**
     * Recoge la página actual correspondiente a la operación de consulta de 
     * ventas realizada al servidor
     * 
     * @return Página actual de la operación
     */
    public int getPaginaActual() {
        
        return this.paginaActual;
        
    }

    /**
     * Recoge el código de respuesta asociado a la operación realizada en el 
     * servidor
     * 
     * @return Código de respuesta asociado a la operación
     */
    public int getRespCode() {
        
        return this.respCode;
        
    }

    /**
     * Recoger la descripción de respuesta asociada a la operación realizada en el
     * servidor
     * 
     * @return Descripción de respuesta de la operación en el servidor
     */
    public String getRespDesc() {
        
        return this.respDesc;
        
    }

    /**
     * Recoge el total de páginas que contiene la operación
     * 
     * @return Total de páginas de la operación
     */
    public int getTotalPaginas() {
        
        return this.totalPaginas;
        
    }

    /**
     * Recoge el listado de ventas devuelto por la operación al servidor
     * 
     * @return Listado de ventas asociadas al listado devuelto por la operación del 
     * servidor
     */
    public List<Ventas> getVentas() {
        
        // Returns the live list; caller changes affect this response.
        return this.ventas;
        
    }
    
    // SETTERS

    /**
     * Establece el número de elementos totales devueltos por la operación
     * 
     * @param numElem Número de elementos totales devueltos por la operación
     */
    public void setNumElem(int numElem) {
        
        this.numElem = numElem;
        
    }

    /**
     * Establece la página actual correspondiente a la operación
     * 
     * @param paginaActual Página actual correspondiente a la operación
     */
    public void setPaginaActual(int paginaActual) {
        
        this.paginaActual = paginaActual;
        
    }

    /**
     * Establece el código de respuesta correspondiente a la operación
     * 
     * @param respCode Código de respuesta correspondiente a la operación
     */
    public void setRespCode(int respCode) {
        
        this.respCode = respCode;
        
    }

    /**
     * Establece la descripción de respuesta correspondiente a la operación
     * 
     * @param respDesc Descripción de respuesta correspondiente a la operación
     */
    public void setRespDesc(String respDesc) {
        
        this.respDesc = respDesc;
        
    }

    /**
     * Establece el total de páginas correspondientes a la operación
     * 
     * @param totalPaginas Total de páginas correspondientes a la operación
     */
    public void setTotalPaginas(int totalPaginas) {
        
        this.totalPaginas = totalPaginas;
        
    }

    /**
     * Establece el listado de ventas correspondiente a la operación del servidor
     * 
     * @param ventas Listado de ventas devuelto por la operación del servidor
     */
    public void setVentas(List<Ventas> ventas) {
        
        // Replaces the list reference, null included.
        this.ventas = ventas;
        
    }
    
}
