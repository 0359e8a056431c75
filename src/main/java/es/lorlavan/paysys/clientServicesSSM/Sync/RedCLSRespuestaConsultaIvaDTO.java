/*
 * Decodes a server reply for the VAT-type query and fills this object's result code, description
 * and TiposIva list. setupFromServerResponse decodes UTF-8 with an ISO-8859-1 fallback and rejects
 * text containing "Error 404". It adjusts the text, parses it as JSON and requires a root mensaje
 * key. It then reads respDesc, respCode and tiposIva from the root, returning null on success or a
 * BackupException. Unlike the category and product replies, there is no empty-signature check.
 * While building items it also overwrites the public codPais field.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync;

import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSErrorCodes;
import es.lorlavan.paysys.Utils.RedCLSJSONParser;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.BackupException;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.TiposIva;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedCLSRespuestaConsultaIvaDTO extends BackupGenericLibraryResponse {

    private static final String TAG = "RedCLSRespuestaConsultaIvaDTO";

    /**
     * Stays 0 unless the root has respCode. If tiposIva is missing, this is set to the
     * indeterminate error code.
     */
    private int respCode;

    private String respDesc;

    /**
     * Replaced on each parse. It becomes null when the reply lacks tiposIva.
     */
    private List<TiposIva> tiposIva;

    /**
     * Written during parsing with each item's country, so after a parse it holds the last item's
     * value. It stays at its previous value (initially 0) if the array is empty.
     */
    public int codPais;


    /**
     * Starts with an empty list so getTiposIva is non-null before parsing.
     */
    public RedCLSRespuestaConsultaIvaDTO() {
        super();
        respCode = 0;
        respDesc = "";
        tiposIva = new ArrayList<>();
    }

    /**
     * Stores the caller's list reference. A later parse replaces it.
     */
    public RedCLSRespuestaConsultaIvaDTO(int respCode, String respDesc, List<TiposIva> tiposIva) {
        this.respCode = respCode;
        this.respDesc = respDesc;
        this.tiposIva = tiposIva;
    }

    public int getRespCode() {
        return respCode;
    }

    public String getRespDesc() {
        return respDesc;
    }

    public List<TiposIva> getTiposIva() {
        return tiposIva;
    }

    public void setRespCode(int respCode) {
        this.respCode = respCode;
    }

    public void setRespDesc(String respDesc) {
        this.respDesc = respDesc;
    }

    public void setTiposIva(List<TiposIva> tiposIva) {
        this.tiposIva = tiposIva;
    }

    /**
     * Returns null on success and a BackupException otherwise. respDesc and respCode may already
     * be updated when an exception is returned for a nonzero respCode.
     */
    public BackupException setupFromServerResponse(ByteBuffer buffer) {
        Log.i(TAG, "setupFromServerResponse::begin");

        BackupException exception = null;
        String srespuesta;

        JSONObject jsonData;
        // A buffer without a backing array gets the same 1008 "empty response" exception as null.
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

            // The whole decoded text is checked before JSON parsing, so a reply containing "Error
            // 404" is rejected as 1008.
            if (srespuesta.contains("Error 404")) {
                return new BackupException("Error 404 en respuesta del servidor", 1008);
            }

            byte[] aux = {};
            byte[] aux2 = {'"'};
            String srespuestaAux = srespuesta.replace(new String(aux), new String(aux2));

            // Turns each quote directly before an opening brace into the brace alone, for example
            // "{ into {.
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

            // Caso de exito
            // Nivel raiz <mensaje>
            if (!jsonData.has("mensaje")) {
                // Only the presence of mensaje is checked. Its contents are not read.
                return new BackupException("Error en la respuesta del servidor", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            }
            // Atributo <respDesc>
            if (jsonData.has("respDesc")) {
                this.respDesc = RedCLSJSONParser.getJsonString(jsonData, "respDesc");
            }
            // Atributo <respCode>
            if (jsonData.has("respCode")) {
                // A nonzero code stays in the field and is returned as the exception code. The
                // message is the BackupErrorType description, or the RedCLSErrorCodes text when
                // that description is empty.
                this.respCode = RedCLSJSONParser.getJsonInt(jsonData, "respCode");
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

            if (jsonData.has("tiposIva")) {
                // A new list each parse keeps repeated calls from accumulating entries.
                tiposIva = null;
                tiposIva = new ArrayList<>();
                // Array
                JSONArray jsonArray = RedCLSJSONParser.getJsonArray(jsonData, "tiposIva");
                if (jsonArray != null) {
                    if (jsonArray.length() > 0) {
                        final int len = jsonArray.length();
                        for (int n = 0; n < len; n++) {
                            JSONObject oItem = null;
                            try {
                                // Non-object elements throw here, the exception is swallowed, and
                                // they are skipped.
                                oItem = jsonArray.getJSONObject(n);
                            } catch (JSONException e) {
                            }
                            if (oItem != null) {
                                // Creacion de objeto <item>
                                TiposIva item = new TiposIva();

                                if (oItem.has("")) {
                                    item.setIdIva(RedCLSJSONParser.getJsonInt(oItem, ""));
                                } else {
                                    item.setIdIva(0);
                                }

                                // Pais por defecto: 724
                                int itemCodPais;
                                if (oItem.has("")) {
                                    itemCodPais = RedCLSJSONParser.getJsonInt(oItem, "");
                                } else {
                                    itemCodPais = 724;
                                }
                                item.setCodPais(itemCodPais);

                                // Overwritten for each item, so with items from countries A then B
                                // the field ends as B.
                                this.codPais = itemCodPais;

                                if (oItem.has("")) {
                                    // Starts at 0.0, so a value present but not convertible to a
                                    // double is stored as 0.0 rather than null.
                                    Double auxDouble = 0.0;
                                    try {
                                        auxDouble = oItem.getDouble("");
                                    } catch (JSONException e) {
                                    }
                                    item.setPorcIva(auxDouble);
                                } else {
                                    item.setPorcIva(0.0);
                                }

                                // Agregando <item> a la lista
                                this.tiposIva.add(item);
                            } // if
                        } // for
                    } // if - tamaño
                } // if - jsonArray
            } // JSONArray
            else { // no contiene ivas
                // The failure is recorded in the fields only. The method still returns null, so
                // callers must also check getRespCode or a null getTiposIva.
                this.respCode = BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode();
                setRespDesc("Error en la respuesta del servidor");
                tiposIva = null;
            }
            // jsonData
        }  //if(buffer)
        else
        {
            return new BackupException("Respuesta vacía desde servidor", 1008);
        }

        // Null here means success.
        return exception;
    }

}
