/*
 * Turns a raw server reply to a category create, update or delete request into this response
 * object. setupFromServerResponse decodes the bytes, rewrites and parses them as JSON, and checks
 * a response code in two places. It then fills categoria, respCode and respDesc. It returns a
 * BackupException for the first failure it finds, or null otherwise. A null result does not always
 * mean success: when the category block is missing, the error is reported only through respCode
 * and respDesc. The getters and setters give plain access to the same three fields, which the
 * parse overwrites.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSErrorCodes;
import es.lorlavan.paysys.Utils.RedCLSJSONParser;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.BackupException;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.DataCategoria;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class RedCLSRespuestaGestionCategoriasDTO extends BackupGenericLibraryResponse
{
	private static final String TAG = "RedCLSRespuestaGestionCategoriasDTO";
	/**
	 * Zero means success; otherwise it holds the top-level server code, or the undetermined-error
	 * code set when the reply has no category block.
	 */
	private int respCode;
	/**
	 * Filled from the top-level respDesc key before respCode is checked, so it keeps the server
	 * text even when an error is returned.
	 */
	private String respDesc;
	/**
	 * Replaced by a new object on each parse that reaches the category block, and left null when
	 * the reply lacks that block.
	 */
	private DataCategoria categoria;
	
	/**
	 * Starts in a success state with an empty description and an empty category, so no getter
	 * returns null before a parse.
	 */
	public RedCLSRespuestaGestionCategoriasDTO()
	{
		this.respCode = 0;
		this.respDesc = "";
		this.categoria = new DataCategoria();
	}
	
	/**
	 * Stores the arguments as given, a null category included; none of the parse's defaults are
	 * applied here.
	 */
	public RedCLSRespuestaGestionCategoriasDTO(int respCode, 
	                                           String respDesc, 
	                                           DataCategoria categoria)
    {
        this.respCode = respCode;
        this.respDesc = respDesc;
        this.categoria = categoria;
    }
	        
	public DataCategoria getCategoria()
	{
	    return this.categoria;
	}

	public int getRespCode()
	{
		return respCode;
	}

	public String getRespDesc()
	{
		return respDesc;
	}

	public void setCategoria(DataCategoria categoria)
	{
	    this.categoria = categoria;
	}
	
	public void setRespCode(int respCode)
	{
	    this.respCode = respCode;
	}
	
	public void setRespDesc(String respDesc)
	{
	    this.respDesc = respDesc;
	}
	
	/**
	 * 
	 * @param sbruto    Cadena con la respuesta enviada por el servidor, codificada en utf8.
	 * @return BackupException, si la respuesta del servidor no puede interpretarse correctamente.
	 */
	public BackupException setupFromServerResponse(ByteBuffer sbruto)
	{
		// Stays null along the whole success path; each failure returns its own BackupException at
		// once, so at most one problem is reported.
		BackupException resultado = null;
		
		Log.i(TAG,"setupFromServerResponse::begin");
		
		// Only buffers with a backing array go on; a null buffer or one without an array reaches
		// the else branch and is reported as an empty server reply.
		if((sbruto != null) && (sbruto.hasArray()))
		{
			// Formateo y chequeos iniciales.
			String s = null;
			try
	        {
                // A decoder from newDecoder reports malformed input by throwing rather than by
                // substituting characters, so a reply that is not valid UTF-8 goes on to the
                // ISO-8859-1 retry below.
                s = Charset.forName("UTF-8").newDecoder()
  				       .decode(sbruto)
  				       .toString();
            }
			catch (CharacterCodingException e)
            {
    		    Log.i(TAG,e.getMessage());
			    // Si no se pudo decodificar como utf-8, reintentamos como iso-8859-1 antes de fallar definitivamente
	            try
	            {
	                s = Charset.forName("ISO-8859-1").newDecoder()
	                           .decode(sbruto)
                               .toString();
	            }
	            catch(CharacterCodingException ce)
	            {
	                Log.i(TAG,ce.getMessage());
	                // The method gives up only when both charsets fail, returning the decoder
	                // message with the same fixed code used for the 404 and empty-reply cases.
	                resultado = new BackupException(ce.getMessage(),
	                                                1008);
	                return resultado;
	            }
            }
			// Si la respuesta contiene un error 404, no hay nada más que hacer.
			if(s.contains("Error 404"))
            {
                // The marker is matched anywhere in the decoded text, and this check runs before
                // any JSON parsing is tried.
                String texto = "Error 404 en respuesta del servidor";
                resultado = new BackupException(texto,
                                                1008);
                return resultado;
            }
			
			// Modificaciones en la cadena para poder leerla como JSON.
			String aux1 = s.replace(new String(new byte[] {}),
                new String(new byte[] {34}));
			aux1 = aux1.replace(new String(new byte[] {34,123}),
                 new String(new byte[] {123})); // "{ -> {
			aux1 = aux1.replace(new String(new byte[] {}),
                new String(new byte[] {125}));
            // The rewritten text is what both the JSON parser and the empty-firma check below
            // read, and it is logged in full.
            Log.i(TAG,"srespuestaAux=[["+ aux1+"]]");
            
            JSONObject data_mensaje;
			try
            {
                // Malformed JSON does not throw out of the method: the parser message is returned
                // with the undetermined-error code.
                data_mensaje = new JSONObject(aux1);
            }
			catch(JSONException jsone)
            {                    
                String message = jsone.getMessage();
                BackupErrorType tipo_error = BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO;
                resultado = new BackupException(message, tipo_error.getErrCode());
                return resultado;
            }                
            
            // Si la firma viene vacía, hay que obtener el respCode a partir del mensaje.
    	    if(aux1.contains("\"firma\":\"\""))
    	    {    
    	           // Chequeos previos.
    	        if(data_mensaje.has("mensaje") == false)
                {    
                    String message = "Error en la respuesta del servidor";
                    BackupErrorType tipo_error = BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO;
                    resultado = new BackupException(message, tipo_error.getErrCode());
                    return resultado;
                }   

    	        // Obtención del respCode.
                JSONObject mensaje = RedCLSJSONParser.getJsonObject(data_mensaje, "mensaje");
                if(mensaje.has("respCode") == false)
        	    {
                    String message = "Error en la respuesta del servidor";
                    BackupErrorType tipo_error = BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO;
                    resultado = new BackupException(message, tipo_error.getErrCode());
                    return resultado;
        	    }
        	    // This respCode is a local taken from inside mensaje and is never stored in the
        	    // field. When it is zero, control falls through to the top-level checks, which
        	    // read respCode again from outside mensaje.
        	    int respCode = RedCLSJSONParser.getJsonInt(mensaje,"respCode");
                if(respCode != 0)
                {
                    // The text comes from BackupErrorType when it has one for the code. Otherwise
                    // RedCLSErrorCodes builds the message from the code and the generic prefix.
                    // Either way the server code is carried in the exception.
                    String texto = BackupErrorType.getDescription(respCode);
                    if(texto.isEmpty())
                    {
                        String strpre = "Error en la respuesta del servidor";
                        RedCLSProcesoErroneoException exc = RedCLSErrorCodes.getExceptionFromCode(respCode,strpre);
                        resultado = new BackupException(exc.getMsgReturn(),respCode);
                        return resultado;
                    }
                    resultado = new BackupException(texto,respCode);
                    return resultado;
                }
    	    }

    	    // Chequeos previos.
            if(data_mensaje.has("mensaje") == false)
            {    
                String message = "Error en la respuesta del servidor";
                BackupErrorType tipo_error = BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO;
                resultado = new BackupException(message, tipo_error.getErrCode());
                return resultado;
            }  

            // Obtención del respCode almacenando respDesc para usarla posteriormente si no hay error.
            if(data_mensaje.has("respDesc"))
            {   
                // respDesc and respCode here come from the top level of the reply, not from inside
                // mensaje.
                this.respDesc = RedCLSJSONParser.getJsonString(data_mensaje, "respDesc");
            }
            if(data_mensaje.has("respCode"))
            {    
                // The field is written before it is tested, so getRespCode still reports the
                // server code after an error return; a missing or zero code lets parsing continue.
                this.respCode = RedCLSJSONParser.getJsonInt(data_mensaje,"respCode");
                if(this.respCode != 0)
                {
                    String texto = BackupErrorType.getDescription(this.respCode);
                    if(texto.isEmpty())
                    {
                        String strpre = "Error en la respuesta del servidor";
                        RedCLSProcesoErroneoException exc = RedCLSErrorCodes.getExceptionFromCode(this.respCode,strpre);
                        resultado = new BackupException(exc.getMsgReturn(),this.respCode);
                        return resultado;
                    }
                    resultado = new BackupException(texto,this.respCode);
                    return resultado;
                }
            }
                
            // Datos de la respuesta propiamente dichos.
            if(data_mensaje.has("categoria"))
			{
	            // The old category is dropped first; each of the two branches below then stores a
	            // fresh DataCategoria.
	            this.categoria = null;
	            JSONObject cat_json = new JSONObject();
	            try
                {
                    // getJSONObject throws when the value is not a JSON object, such as JSON null
                    // or a string, and that is how a deletion reply is recognised.
                    cat_json = data_mensaje.getJSONObject("categoria");
                }
                catch(JSONException jsone)
                {
                    cat_json = null;
                }
                
            	if(cat_json == null)
                {
            	    // Operacion realizada: eliminacion (no hay categoría)
            	    Log.i(TAG,"setupFromServerResponse::Retornando de operación borrado");
            	    // A deletion leaves an empty category rather than null, which tells it apart
            	    // from a reply with no category block.
            	    this.categoria = new DataCategoria();
                }
            	else
                {
                	// Operacion realizada: creacion/modificacion (hay categoría)
            	    Log.i(TAG,"setupFromServerResponse::Retornando de operación alta/modificación");
            	    this.categoria = new DataCategoria();
                	// Lectura del JSON
                	
                	if(cat_json.has("catPadre"))
                	{
	                	// catPadre and idCategoria are set only when present; otherwise
	                	// DataCategoria keeps whatever values it starts with.
	                	int catPadre = RedCLSJSONParser.getJsonInt(cat_json,"catPadre");
	                	this.categoria.setCatPadre(catPadre);
                	}
                	
                	if(cat_json.has("codIdioma"))
                	{
	                	int codIdioma = RedCLSJSONParser.getJsonInt(cat_json,"codIdioma");
	                	// A missing or non-positive language code falls back to 2: codIdioma 0 or
	                	// -1 stores 2, while 3 is kept as 3.
	                	if (codIdioma > 0)
							this.categoria.setCodIdioma(codIdioma);
	                	else
							this.categoria.setCodIdioma(2);
                	}
                	else
					{
						this.categoria.setCodIdioma(2);
					}
                	
                	if(cat_json.has("descripcion"))
                	{
	                	String descripcion = RedCLSJSONParser.getJsonString(cat_json,"descripcion");
	                	this.categoria.setDescripcion(descripcion);
                	}
                	else
	                {
		                // descripcion and nombre fall back to an empty string when their key is
		                // absent.
		                this.categoria.setDescripcion("");
	                }

				    if(cat_json.has(""))
				    {
					    int ivaDef = RedCLSJSONParser.getJsonInt(cat_json,"");
					    this.categoria.setIvaDef(ivaDef);
				    }

                	if(cat_json.has("nombre"))
                	{
	                	String nombre = RedCLSJSONParser.getJsonString(cat_json,"nombre");
	                	this.categoria.setNombre(nombre);
                	}
                	else
					{
						this.categoria.setNombre("");
					}
                	
                	if(cat_json.has("idCategoria"))
                	{
	                	int idCategoria = RedCLSJSONParser.getJsonInt(cat_json,"idCategoria");
	                	this.categoria.setIdCategoria(idCategoria);
	                }
                }
            }
            else
			{
				// Without a category block the method returns null as on success. It records the
				// undetermined-error code and a generic description, and sets categoria to null,
				// so callers must also check getRespCode after a null result.
				this.respCode = BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode();
				this.setRespDesc("Error en la respuesta del servidor");
				this.categoria = null;
				return resultado;
			}
		}
		else
        {
            // Reached for a null or array-less buffer, with the fixed code shared by the decoding
            // and 404 failures.
            String texto = "Respuesta vacía desde servidor";
            resultado = new BackupException(texto,
                                            1008);
            return resultado;
		}
		// Reached only after a category was built or a deletion was recorded, with resultado still
		// null.
		return resultado;
	}
	
}
