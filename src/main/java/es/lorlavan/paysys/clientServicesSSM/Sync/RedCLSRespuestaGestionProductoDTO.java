/*
 * Turns a raw server reply to a product create, update or delete request into this response
 * object. setupFromServerResponse decodes the bytes, rewrites and parses them as JSON, and checks
 * a response code inside mensaje when firma is empty and then at the top level. It then builds
 * producto field by field, using defaults for values that are missing or out of range. A null
 * return means no BackupException was raised, but the reply may still have failed: when the
 * product block is missing, the error shows only in respCode and respDesc. The getters and setters
 * expose the same three fields, which the parse overwrites.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSErrorCodes;
import es.lorlavan.paysys.Utils.RedCLSJSONParser;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.BackupException;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.DataProducto;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RedCLSRespuestaGestionProductoDTO extends BackupGenericLibraryResponse
{
	private static final String TAG = "RedCLSRespuestaGestionProductoDTO";
	/**
	 * Zero means success; otherwise it holds the top-level server code, or the undetermined-error
	 * code set when the product block is absent.
	 */
	private int respCode;
	/**
	 * Taken from the top-level respDesc before the code is checked, so it survives an error
	 * return.
	 */
	private String respDesc;
	/**
	 * Becomes null when the reply has no product block, and a new DataProducto otherwise.
	 */
	private DataProducto producto;
	
	/**
	 * A fresh object reads as success, with an empty product, until a parse changes it.
	 */
	public RedCLSRespuestaGestionProductoDTO()
	{
		this.respCode = 0;
		this.respDesc = "";
		this.producto = new DataProducto();
	}

	 /**
	  * Keeps the arguments as given; none of the defaults applied during the parse are applied
	  * here.
	  */
	 public RedCLSRespuestaGestionProductoDTO(int respCode, 
										         String respDesc, 
										         DataProducto producto)
    {
        this.respCode = respCode;
        this.respDesc = respDesc;
        this.producto = producto;
    }
    
    public DataProducto getProducto()
    {
        return this.producto;
    }

	public int getRespCode()
	{
		return respCode;
	}

	public String getRespDesc()
	{
		return respDesc;
	}
	
	public void setProducto(DataProducto producto)
    {
        this.producto = producto;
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
		// Stays null on every successful path; each failure returns its own BackupException
		// immediately, so only the first problem is reported.
		BackupException resultado = null;
		
		Log.i(TAG,"setupFromServerResponse::begin");
		
		// A null buffer, or one without a backing array, is reported as an empty reply by the else
		// branch at the end.
		if((sbruto != null) && (sbruto.hasArray()))
		{
			// Formateo y chequeos iniciales.
			String s = null;
			try
            {
                // The strict decoder throws on malformed bytes instead of inserting replacement
                // characters, and that exception is what triggers the ISO-8859-1 retry.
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
	                // The decoder message is returned only when both charsets fail, with the same
	                // fixed code used for the 404 and empty-reply cases.
	                resultado = new BackupException(ce.getMessage(),
	                                                1008);
	                return resultado;
                }
            }
			// Si la respuesta contiene un error 404, no hay nada más que hacer.
			if(s.contains("Error 404"))
            {
                // The marker is matched anywhere in the decoded text, before any JSON parsing is
                // tried.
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
            // The rewritten text is what both the JSON parser and the empty-firma check read, and
            // it is logged in full.
            Log.i(TAG,"srespuestaAux=[["+ aux1+"]]");
            
            JSONObject data_mensaje;
			try
            {
                // Malformed JSON returns the parser's message with the undetermined-error code
                // instead of throwing.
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
        	    // With an empty firma, the code comes from the nested mensaje object and is held
        	    // only in this local, never in the field. A zero value lets control go on to the
        	    // top-level checks, which read respCode again from outside mensaje.
        	    int respCode = RedCLSJSONParser.getJsonInt(mensaje,"respCode");
                if(respCode != 0)
                {
                    // The text comes from BackupErrorType when it knows the code. Otherwise
                    // RedCLSErrorCodes builds the message from the code and the generic prefix.
                    // Either way the server code travels in the exception.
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
                // mensaje must be present in every reply, whatever firma holds, although its
                // content is read only on the empty-firma path.
                String message = "Error en la respuesta del servidor";
				BackupErrorType tipo_error = BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO;
				resultado = new BackupException(message, tipo_error.getErrCode());
				return resultado;
			}

			// Obtención del respCode almacenando respDesc para usarla posteriormente si no hay error.
			if(data_mensaje.has("respDesc"))
			{
				this.respDesc = RedCLSJSONParser.getJsonString(data_mensaje, "respDesc");
			}
			if(data_mensaje.has("respCode"))
			{
				// Stored before it is tested, so getRespCode reports the server code even after an
				// error return; a missing or zero code lets parsing continue.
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
            if(data_mensaje.has("producto"))
			{
                // The previous product is discarded; each of the two branches below installs a new
                // DataProducto.
                this.producto = null;
            	JSONObject prod_json = new JSONObject();
            	try
				{
					// getJSONObject throws when the value is not a JSON object, such as null or a
					// string, and that case is read as a deletion.
					prod_json = data_mensaje.getJSONObject("producto");
				}
            	catch(JSONException jsone)
				{
					prod_json = null;
				}
            	
				if(prod_json == null)
	            {
	            	// Operacion realizada: eliminacion (no hay producto)
	            	Log.i(TAG,"setupFromServerResponse::Retornando de operación borrado");
	            	// A deletion yields an empty product rather than null, which tells it apart
	            	// from a reply with no product block.
	            	this.producto = new DataProducto();
	            }
	        	else
	            {
	            	// Operacion realizada: creacion/modificacion (hay producto)
	            	Log.i(TAG,"setupFromServerResponse::Retornando de operación alta/modificación");
	            	this.producto = new DataProducto();
	            	// Lectura del JSON
	            	
	            	int ndato = 1;
	            	// When idCategoria is absent, this empty list is what setIdCategoria receives
	            	// further down.
	            	List<Integer> list_ids = new ArrayList<Integer>(); 
	            	
	            	if(prod_json.has(""))
	            	{
		            	String dwork = RedCLSJSONParser.getJsonString(prod_json,"");
		            	Log.i(TAG,""+dwork);
		            	this.producto.setFuc(dwork);
	            	}
					else
					{
						this.producto.setFuc("");
					}
	            	
	            	if(prod_json.has("idProducto"))
	            	{
		            	// idProducto and idTipoMedida are set only when present; otherwise
		            	// DataProducto keeps whatever values it starts with.
		            	int dwork = RedCLSJSONParser.getJsonInt(prod_json,"idProducto");
		            	Log.i(TAG,"idProducto="+dwork);
		            	this.producto.setIdProducto(dwork);
	            	}
	            	
	            	if(prod_json.has("nombre"))
	            	{
		            	// The text fields nombre, descripcion, refProducto and urlImagen each fall
		            	// back to an empty string when their key is missing.
		            	String dwork = RedCLSJSONParser.getJsonString(prod_json,"nombre");
		            	Log.i(TAG,"nombre="+dwork);
		            	this.producto.setNombre(dwork);
	            	}
					else
					{
						this.producto.setNombre("");
					}
	            	
	            	if(prod_json.has("descripcion"))
	            	{
		            	String dwork = RedCLSJSONParser.getJsonString(prod_json,"descripcion");
		            	Log.i(TAG,"descripcion="+dwork);
		            	this.producto.setDescripcion(dwork);
	            	}
					else
					{
						this.producto.setDescripcion("");
					}
	            	
	            	if(prod_json.has("idCategoria"))
	            	{
		            	// The whole idCategoria array replaces the empty list, so every id in it
		            	// is kept.
		            	list_ids = RedCLSJSONParser.getJsonArrayListInteger(prod_json,"idCategoria");
		            	Log.i(TAG,"list_ids("+(ndato-1)+")=" + list_ids.get(ndato-1));
	            	}
	            	this.producto.setIdCategoria(list_ids);
	            	
	            	if(prod_json.has("refProducto"))
	            	{
		            	String dwork = RedCLSJSONParser.getJsonString(prod_json,"refProducto");
		            	Log.i(TAG,"refProducto="+dwork);
		            	this.producto.setRefProducto(dwork);
	            	}
					else
					{
						this.producto.setRefProducto("");
					}
	            	
	            	if(prod_json.has("idTipoMedida"))
	            	{
		            	int dwork = RedCLSJSONParser.getJsonInt(prod_json,"idTipoMedida");
		            	Log.i(TAG,"idTipoMedida="+dwork);
		            	this.producto.setIdTipoMedida(dwork);
	            	}
	            	
	            	if(prod_json.has("importe"))
	            	{
	            		double dwork = 0.0;
	            		try
		            	{
		            		// Amounts are read with getDouble directly rather than through
		            		// RedCLSJSONParser. A value it cannot convert sets 0.0, the same as a
		            		// missing key, and impOferta and porcentDescuento follow the same
		            		// pattern.
		            		dwork = prod_json.getDouble("importe");
		            		Log.i(TAG,"importe="+dwork);
		            		this.producto.setImporte(dwork);
		            	}
	            		catch(JSONException jsone)
		            	{
		            		this.producto.setImporte(0.0);
		            	}
	            	}
	            	else
	            	{
	            		this.producto.setImporte(0.0);
	            	}
	            	 
	            	if(prod_json.has("codMoneda"))
	            	{
		            	int dwork = RedCLSJSONParser.getJsonInt(prod_json,"codMoneda");
		            	Log.i(TAG,"codMoneda="+dwork);
						// A positive currency code is kept; zero, a negative value or a missing
						// key stores 978. For example, codMoneda 0 stores 978.
						if (dwork > 0)
						{
							this.producto.setCodMoneda(dwork);
						}
						else
						{
							this.producto.setCodMoneda(978); // valor por defecto = EUR
						}
	            	}
					else
					{
						this.producto.setCodMoneda(978);
					}

					if(prod_json.has("codIdioma"))
					{
						int dwork = RedCLSJSONParser.getJsonInt(prod_json, "codIdioma");
						Log.i(TAG,"codIdioma="+dwork);
						// Language codes follow the same rule: codIdioma 0 or a missing key gives
						// 2, while 3 stays 3.
						if (dwork > 0)
							this.producto.setCodIdioma(dwork);
						else
							this.producto.setCodIdioma(2);
					}
					else
					{
						this.producto.setCodIdioma(2);
					}
	            	
	            	if(prod_json.has("impOferta"))
	            	{
	            		double dwork = 0.0;	            		
		            	try
		            	{
	            			dwork = prod_json.getDouble("impOferta");
	            			Log.i(TAG,"impOferta="+dwork);
	            			this.producto.setImpOferta(dwork);
		            	}
	            		catch(JSONException jsone)
		            	{
		            		this.producto.setImpOferta(0.0);
		            	}
	            	}
	            	else
	            	{
	            		this.producto.setImpOferta(0.0);
	            	}
	            	 
	            	if(prod_json.has("porcentDescuento"))
	            	{
	            		double dwork = 0.0;
	            		try
		            	{
	            			dwork = prod_json.getDouble("porcentDescuento");
	            			Log.i(TAG,"porcentDescuento="+dwork);
	            			this.producto.setPorcentDescuento(dwork);
		            	}
	            		catch(JSONException jsone)
		            	{
		            		this.producto.setPorcentDescuento(0.0);
		            	}
	            		
	            	}
	            	else
	            	{
	            		this.producto.setPorcentDescuento(0.0);
	            	}
	            	 
	            	if(prod_json.has("pais"))
	            	{
		            	int dwork = RedCLSJSONParser.getJsonInt(prod_json,"pais");
		            	Log.i(TAG,"pais="+dwork);
						// Country codes keep positive values and otherwise use 724, so pais -1
						// becomes 724.
						if (dwork > 0)
						{
							this.producto.setPais(dwork);
						}
						else
						{
							this.producto.setPais(724); // valor por defecto = España
						}
	            	}
					else
					{
						this.producto.setPais(724);
					}
	            	
	            	if(prod_json.has(""))
	            	{
		            	int dwork = RedCLSJSONParser.getJsonInt(prod_json,"");
		            	Log.i(TAG, ""+dwork);
		            	if(dwork >= 0)
		            	{
		            		this.producto.setIva(dwork);;
		            	}
		            	else
		            	{
		            		this.producto.setIva(2);
		            	}
	            	}
	            	else
	            	{
	            		this.producto.setIva(2);
	            	}
	            	
					if(prod_json.has("urlImagen"))
	            	{
	            		String dwork = RedCLSJSONParser.getJsonString(prod_json, "urlImagen");
	            		Log.i(TAG,"urlImagen="+dwork);
	            		this.producto.setUrlImagen(dwork);
	            	}
					else
					{
						this.producto.setUrlImagen("");
					}

					// Image data is never read from the reply; it is reset to empty on every
					// create or update result.
					this.producto.setImg64("");
	            }
	        }
			else
            {
				// A reply without a product block returns null as on success. It records the
				// undetermined-error code and a generic description, and sets producto to null, so
				// callers must also check getRespCode.
				this.respCode = BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode();
				this.setRespDesc("Error en la respuesta del servidor");
				this.producto = null;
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
		// Reached only after a product was built or a deletion was recorded, with resultado still
		// null.
		return resultado;
	}

}
