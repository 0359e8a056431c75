package es.lorlavan.paysys.clientServicesSSM.Sync.DataSync;

import java.util.ArrayList;
import java.util.List;

/**
 * Objeto de transferencia de datos de respuesta de una consulta de IVA desde un cliente
 * a un servidor remoto.
 */
public class RespuestaIVADTO {
    
    private int respCode;
    private String respDesc;
    /**
     * Null until the first rate is appended or a list is set.
     */
    private List<TiposIva> tiposIva;
            
    /**
     * Agregar información sobre un tipo de IVA a la respuesta de un servidor
     * 
     * @param iva Información sobre un tipo de IVA
     */
    public void appendTipoIva(TiposIva iva) {

        // Only null is rejected; unlike the id-checked lists, any rate is accepted, including
        // repeated ones.
        if (iva == null) {

            return;

        }

        if (this.tiposIva == null) {

            // Created on first use, so a response with no rates keeps null.
            this.tiposIva = new ArrayList<>();

        }

        this.tiposIva.add(iva);

    }
    
    // Accesores
        
    /**
     * Recoger el código de respuesta de la operación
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

    /**
     * Recoger el listado de tipos de IVA asociados a la respuesta del servidor
     * 
     * @return Listado de tipos de IVA recogidos de la respuesta de la operación
     */
    public List<TiposIva> getTiposIva() {
        
        // Returns the live list, which may be null.
        return tiposIva;
        
    }

    // Mutadores

    /**
     * Establecer el código de respuesta de la operación
     * 
     * @param respCode Código de respuesta de la operación
     */
    public void setRespCode(int respCode) {
        
        this.respCode = respCode;
        
    }

    /**
     * Establecer la descripción de respuesta de la operación
     * 
     * @param respDesc Descripción de respuesta de la operación
     */
    public void setRespDesc(String respDesc) {
        
        this.respDesc = respDesc;
        
    }

    /**
     * Establecer un nuevo listado de IVAs para la respuesta
     * 
     * @param tiposIva Listado de nuevos IVAs a establecer en el listado
     */
    public void setTiposIva(List<TiposIva> tiposIva) {
        
        // Replaces the list reference; appendTipoIva then adds to the list given here.
        this.tiposIva = tiposIva;
        
    }
    
}
