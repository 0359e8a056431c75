package es.lorlavan.paysys.clientServicesSSM.Sync.DataSync;

/**
 * Objeto de transferencia de datos correspondiente a la respuesta de un servidor
 * de una consulta de tipos de medida, siendo un objeto compuesto por información
 * diversa sobre las medidas disponibles para un determinado idioma  de la operación.
 */
public class TiposMedida {
    
    /**
     * Language code and id default to 0 and both strings to null until set.
     */
    private int codIdioma;
    private String descripcionMedida;
    private int idMedida;
    /**
     * The name and the description are separate values; neither is derived from the other.
     */
    private String nombreMedida;
            
    // Accesores

    /**
     * Recoge el código de idioma correspondiente a la medida
     * 
     * @return Código de idioma de la medida
     */
    public int getCodIdioma() {
        
        return codIdioma;
        
    }

    /**
     * Recoge la descripción de medida devuelta
     * 
     * @return Descripción de medida devuelta
     */
    public String getDescripcionMedida() {
        
        return descripcionMedida;
        
    }

    /**
     * Recoge el identificador de medida
     * 
     * @return Identificador de medida
     */
    public int getIdMedida() {
        
        return idMedida;
        
    }

    /**
     * Recoge el nombre de medida
     * 
     * @return  Nombre de medida
     */
    public String getNombreMedida() {
        
        return nombreMedida;
        
    } 

    // Mutadores
    
    /**
     * Establecer nuevo código de idioma para la medida del objeto
     * 
     * @param codIdioma Nuevo código de idioma para la medida del objeto
     */
    public void setCodIdioma(int codIdioma) {
        
        this.codIdioma = codIdioma;
        
    }

    /**
     * Establecer nueva descripción de medida
     * 
     * @param descripcionMedida Nueva descripción de medida
     */
    public void setDescripcionMedida(String descripcionMedida) {
        
        this.descripcionMedida = descripcionMedida;
        
    }

    /**
     * Establecer nuevo identificador de medida para el objeto
     * 
     * @param idMedida Nuevo identificador de medida para el objeto
     */
    public void setIdMedida(int idMedida) {
        
        this.idMedida = idMedida;
        
    }

    /**
     * Establecer nuevo nombre de medida para el objeto
     * 
     * @param nombreMedida Nuevo nombre de medida para el objeto
     */
    public void setNombreMedida(String nombreMedida) {
        
        this.nombreMedida = nombreMedida;
        
    }
    
}
