package es.lorlavan.paysys.clientServicesSSM.Sync.DataSync;

import java.util.ArrayList;
import java.util.List;

/**
 * Objeto de transferencia de datos correspondiente a la respuesta de una operación de 
 * gestión de productos en el servidor.
 */
public class RespuestaGestionProductosDTO {
    
    // ATRIBUTOS
    public String fuc;
    
    /**
     * The main product of the operation, separate from operacionesProductos.
     */
    private DataProducto producto;
    private int respCode;
    private String respDesc;
    /**
     * Null until the first accepted product is registered or a list is set.
     */
    private List<DataProducto> operacionesProductos = null;
    
    
    // GETTERS
        
    /**
     * Recoge el listado de operaciones de productos ejecutadas de forma
     * principal en en el servidor
     * 
     * @return Listado de operaciones efectuadas en el servidor
     */
    public List<DataProducto> getOperacionesProductos () {
        
        // Returns the internal list, which may be null.
        return operacionesProductos;
        
    }
    
    /**
     * Recoge el producto asociado al objeto de la operación ejecutada en el 
     * servidor.
     * 
     * @return Objeto de producto que ha ejecutado la operación en el servidor
     */
    public DataProducto getProducto () {
        
        return this.producto;
        
    }
    
    /**
     * Recoge el código de respuesta de la operación ejecutada en el servidor
     * 
     * @return Código de respuesta de la operación
     */
    public int getRespCode () {
        
        return this.respCode;
        
    }
    
    /**
     * Recoge la descripción de respuesta de la operación.
     * 
     * @return Descripción de la respuesta
     */
    public String getRespDesc () {
        
        return this.respDesc;
        
    }
    
     // PUBLIC METHODS
    
    /**
     * Registra el paso por el proceso de una operación de producto 
     * 
     * @param producto Objeto asociado a la operación
     */
    public void registrarOperacionProducto ( DataProducto producto ) {
        
        // The boxed id is unboxed with intValue(); negative ids are skipped and 0 is accepted.
        if (producto != null && producto.getIdProducto().intValue() >= 0) {
            
            if (this.operacionesProductos == null) {
                
                // Lazy creation keeps a response with no registered products at null.
                this.operacionesProductos = new ArrayList<>();
                
            }
            
            // Order of registration is kept; duplicates are not removed.
            this.operacionesProductos.add(producto);
            
        }
        
    }
    
    // SETTERS

    public void setOperacionesProductos(List<DataProducto> operacionesProductos) {
        // Replaces the reference, null included; later registrations append to this list.
        this.operacionesProductos = operacionesProductos;
    }
    
    /**
     * Establece el nuevo producto correspondiente a la respuesta que se está 
     * tratando.
     * 
     * @param producto Nuevo producto correspondiente a la respuesta que se está tratando
     */
    public void setProducto ( DataProducto producto ) {
        
        // Setting the main product does not register it in operacionesProductos.
        this.producto = producto;
        
    }
    
    /**
     * Establece el código de respuesta de la operación ejecutada sobre el servidor.
     * 
     * @param respCode Código de respuesta de la operación ejecutada sobre el servidor.
     */
    public void setRespCode ( int respCode ) {
        
        this.respCode = respCode;
        
    }
    
    /**
     * Establecer nueva descripción de respueta de la operación ejecutada sobre 
     * el servidor.
     * 
     * @param respDesc Nueva descripción de respueta de la operación ejecutada sobre 
     * el servidor.
     */
    public void setRespDesc ( String respDesc ) {
        
        this.respDesc = respDesc;
        
    }
    
}
