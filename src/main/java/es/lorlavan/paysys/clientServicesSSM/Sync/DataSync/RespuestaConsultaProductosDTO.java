package es.lorlavan.paysys.clientServicesSSM.Sync.DataSync;

import java.util.ArrayList;
import java.util.List;

/**
 * Objeto de transferencia de datos correspondiente a la respuesta del servidor a
 * la consulta de productos en el servidor.
 */
public class RespuestaConsultaProductosDTO {
    
    // ATRIBUTOS
    public String fuc;
    
    /**
     * Null until the first accepted product is appended or a list is set.
     */
    private List<DataProducto> productos;
    private int respCode;
    private String respDesc;

    
    /**
     * Agregar producto a la respuesta del servidor
     * 
     * @param prod Producto devuelto por el servidor
     */
    public void appendProducto(DataProducto prod) {

        // The product id is read as an object and unboxed with intValue(); negative ids are
        // skipped, 0 is accepted.
        if (prod != null && prod.getIdProducto().intValue() >= 0) {

            if (this.productos == null) {

                // Lazy creation keeps an empty result as null rather than an empty list.
                this.productos = new ArrayList<>();

            }

            // Products are kept in arrival order and duplicates are not removed.
            this.productos.add(prod);

        }
        
    }
    

    // GETTERS
    
    /**
     * Recoger el listado de productos devuelto como respuesta de esta
     * operación en el servidor
     * 
     * @return Listado de productos devuelto como respuesta de esta operación
     */
    public List<DataProducto> getProductos() {
        
        // Returns the internal list, not a copy.
        return this.productos;
        
    }

    /**
     * Recoger el código de respusta de la operación
     * 
     * @return Código de respuesta de la operación
     */
    public int getRespCode() {
        
        return this.respCode;
        
    }

    /**
     * Recoger la descripción de código de respuesta de la operación
     * 
     * @return Descripción del código de respuesta de la operación
     */
    public String getRespDesc() {
        
        return this.respDesc;
        
    }
    
    // SETTERS

    /**
     * Establecer el nuevo listado de productos de la operación 
     * 
     * @param productos Nuevo listado de productos para la operación
     */
    public void setProductos(List<DataProducto> productos) {
        
        // Replaces the reference; appendProducto then writes into the list given here.
        this.productos = productos;
        
    }

    /**
     * Establecer el nuevo código de respusta de la operación
     * 
     * @param respCode Nuevo código de respuesta de la operación
     */
    public void setRespCode(int respCode) {
        
        this.respCode = respCode;
        
    }

    /**
     * Establecer la nueva descripción de la respuesta de la operación
     * 
     * @param respDesc Nueva descripción de la respuesta de la operación
     */
    public void setRespDesc(String respDesc) {
        
        this.respDesc = respDesc;
        
    }
    
}
