package es.lorlavan.paysys.clientServicesSSM.Sync.DataSync;

import java.util.ArrayList;
import java.util.List;

/**
 * Objeto de transferencia de datos de respuesta a una consulta de medida desde un
 * cliente hasta un servidor remoto.
 */
public class RespuestaUnidadesMedidaDTO {
    
    /**
     * Null until the first unit is appended or a list is set.
     */
    private List<TiposMedida> medidas;
    private int respCode;
    private String respDesc;

    /**
     * Agregar información sobre un tipo de medida a la respuesta de un servidor
     * 
     * @param med Información sobre un tipo de medida
     */
    public void appendTipoMedida(TiposMedida med) {

        // Only null units are dropped; ids are not checked and duplicates are kept.
        if (med == null) {

            return;

        }

        if (this.medidas == null) {

            // Lazily created, so getMedidas() returns null when nothing was added.
            this.medidas = new ArrayList<>();

        }

        this.medidas.add(med);

    }

    // Accesores
    
    /**
     * Recoger el listado de tipos de medida de la operación del cliente
     * 
     * @return Listado de tipos de medida asociados a la operación del cliente
     */
    public List<TiposMedida> getMedidas() {
        
        // Returns the internal list, not a copy.
        return medidas;
        
    }

    /**
     * Recoger el código de respuesta asociado a la operación realizada
     * 
     * @return Código de respuesta de la operación
     */
    public int getRespCode() {
        
        return this.respCode;
        
    }

    /**
     * Recoger la descripción de respuesta de la operación
     * 
     * @return Descripción de respuesta de la operación
     */
    public String getRespDesc() {
        
        return this.respDesc;
        
    }
    
    // Mutadores

    /**
     * Establecer un nuevo listado de medidas a la operación
     * 
     * @param medidas Nuevo listado de medidas a asocial a la operación
     */
    public void setMedidas(List<TiposMedida> medidas) {
        
        // Replaces the reference; later appends go into this list, or into a new one if null.
        this.medidas = medidas;
        
    }

    /**
     * Establecer un nuevo código de respuesta para la operación
     * 
     * @param respCode Nuevo código de respuesta de la operación
     */
    public void setRespCode(int respCode) {
        
        this.respCode = respCode;
        
    }

    /**
     * Establecer la descripción de respuesta para la operación
     * 
     * @param respDesc Descripción de respuesta de la operación
     */
    public void setRespDesc(String respDesc) {
        
        this.respDesc = respDesc;
        
    }
    
}
