/*
 * Decodes a server reply for the product query and fills this object's result code, description
 * and DataProducto list. setupFromServerResponse decodes UTF-8 with an ISO-8859-1 fallback,
 * rejects text containing "Error 404" and adjusts the text before JSON parsing. When the signature
 * is empty it first checks mensaje.respCode. Unlike the category reply, respDesc, respCode and the
 * productos array are then read from inside the mensaje object, while firma is read from the root.
 * Each product gets every field set explicitly, with null, "" or an empty list when a key is
 * absent.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedCLSRespuestaConsultaProductoDTO extends BackupGenericLibraryResponse {

    private static final String TAG = "RedCLSRespuestaConsultaProductoDTO";

    /**
     * Stays 0 unless mensaje carries respCode. If productos is missing, this is set to the
     * indeterminate error code.
     */
    private int respCode;

    private String respDesc;

    /**
     * Replaced on each parse. It becomes null when mensaje lacks productos.
     */
    private List<DataProducto> productos;

    /**
     * Starts with an empty list so getProductos is non-null before parsing.
     */
    public RedCLSRespuestaConsultaProductoDTO() {
        super();
        respCode = 0;
        respDesc = "";
        productos = new ArrayList<>();
    }

    /**
     * Stores the caller's list reference. A later parse replaces it rather than adding to it.
     */
    public RedCLSRespuestaConsultaProductoDTO(int respCode, String respDesc, List<DataProducto> productos) {
        this.respCode = respCode;
        this.respDesc = respDesc;
        this.productos = productos;
    }

    public List<DataProducto> getProductos() {
        return productos;
    }

    public int getRespCode() {
        return respCode;
    }

    public String getRespDesc() {
        return respDesc;
    }

    public void setProductos(List<DataProducto> productos) {
        this.productos = productos;
    }

    public void setRespCode(int respCode) {
        this.respCode = respCode;
    }

    public void setRespDesc(String respDesc) {
        this.respDesc = respDesc;
    }

    /**
     * Returns null on success and a BackupException otherwise. On a nonzero respCode, respDesc and
     * respCode are already set from mensaje when the exception is returned.
     */
    public BackupException setupFromServerResponse(ByteBuffer buffer) {
        Log.i(TAG, "setupFromServerResponse::begin");

        BackupException exception = null;
        String srespuesta;

        JSONObject jsonData;
        // A buffer without a backing array is rejected with the same 1008 "empty response"
        // exception as null.
        if(buffer != null && buffer.hasArray())
        {
            try
            {
                ByteBuffer arrBuffer=buffer;
                Charset utf8cs = Charset.forName("UTF-8");
                // Decoding is tried as UTF-8 first, and a CharacterCodingException leads into the
                // ISO-8859-1 attempt.
                srespuesta = utf8cs.newDecoder().decode(arrBuffer).toString();
            }

            catch (CharacterCodingException cce)
            {
                Log.i(TAG, cce.getMessage());
                try
                {
                    ByteBuffer arrBuffer=buffer;
                    Charset isocs= Charset.forName("ISO-8859-1");
                    srespuesta=isocs.newDecoder().decode(arrBuffer).toString();
                }
                catch (CharacterCodingException cce2)
                {
                    Log.i(TAG, cce2.getMessage());
                    // Reached only if the ISO-8859-1 attempt also throws. Its message is returned
                    // with code 1008.
                    return new BackupException(cce2.getMessage(), 1008);
                }
            }

            // This check runs on the raw decoded text before parsing, so a reply containing "Error
            // 404" never reaches JSON parsing.
            if (srespuesta.contains("Error 404")) {
                return new BackupException("Error 404 en respuesta del servidor", 1008);
            }

            byte[] aux = {};
            byte[] aux2 = {'"'};
            String srespuestaAux = srespuesta.replace(new String(aux), new String(aux2));

            // Turns each quote directly preceding an opening brace into the brace alone, for
            // example "{ into {.
            byte[] aux3 = {'"','{'};
            byte[] aux4 = {'{'};
            srespuestaAux = srespuestaAux.replace(new String(aux3), new String(aux4));

            byte[] aux5 = {};
            byte[] aux6 = {'}'};
            srespuestaAux = srespuestaAux.replace(new String(aux5), new String(aux6));

            Log.i(TAG, "srespuestaAux=["+"["+srespuestaAux+"]"+"]");

            try {
                // A parse failure returns the parser message with the indeterminate error code.
                jsonData = new JSONObject(srespuestaAux);
            } catch (JSONException e) {

                return new BackupException(e.getMessage(), BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            }

            // This is an exact text match on "firma":"" without spaces. For example,
            // {"firma":"","mensaje":{"respCode":7}} returns code 7 before any field is touched.
            if (srespuestaAux.contains("\"firma\":\"\"")) { // firma vacia
                // Cargar los objetos contenidos en mensaje en los atributos del DTO
                // Atributo <respCode>
                if (!jsonData.has("mensaje")) {
                    return new BackupException("Error en la respuesta del servidor", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
                } else {
                    JSONObject jsonDataMessage = RedCLSJSONParser.getJsonObject(jsonData, "mensaje");
                    // Subnivel <mensaje>
                    if (!jsonDataMessage.has("respCode")) {
                        return new BackupException("Error en la respuesta del servidor", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
                    } else {
                        // This local variable shadows the field, so the field is not updated on
                        // this path. Code 0 continues to the general reading below.
                        int respCode = RedCLSJSONParser.getJsonInt(jsonDataMessage, "respCode");
                        if (respCode != 0) {
                            String auxResDesc = BackupErrorType.getDescription(respCode);
                            BackupException oBackupException;
                            if (auxResDesc.isEmpty()) {
                                // When BackupErrorType has no description for the code, the
                                // message comes from RedCLSErrorCodes, with "Error en la respuesta
                                // del servidor" as the default.
                                oBackupException = new BackupException(RedCLSErrorCodes.getExceptionFromCode(respCode,"Error en la respuesta del servidor").getMsgReturn(), respCode);
                            } else {
                                oBackupException = new BackupException(auxResDesc, respCode);
                            }
                            return oBackupException;
                        } else {
                            // Caso de exito
                        } // Subnivel <mensaje>
                    } // Nivel raiz <mensaje>
                }
            } // Firma vacia

            //Caso contrario
            // Nivel raiz <mensaje>
            if (!jsonData.has("mensaje")) {
                // This repeats the mensaje check because the empty-signature block above runs only
                // for that exact text.
                return new BackupException("Error en la respuesta del servidor", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            }
            // All remaining result data is taken from this nested object, unlike the category
            // reply, which reads from the root.
            JSONObject jsonDataMessage = RedCLSJSONParser.getJsonObject(jsonData, "mensaje");
            // Atributo <respDesc>
            if (jsonDataMessage.has("respDesc")) {
                this.respDesc = RedCLSJSONParser.getJsonString(jsonDataMessage, "respDesc");
            }
            // Atributo <respCode>
            if (jsonDataMessage.has("respCode")) {
                // A nonzero code is kept in the field and returned as the exception code, using
                // the same message choice as above.
                this.respCode = RedCLSJSONParser.getJsonInt(jsonDataMessage, "respCode");
                if (this.respCode != 0) {
                    String auxResDesc = BackupErrorType.getDescription(this.respCode);
                    BackupException oBackupException;
                    if (auxResDesc.isEmpty()) {
                        oBackupException = new BackupException(RedCLSErrorCodes.getExceptionFromCode(this.respCode,"Error en la respuesta del servidor").getMsgReturn(), respCode);
                    } else {
                        oBackupException = new BackupException(auxResDesc, this.respCode);
                    }
                    return oBackupException;
                }
            }
            // Atributo <firma> - Sin validación.
            RedCLSJSONParser.getJsonString(jsonData, "firma");
            // Cargar <productos> si esta si se espera que venga con datos
            if (jsonDataMessage.has("productos")) {
                // A new list each parse prevents accumulation across calls and leaves a
                // caller-supplied list unchanged.
                productos = null;
                productos = new ArrayList<>();
                // Array
                JSONArray jsonArray = RedCLSJSONParser.getJsonArray(jsonDataMessage, "productos");
                if (jsonArray != null) {
                    if (jsonArray.length() > 0) {
                        final int len = jsonArray.length();
                        for (int n = 0; n < len; n++) {
                            JSONObject oItem = null;
                            try {
                                // Elements that are not objects throw here, the exception is
                                // swallowed, and they are skipped. For example, [{...}, "x"]
                                // yields one product.
                                oItem = jsonArray.getJSONObject(n);
                            } catch (JSONException e) {
                            }
                            if (oItem != null) {
                                // Creacion de objeto <item>
                                DataProducto item = new DataProducto();
                                
                                // Every parsed product gets bajaLogica 0 regardless of the reply.
                                item.setBajaLogica(0);

                                // Atributo <codIdioma>
                                if (oItem.has("codIdioma")) {
                                    // Missing numeric keys become null here and missing text keys
                                    // become "", so absence is distinguishable from 0 for numbers.
                                    item.setCodIdioma(RedCLSJSONParser.getJsonInt(oItem, "codIdioma"));
                                } else {
                                    item.setCodIdioma(null);
                                }

                                // Atributo <codMoneda>
                                if (oItem.has("codMoneda")) {
                                    item.setCodMoneda(RedCLSJSONParser.getJsonInt(oItem, "codMoneda"));
                                } else {
                                    item.setCodMoneda(null);
                                }

                                // Atributo <descripcion>
                                if (oItem.has("descripcion")) {
                                    item.setDescripcion(RedCLSJSONParser.getJsonString(oItem, "descripcion"));
                                } else {
                                    item.setDescripcion("");
                                }

                                if (oItem.has("")) {
                                    item.setFuc(RedCLSJSONParser.getJsonString(oItem, ""));
                                } else {
                                    item.setFuc("");
                                }

                                // Atributo <idCategoria>
                                if (oItem.has("idCategoria")) {
                                    // The categories are read as a list of integers. A missing key
                                    // gives an empty list rather than null, so callers can iterate
                                    // it directly.
                                    item.setIdCategoria(RedCLSJSONParser.getJsonArrayListInteger(oItem, "idCategoria"));
                                } else {
                                    item.setIdCategoria(new ArrayList<>());
                                }

                                // Atributo <idProducto>
                                if (oItem.has("idProducto")) {
                                    item.setIdProducto(RedCLSJSONParser.getJsonInt(oItem, "idProducto"));
                                } else {
                                    item.setIdProducto(null);
                                }

                                // Atributo <idTipoMedida>
                                if (oItem.has("idTipoMedida")) {
                                    item.setIdTipoMedida(RedCLSJSONParser.getJsonInt(oItem, "idTipoMedida"));
                                } else {
                                    item.setIdTipoMedida(null);
                                }

                                // Atributo <impOferta>
                                if (oItem.has("impOferta")) {
                                    // Starts as null, so a value present but not convertible to a
                                    // double also ends as null. This differs from the VAT reply,
                                    // which falls back to 0.0.
                                    Double auxDouble = null;
                                    try {
                                        auxDouble = oItem.getDouble("impOferta");
                                    } catch (JSONException e) {
                                    }
                                    item.setImpOferta(auxDouble);
                                } else {
                                    item.setImpOferta(null);
                                }

                                // Atributo <importe>
                                if (oItem.has("importe")) {
                                    Double auxDouble = null;
                                    try {
                                        auxDouble = oItem.getDouble("importe");
                                    } catch (JSONException e) {
                                    }
                                    item.setImporte(auxDouble);
                                } else {
                                    item.setImporte(null);
                                }

                                if (oItem.has("")) {
                                    item.setIva(RedCLSJSONParser.getJsonInt(oItem, ""));
                                } else {
                                    item.setIva(null);
                                }

                                // Atributo <nombre>
                                if (oItem.has("nombre")) {
                                    item.setNombre(RedCLSJSONParser.getJsonString(oItem, "nombre"));
                                } else {
                                    item.setNombre("");
                                }


                                // Atributo <pais>
                                if (oItem.has("pais")) {
                                    item.setPais(RedCLSJSONParser.getJsonInt(oItem, "pais"));
                                } else {
                                    item.setPais(null);
                                }

                                // Atributo <porcentDescuento>
                                if (oItem.has("porcentDescuento")) {
                                    // The discount is read with the same rule as the prices: null
                                    // when the key is absent or not numeric.
                                    Double auxDouble = null;
                                    try {
                                        auxDouble = oItem.getDouble("porcentDescuento");
                                    } catch (JSONException e) {
                                    }
                                    item.setPorcentDescuento(auxDouble);
                                } else {
                                    item.setPorcentDescuento(null);
                                }

                                // Atributo <refProducto>
                                if (oItem.has("refProducto")) {
                                    item.setRefProducto(RedCLSJSONParser.getJsonString(oItem, "refProducto"));
                                } else {
                                    item.setRefProducto("");
                                }

                                // Atributo <urlImagen>
                                if (oItem.has("urlImagen")) {
                                    item.setUrlImagen(RedCLSJSONParser.getJsonString(oItem, "urlImagen"));
                                } else {
                                    item.setUrlImagen("");
                                }

                                // The image data is never taken from the reply and is always reset
                                // to an empty string.
                                item.setImg64("");
                                // Agregando <item> a la lista
                                this.productos.add(item);
                            } // if
                        } // for
                    } // if - tamaño
                } // if - jsonArray
            } // JSONArray
            else { // no contiene productos
                // The failure is recorded only in the fields, and the method still returns null.
                // Callers must check getRespCode or a null getProductos to detect it.
                this.respCode = BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode();
                setRespDesc("Error en la respuesta del servidor");
                productos = null;
            }
            // jsonData
        }  //if(buffer)
        else
        {
            return new BackupException("Respuesta vacía desde servidor", 1008);
        }

        // Null here means the reply was accepted.
        return exception;
    }

}
