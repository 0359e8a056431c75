/*
 * Turns a server reply listing units of measure into this response object. setupFromServerResponse
 * decodes the byte buffer as UTF-8, retrying with ISO-8859-1 if that fails, applies fixed text
 * replacements and parses the result as a JSON object. It then reads respCode and respDesc from
 * the top level and, when the code is 0, fills medidas with one TiposMedida per object in the
 * "medidas" array. Failures are returned as a BackupException instead of being thrown, and a null
 * return means the fields were filled. The public idioma field is overwritten for each parsed
 * entry, so it ends up holding the last entry's language code.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSErrorCodes;
import es.lorlavan.paysys.Utils.RedCLSJSONParser;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.BackupException;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.TiposMedida;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its fields start as code 0, an empty description and an empty list, and setupFromServerResponse
 * overwrites them from the reply.
 */
public class RedCLSRespuestaConsultaUnidadesMedidaDTO extends BackupGenericLibraryResponse {

    /**
     * Set from codIdioma of each entry as it is parsed, or to 2 when that entry lacks the key. It
     * keeps its previous value when no entry is parsed.
     */
    public int idioma;
    private static final String TAG = "RedCLSRespuestaConsultaUnidadesMedidaDTO";
    private List<TiposMedida> medidas;	//Array de Medidas
    private int respCode;	//Resp Code
    private String respDesc;	//Descripción del codigo de respuesta

    public RedCLSRespuestaConsultaUnidadesMedidaDTO() {
        super();
        this.respCode = 0;
        this.respDesc = "";
        this.medidas = new ArrayList<TiposMedida>();
    }

    /**
     * The list is stored by reference, so the caller and this object share the same instance.
     */
    public RedCLSRespuestaConsultaUnidadesMedidaDTO(int c, String d, List<TiposMedida> m) {
        super();
        this.respCode = c;
        this.respDesc = d;
        this.medidas = m;
    }

    /**
     * @return the medidas
     */
    public List<TiposMedida> getMedidas() {
        return medidas;
    }

    /**
     * @return the respCode
     */
    public int getRespCode() {
        return respCode;
    }

    /**
     * @return the respDesc
     */
    public String getRespDesc() {
        return respDesc;
    }

    /**
     * @param medidas the medidas to set
     */
    public void setMedidas(List<TiposMedida> medidas) {
        this.medidas = medidas;
    }

    /**
     * @param respCode the respCode to set
     */
    public void setRespCode(int respCode) {
        this.respCode = respCode;
    }

    /**
     * @param respDesc the respDesc to set
     */
    public void setRespDesc(String respDesc) {
        this.respDesc = respDesc;
    }

