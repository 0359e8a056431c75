package es.lorlavan.paysys.clientServicesSSM.Sync.DataSync;

/**
 * Objeto de respuesta generado por el servidor REST, siendo éstos la clase
 * que contedrá el StatusCode a tratar en el cliente.
 */
public class ServerResponse {
    
    // Atributos de clase 

    private String entity = null;
    /**
     * Defaults to 404, so a response whose code was never set reads as not found rather than 0 or
     * success.
     */
    private int statusCode = 404;
    private String statusMsg = null;
    
    /**
     * Obtener el objeto procedente del servidor
     * 
     * @return Objeto procedente del servidor
     */
    public String getEntity() {
        
        // Raw body text as received; nothing here parses it.
        return this.entity;
        
    }
    
    /**
     * Obtener el código de estado de la respuesta procedente de 
     * forma directa desde un servidor REST.
     * 
     * @return Código de estado de la respuesta.
     */
    public int getStatusCode() {
        
        return this.statusCode;
        
    }
    
    /**
     * Obtener el mensaje de estado procedente del servidor REST en
     * función de la operación.
     * 
     * @return Mensaje de estado de la respuesta.
     */
    public String getStatusMsg() {
        
        return this.statusMsg;
        
    }
    
    /**
     * Establecer el objeto procedente del servidor.
     * 
     * @param entity Objeto procedente del servidor.
     */
    public void setEntity( String entity ) {
        
        this.entity = entity;
        
    }
    
    /**
     * Establecer el código de estado procedente de la respuesta 
     * enviada por parte del servidor.
     * 
     * @param code Código de estado procedente del servidor.
     */
    public void setStatusCode ( int code ) {
        
        // Overwrites the 404 default; nothing checks the range of the code.
        this.statusCode = code;
        
    }
    
    /**
     * Establecer el mensaje de estado de la respuesta 
     * enviada por parte del servidor.
     * 
     * @param statusMsg Mensaje de estado procedente del servidor.
     */
    public void setStatusMsg( String statusMsg ) {
        
        this.statusMsg = statusMsg;
        
    }
    
}
