package es.lorlavan.paysys.clientServicesSSM.Sync.DataSync;

/**
 * Objeto de transferencia de mensajes firmados entre un servidor y otro.
 */
public class MensajeDTO {
    
    /**
     * Both fields start null, so a fresh object reports no signature and no message until the
     * setters run.
     */
    private String firma = null;
    /**
     * This may hold plain or encrypted text; nothing here records which, so sender and receiver
     * must agree on it.
     */
    private String mensaje = null;

    // GETTERS
    
    /**
     * Recoge la firma asociada al mensaje
     * 
     * @return Firma del mensaje
     */
    public String getFirma() {
        return firma;
    }

    /**
     * Recoge el mensaje en texto plano o cifrado asociado al objeto
     * 
     * @return Mensaje original o cifrado
     */
    public String getMensaje() {
        return mensaje;
    }

    // SETTERS
    
    /**
     * Establece la firma que corresponde al mensaje en un objeto tipo String.
     * 
     * @param firma Firma del mensaje.
     */
    public void setFirma(String firma) {
        // Stored as given, with no check that it matches the current message.
        this.firma = firma;
    }

    /**
     * Establece el mensaje del objeto en plano o cifrado.
     * 
     * @param mensaje Mensaje en plano o cifrado.
     */
    public void setMensaje(String mensaje) {
        // Changing the message does not clear or recompute the signature; set both together.
        this.mensaje = mensaje;
    }
    
}
