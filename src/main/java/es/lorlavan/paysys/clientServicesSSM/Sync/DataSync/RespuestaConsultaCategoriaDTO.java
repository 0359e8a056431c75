package es.lorlavan.paysys.clientServicesSSM.Sync.DataSync;

import java.util.ArrayList;
import java.util.List;

/**
 * Objeto de transferencia de datos con la respuesta de una operación
 * de consulta de categoría al servidor.
 */
public class RespuestaConsultaCategoriaDTO {
    
    // ATRIBUTOS
    public String fuc;
    
    /**
     * Null until the first accepted category arrives, so an empty result reads as null, not as an
     * empty list.
     */
    private List<DataCategoria> categorias;
    private int respCode;
    private String respDesc;

    
    /**
     * Agregar categoría a la respuesta del servidor
     * 
     * @param cat Categoría devuelta por el servidor
     */
    public void appendCategoria(DataCategoria cat) {
        
        // Skips null categories and those with a negative id; a category with id 0 is kept.
        if (cat != null && cat.getIdCategoria() >= 0) {

            if (this.categorias == null) {

                // Created only when needed, so callers must test getCategorias() for null before
                // iterating.
                this.categorias = new ArrayList<>();

            }

            // No duplicate check; the same category can appear more than once.
            this.categorias.add(cat);

        }
        
    }
    
    // GETTERS
    
    /**
     * Recoger las categorías devueltas por el servidor
     * 
     * @return Categorías devueltas por el servidor
     */
    public List<DataCategoria> getCategorias() {

        // Hands out the internal list itself, so edits by the caller change this response.
        return categorias;
        
    }

    /**
     * Recoger el código de respuesta de la operación
     * 
     * @return Código de respuesta de la operación
     */
    public int getRespCode() {

        return respCode;
        
    }

    /**
     * Recoger la descripción de respuesta de la operación
     * 
     * @return Descripción de respuesta de la operación
     */
    public String getRespDesc() {

        return respDesc;
    
    }

    // SETTERS
    
    /**
     * Establecer las categorías a la respuesta 
     * 
     * @param categorias Categorías devueltas por el servidor
     */
    public void setCategorias(List<DataCategoria> categorias) {
        
        // Replaces the list reference; a later appendCategoria adds to the caller's list, or
        // creates a new one if null was passed.
        this.categorias = categorias;
        
    }

    /**
     * Establecer el código de respuesta de la operación en el servidor
     * 
     * @param respCode Código de respuesta de la operación en el servidor
     */
    public void setRespCode(int respCode) {
        
        this.respCode = respCode;
        
    }

    /**
     * Establecer la descripción de respeusta de la operación en el servidor
     * 
     * @param respDesc Descripción de respuesta de la operación en el servidor
     */
    public void setRespDesc(String respDesc) {
        
        this.respDesc = respDesc;
        
    }
    
}
