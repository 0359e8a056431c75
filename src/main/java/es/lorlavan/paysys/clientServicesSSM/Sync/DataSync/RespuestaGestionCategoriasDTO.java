package es.lorlavan.paysys.clientServicesSSM.Sync.DataSync;

import java.util.ArrayList;
import java.util.List;

/**
 * Objeto de transferencia de datos correspondiente a la respuesta de una operación de
 * gestión de categorías al servidor.
 */
public class RespuestaGestionCategoriasDTO {
    
    // ATRIBUTOS
    public String fuc;
    
    /**
     * The single main category of the operation, kept apart from the list of registered
     * operations.
     */
    private DataCategoria categoria;
    private int respCode;
    private String respDesc;
    /**
     * Null until the first accepted category is registered or a list is set.
     */
    private List<DataCategoria> operacionesCategorias = null;
    
    // GETTERS

    /**
     * Recoge la categoría asociada a la respuesta devuelta por la operación del servidor
     * 
     * @return Categoría operada por el servidor
     */
    public DataCategoria getCategoria() {
        
        return categoria;
        
    }

    /**
     * Recoge las operaciones de categoría registradas durante la operación del servidor
     * 
     * @return Listado de categorías manipuladas y registradas por la operación del servidor
     */
    public List<DataCategoria> getOperacionesCategorias() {
        
        // Returns the live list, which may be null.
        return operacionesCategorias;
        
    }

    /**
     * Recoge el código de respuesta asociado a la operación del servidor
     * 
     * @return Código de respuesta al a operación
     */
    public int getRespCode() {
        
        return respCode;
        
    }

    /**
     * Recoge la descripción de respuesta asociada a la operación del servidor
     * 
     * @return Descripción de respuesta a la operación
     */
    public String getRespDesc() {
        
        return respDesc;
       
    }

    // PUBLIC METHODS
    
    /**
     * Registra en el listado de categorías operadas por el servidor una operación de categoría
     * 
     * @param cat Categoría utilizada en la operación
     */
    public void registrarOperacionCategoria(DataCategoria cat) {
        
        // Null categories and negative ids are skipped; id 0 is registered.
        if (cat != null && cat.getIdCategoria() >= 0) {
            
            if (this.operacionesCategorias == null) {
                
                // Created lazily, so a response with no registered operations keeps null.
                this.operacionesCategorias = new ArrayList<>();
                
            }
            
            // No duplicate check; registering the same category twice lists it twice.
            this.operacionesCategorias.add(cat);

        }
        
    }
    
    // SETTERS
    
    /**
     * Establece la categoría principal operada por el servidor
     * 
     * @param categoria Categoría principal operada por el servidor
     */
    public void setCategoria(DataCategoria categoria) {
        
        // Independent of operacionesCategorias; setting it does not add it to the list.
        this.categoria = categoria;
        
    }

    /**
     * Establece el listado de operaciones de categorías registradas durante la operación del servidor
     * 
     * @param operacionesCategorias Para establecer las operaciones de categorías realizadas por el servidor
     */
    public void setOperacionesCategorias(List<DataCategoria> operacionesCategorias) {
        
        // Replaces the list; later registrations append to the list given here.
        this.operacionesCategorias = operacionesCategorias;
        
    }

    /**
     * Establece el código de respuesta asociado a la operación realizada en el cliente
     * 
     * @param respCode Código de respuesta asociado a la operación realizada en el cliente
     */
    public void setRespCode(int respCode) {
        
        this.respCode = respCode;
        
    }

    /**
     * Establece la descripción de respuesta asociada a la operación realizada en el cliente
     * 
     * @param respDesc Descripción de respuesta asociada a la operación realizada en el cliente
     */
    public void setRespDesc(String respDesc) {
        
        this.respDesc = respDesc;
        
    }
    
}