    /**
     * Returns null on success. Returns code 1008 for an unusable buffer, a decode failure or a 404
     * page, and the indeterminate code for bad JSON or a missing "mensaje". A non-zero respCode
     * from the server returns that code. A reply without "medidas" still returns null but sets
     * respCode to the indeterminate code and medidas to null, so callers must also check
     * getRespCode.
     */
    public BackupException setupFromServerResponse(ByteBuffer bb) {

        Log.i(TAG, "setupFromServerResponse::begin");

        // A null buffer, or one not backed by an array, is rejected before any decoding is tried.
        if (bb == null || !bb.hasArray()) {
            return new BackupException("Respuesta vacía desde servidor", 1008);
        }
        String srespuesta = "";

        Charset charset;
        CharsetDecoder decoder;

        try {
            charset = Charset.forName("UTF-8");
            decoder = charset.newDecoder();
            // A decoder from newDecoder reports malformed input by throwing, and that exception is
            // what triggers the ISO-8859-1 retry below.
            srespuesta = decoder.decode(bb).toString();
        } catch (CharacterCodingException e) {
            Log.i(TAG, e.getMessage());

            //Si no se puede decodificar como UTF-8 se reintenta con ISO-8859-1
            try {
                charset = Charset.forName("ISO-8859-1");
                decoder = charset.newDecoder();
                srespuesta = decoder.decode(bb).toString();
            } catch (CharacterCodingException e1) {
                Log.i(TAG, e1.getMessage());
                return new BackupException(e1.getMessage(), 1008);
            }

        }

        // A plain-text 404 page is caught here by substring before JSON parsing, so it reports
        // 1008 instead of a parser error.
        if (srespuesta.contains("Error 404")) {
            return new BackupException("Error 404 en respuesta del servidor", 1008);
        }

        //Correcciones sobre el JSON recibido antes de parsearlo
        srespuesta = srespuesta.replace(new String(new byte[]{}), new String(new byte[]{34}));
        srespuesta = srespuesta.replace(new String(new byte[]{34, 123}), new String(new byte[]{123}));
        srespuesta = srespuesta.replace(new String(new byte[]{}), new String(new byte[]{125}));

        Log.i(TAG, "srespuestaAux=[[" + srespuesta + "]]");

        JSONObject jObj = null;
        JSONArray jArr = null;
        try {
            // Any text that is not a JSON object returns the indeterminate code, with the parser's
            // message as the description.
            jObj = new JSONObject(srespuesta);
        } catch (JSONException e) {
            return new BackupException(e.getMessage(), BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        }

        // Only the presence of the "mensaje" key is checked here; its value is never read in this
        // method.
        if (jObj.has("mensaje")) {
            //Obtenemos los datos de la primera capa
            if(jObj.has("respDesc")) respDesc = RedCLSJSONParser.getJsonString(jObj, "respDesc");
            if(jObj.has("respCode")) {
                respCode = RedCLSJSONParser.getJsonInt(jObj, "respCode");
                if(respCode != 0) {
                    // An empty BackupErrorType description falls back to RedCLSErrorCodes. For
                    // example, a code with no BackupErrorType text gets the message
                    // RedCLSErrorCodes builds for it, while the exception keeps the server's code.
                    String descripcionError = BackupErrorType.getDescription(respCode);
                    BackupException fe;

                    if(descripcionError.isEmpty()){
                        RedCLSProcesoErroneoException rpe = RedCLSErrorCodes.getExceptionFromCode(respCode, "Error en la respuesta del servidor");
                        fe = new BackupException(rpe.getMsgReturn(), respCode);
                    }else{
                        fe = new BackupException(descripcionError, respCode);
                    }
                    return fe;
                }
            }

            //Obtenemos la lista de medidas
            if (jObj.has("medidas")) {

                // A new list replaces the default or any earlier one. An empty or unreadable array
                // leaves it empty, not null.
                medidas = null;
                medidas = new ArrayList<TiposMedida>();

                jArr = RedCLSJSONParser.getJsonArray(jObj, "medidas");
                if (jArr != null && jArr.length() > 0) {
                    int lenJArr = jArr.length();

                    for (int i = 0; i < lenJArr; i++) {
                        JSONObject jObjTmp = null;
                        try {
                            // Entries that are not JSON objects are skipped silently, so the list
                            // can be shorter than the array.
                            jObjTmp = jArr.getJSONObject(i);
                        } catch (JSONException e) {
                        }
                        if (jObjTmp != null) {
                            // Missing keys take defaults: idMedida 0, codIdioma 2, and empty
                            // strings for the description and the name.
                            TiposMedida ti = new TiposMedida();
                            if (jObjTmp.has("idMedida")) {
                                ti.setIdMedida(RedCLSJSONParser.getJsonInt(jObjTmp, "idMedida"));
                            } else {
                                ti.setIdMedida(0);
                            }

                            if (jObjTmp.has("codIdioma")) {
                                idioma = RedCLSJSONParser.getJsonInt(jObjTmp, "codIdioma");
                                ti.setCodIdioma(idioma);
                            } else {
                                ti.setCodIdioma(2);
                                idioma = 2;
                            }

                            if (jObjTmp.has("descripcionMedida")) {
                                ti.setDescripcionMedida(RedCLSJSONParser.getJsonString(jObjTmp,"descripcionMedida"));
                            } else {
                                ti.setDescripcionMedida("");
                            }

                            if (jObjTmp.has("nombreMedida")) {
                                ti.setNombreMedida(RedCLSJSONParser.getJsonString(jObjTmp, "nombreMedida"));
                            } else {
                                ti.setNombreMedida("");
                            }
                            medidas.add(ti);
                        }
                    }
                }

            } else {
                // Not returned as an error. The failure is left in respCode, respDesc and a null
                // list.
                respCode = BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode();
                this.setRespDesc("Error en la respuesta del servidor");
                medidas = null;
            }

        } else {
            return new BackupException("Error en la respuesta del servidor", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        }

        return null;
    }


}
