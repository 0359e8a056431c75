package es.lorlavan.paysys.clientServicesSSM.Sync.DataSync;

import java.util.ArrayList;
import java.util.List;

/**
 * Objeto de transferencia de datos correspondiente a al respuesta a la 
 * operación de alta de ventas en el servidor al cliente.
 */
public class RespuestaAltaVentaDTO {
    
    // ATRIBUTOS
    public String fuc;
    
    /**
     * Primitive fields default to 0, so an unset id or code cannot be told apart from a real 0.
     */
    private int idVenta;
    private int respCode;
    private String respDesc;
    /**
     * Stays null until the first accepted sale is registered or a list is set, so callers must
     * handle null as well as empty.
     */
    private List<Ventas> operacionesVentas = null;
    
    // GETTERS

    /**
     * Recoge el identificador de venta asociado a la operación
     * 
     * @return Identificador de la venta 
     */
    public int getIdVenta () {
        return idVenta;
    }
    
    /**
     * Recoge las operaciones de ventas asociadas a la respuesta
     * 
     * @return Lista de ventas asociadas a la respuesta
     */
    public List<Ventas> getOperacionesVentas () {
        // Returns the live list, not a copy; changes by the caller show up in this response.
        return operacionesVentas;
    }
    
    /**
     * Recoge el código de respuesta asociado a la operación
     * 
     * @return Código de respuesta asociado a la operación
     */
    public int getRespCode () {
        return respCode;
    }
    
    /**
     * Recoge la descripción de la respuesta de la operación
     * 
     * @return Descripción de la respuesta de la operación
     */
    public String getRespDesc () {
        return respDesc;
    }
    
    // PUBLIC METHODS
    
    /**
     * Registra el paso por el proceso de una operación de alta
     * 
     * @param venta Objeto asociado a la operación
     */
    public void registrarOperacionVenta ( Ventas venta ) {
        
        // Null sales and sales with a negative id are dropped silently; id 0 is accepted.
        if (venta != null && venta.getIdVenta() >= 0) {
            
            // The list is created lazily on the first accepted sale, so a response with no sales
            // keeps null.
            if (this.operacionesVentas == null) {
                
                this.operacionesVentas = new ArrayList<>();
                
            }
            
            // Duplicates are not filtered; registering the same sale twice stores it twice.
            this.operacionesVentas.add(venta);
            
        }
        
    }
    
    // SETTERS

    public void setIdVenta(int idVenta) {
        this.idVenta = idVenta;
    }

    public void setOperacionesVentas(List<Ventas> operacionesVentas) {
        // Replaces the list outright, including with null; later registrations then append to the
        // list passed in here.
        this.operacionesVentas = operacionesVentas;
    }

    public void setRespCode(int respCode) {
        this.respCode = respCode;
    }

    public void setRespDesc(String respDesc) {
        this.respDesc = respDesc;
    }
    
}
