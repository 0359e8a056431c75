/*
 * Turns a paged reply of a shop's sales into this response object. setupFromServerResponse uses
 * the same decode, replacement and JSON parse steps as the units-of-measure response. If the text
 * holds an empty "firma" value, it first checks respCode inside the nested "mensaje" object. It
 * then reads the top-level respCode and respDesc, the paging counters and the "ventas" array,
 * building one Ventas per entry with its DataProductoVenta list and a concatenated serialized form
 * of those products. Errors are returned as a BackupException and null means success. A missing
 * "ventas" array is reported only through respCode, respDesc and a null list.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSErrorCodes;
import es.lorlavan.paysys.Utils.RedCLSJSONParser;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.BackupException;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.DataProductoVenta;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.Ventas;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Datos de respuesta obtenidos de consultar las ventas de un comercio
 *
 */

public class RedCLSRespuestaConsultaVentasDTO extends BackupGenericLibraryResponse {

    /**
     * Log tag used by every Log.i call in this class.
     */
    private static final String TAG = "RedCLSRespuestaConsultaVentasDTO";
    private int numElem;	//Numero de Elementos TOTALES
    private int paginaActual;	//Número de página mostrada
    private int respCode;	//Resp Code
    private String respDesc;	//Descripción del codigo de respuesta
    private int totalPaginas;	//Número Total de Páginas
    private List<Ventas> ventas;	//Array de Ventas

    /**
     * Defaults are code 0, an empty description, all paging counters 0 and an empty sales list.
     */
    public RedCLSRespuestaConsultaVentasDTO() {
        super();
        this.respCode = 0;
        this.respDesc = "";
        this.totalPaginas = 0;
        this.paginaActual = 0;
        this.numElem = 0;
        this.ventas = new ArrayList<Ventas>();
    }

    /**
     * Arguments are, in order: code, description, total pages, current page, element count and
     * list. The list is kept by reference, not copied.
     */
    public RedCLSRespuestaConsultaVentasDTO(int c, String d, int tP, int pA, int nE, List<Ventas> v) {
        super();
        this.respCode = c;
        this.respDesc = d;
        this.totalPaginas = tP;
        this.paginaActual = pA;
        this.numElem = nE;
        this.ventas = v;
    }

    /**
     * @return the numElem
     */
    public int getNumElem() {
        return numElem;
    }

    /**
     * @return the paginaActual
     */
    public int getPaginaActual() {
        return paginaActual;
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
     * @return the totalPaginas
     */
    public int getTotalPaginas() {
        return totalPaginas;
    }

    /**
     * @return the ventas
     */
    public List<Ventas> getVentas() {
        return ventas;
    }

    /**
     * @param numElem the numElem to set
     */
    public void setNumElem(int numElem) {
        this.numElem = numElem;
    }

    /**
     * @param paginaActual the paginaActual to set
     */
    public void setPaginaActual(int paginaActual) {
        this.paginaActual = paginaActual;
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
     * @param totalPaginas the totalPaginas to set
     */
    public void setTotalPaginas(int totalPaginas) {
        this.totalPaginas = totalPaginas;
    }

    /**
     * @param ventas the ventas to set
     */
    public void setVentas(List<Ventas> ventas) {
        this.ventas = ventas;
    }

    /**
     * Returns null on success. Returns 1008 for an unusable buffer, a decode failure or a 404
     * page; the indeterminate code for bad JSON or a missing "mensaje"; and the server's code when
     * either respCode check finds a non-zero value. A reply without "ventas" still returns null,
     * but leaves respCode at the indeterminate code and ventas at null.
     */
    public BackupException setupFromServerResponse(ByteBuffer bb) {

        Log.i(TAG, "setupFromServerResponse::begin");

        // A null buffer, or one not backed by an array, returns 1008 without decoding.
        if (bb == null || !bb.hasArray()) {
            return new BackupException("Respuesta vacía desde servidor", 1008);
        }

        String srespuesta = "";
        Charset charset;
        CharsetDecoder decoder;

        try {
            charset = Charset.forName("UTF-8");
            decoder = charset.newDecoder();
            // A decoder from newDecoder throws on malformed input, and that exception is what
            // triggers the ISO-8859-1 retry.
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

        // A plain-text 404 page is caught by substring before parsing, so it yields 1008 instead
        // of a JSON error.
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
            // Text that is not a JSON object returns the indeterminate code with the parser's
            // message.
            jObj = new JSONObject(srespuesta);
        } catch (JSONException e) {
            return new BackupException(e.getMessage(), BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        }

        //Con firma vacía el código de respuesta viene dentro del mensaje
        if (srespuesta.contains("\"firma\":\"\"")) {
            // The empty-firma test is a raw substring match on the corrected text, so it fires
            // only when the value is written with no spaces around the colon. Once it fires, a
            // missing "mensaje" or a "mensaje" without respCode is an error, while a code of 0
            // falls through to the top-level checks below.
            if (jObj.has("mensaje")) {

                JSONObject jObj1;
                jObj1 = RedCLSJSONParser.getJsonObject(jObj, "mensaje");

                if (jObj1.has("respCode")) {
                    int codRespuesta = RedCLSJSONParser.getJsonInt(jObj1, "respCode");

                    // Same description lookup as the top-level check: the BackupErrorType text
                    // first, then the RedCLSErrorCodes message when that text is empty, and the
                    // nested code becomes the exception's code.
                    if(codRespuesta != 0){
                        String descripcionError = BackupErrorType.getDescription(codRespuesta);
                        BackupException fe;

                        if(descripcionError.isEmpty()){
                            RedCLSProcesoErroneoException rpe = RedCLSErrorCodes.getExceptionFromCode(codRespuesta, "Error en la respuesta del servidor");
                            fe = new BackupException(rpe.getMsgReturn(), codRespuesta);
                        }else{
                            fe = new BackupException(descripcionError, codRespuesta);
                        }
                        return fe;
                    }
                } else {
                    return new BackupException("Error en la respuesta del servidor", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
                }
            } else {
                return new BackupException("Error en la respuesta del servidor", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            }
        }

        // When the empty-firma branch ran, "mensaje" is already known to exist, so this test
        // matters only for replies with a non-empty or absent firma.
        if (jObj.has("mensaje")) {

            //Obtenemos los datos de la primera capa
            if(jObj.has("respDesc")) respDesc = RedCLSJSONParser.getJsonString(jObj, "respDesc");
            if(jObj.has("respCode")) {
                respCode = RedCLSJSONParser.getJsonInt(jObj, "respCode");
                if(respCode != 0){
                    String descripcionError = BackupErrorType.getDescription(respCode);
                    BackupException fe;

                    if(descripcionError.isEmpty()){
                        // For example, a non-zero code without BackupErrorType text gets the
                        // message that RedCLSErrorCodes builds for it, and the exception still
                        // carries the server's code.
                        RedCLSProcesoErroneoException rpe = RedCLSErrorCodes.getExceptionFromCode(respCode, "Error en la respuesta del servidor");
                        fe = new BackupException(rpe.getMsgReturn(), respCode);
                    }else{
                        fe = new BackupException(descripcionError, respCode);
                    }
                    return fe;
                }
            }

            //Obtenemos los datos de la segunda capa --> FIRMA  (opcional)
            String firma = RedCLSJSONParser.getJsonString(jObj, "firma");

            //Obtenemos los datos de la segunda capa
            if (jObj.has("numElem")) {
                // Each paging counter is 0 when absent. The counters are taken as given and are
                // not checked against the number of sales parsed.
                numElem = RedCLSJSONParser.getJsonInt(jObj, "numElem");
            }else{
                numElem = 0;
            }
            if (jObj.has("paginaActual")) {
                paginaActual = RedCLSJSONParser.getJsonInt(jObj, "paginaActual");
            }else{
                paginaActual = 0;
            }
            if (jObj.has("totalPaginas")) {
                totalPaginas = RedCLSJSONParser.getJsonInt(jObj, "totalPaginas");
            }else{
                totalPaginas = 0;
            }

            if (jObj.has("ventas")) {

                // A new list replaces the default or any earlier one. An empty or unreadable array
                // leaves it empty, not null.
                ventas = null;
                ventas = new ArrayList<Ventas>();
                jArr = RedCLSJSONParser.getJsonArray(jObj, "ventas");

                if (jArr != null && jArr.length() > 0) {
                    int lenJArr = jArr.length();

                    for (int i = 0; i < lenJArr; i++) {
                        JSONObject jObjTmp = null;
                        try {
                            // Entries that are not JSON objects are skipped silently, so ventas
                            // can hold fewer items than the array.
                            jObjTmp = jArr.getJSONObject(i);
                        } catch (JSONException e) {
                        }

                        if (jObjTmp != null) {

                            Ventas v = new Ventas();
                            // flagLogica and daoid are reset to 0 for every sale built from the
                            // reply.
                            v.flagLogica = 0;
                            v.daoid = 0;

                            // Decimal fields are read with JSONObject.getDouble. A value it cannot
                            // read as a number, such as "abc", becomes 0.0, the same as a missing
                            // key, instead of aborting the parse.
                            if (jObjTmp.has("descuento")) {
                                Double d;
                                try {
                                    d = jObjTmp.getDouble("descuento");
                                }catch (JSONException ee) {
                                    d = 0.0;
                                }
                                v.setDescuento(d);
                            } else {
                                v.setDescuento(0.0);
                            }

                            if (jObjTmp.has("ipOperacion")) {
                                // The IP text is trimmed of surrounding whitespace before it is
                                // stored.
                                v.setIpOperacion(RedCLSJSONParser.getJsonString(jObjTmp, "ipOperacion").trim());
                            } else {
                                v.setIpOperacion("");
                            }

                            if (jObjTmp.has("latitud")) {
                                Double d;
                                try {
                                    d = jObjTmp.getDouble("latitud");
                                }catch (JSONException ee) {
                                    d = 0.0;
                                }
                                v.setLatitud(d);
                            } else {
                                v.setLatitud(0.0);
                            }

                            if (jObjTmp.has("longitud")) {
                                Double d;
                                try {
                                    d = jObjTmp.getDouble("longitud");
                                } catch (JSONException ee) {
                                    d = 0.0;
                                }
                                v.setLongitud(d);
                            } else {
                                v.setLongitud(0.0);
                            }

                            // A missing estado is stored as an empty string.
                            if (jObjTmp.has("estado")) {
                                String sEstado = RedCLSJSONParser.getJsonString(jObjTmp, "estado");
                                if(sEstado.isEmpty())sEstado = "";
                                v.setEstado(sEstado);
                            } else {
                                v.setEstado("");
                            }

                            Date dateVenta;
                            if (jObjTmp.has("fechaVenta")) {
                                Long l;
                                try {
                                    // The sale date is read as a long and used as milliseconds
                                    // since the epoch for both the Timestamp and the Date, so both
                                    // carry the same instant. A missing or unreadable value gives
                                    // 0, the epoch itself.
                                    l = jObjTmp.getLong("fechaVenta");
                                } catch (JSONException ee) {
                                    l = 0L;
                                }
                                v.setFechaVenta(new Timestamp(l));
                                dateVenta = new Date(l.longValue());
                            } else {
                                Long l = 0L;
                                v.setFechaVenta(new Timestamp(l));
                                dateVenta = new Date(l.longValue());
                            }
                            // dateFechaVenta is set in both branches, so it is never left unset
                            // for a parsed sale.
                            v.dateFechaVenta = dateVenta;

                            if (jObjTmp.has("")) {
                                v.setFuc(RedCLSJSONParser.getJsonString(jObjTmp, "").trim());
                            } else {
                                v.setFuc("");
                            }

                            if (jObjTmp.has("idVenta")) {
                                int idVentaAux = RedCLSJSONParser.getJsonInt(jObjTmp, "idVenta");
                                // Each sale id is logged as it is parsed.
                                Log.i(TAG, "idVenta=" + idVentaAux);
                                v.setIdVenta(idVentaAux);
                            } else {
                                v.setIdVenta(0);
                            }

                            // Amount fields follow the decimal rule above: a missing or
                            // non-numeric value is stored as 0.0.
                            if (jObjTmp.has("importe_final")) {
                                Double d;
                                try {
                                    d = jObjTmp.getDouble("importe_final");
                                } catch (JSONException ee) {
                                    d = 0.0;
                                }
                                v.setImporte_final(d);
                            } else {
                                v.setImporte_final(0.0);
                            }

                            if (jObjTmp.has("importe_inicial")) {
                                Double d;
                                try {
                                    d = jObjTmp.getDouble("importe_inicial");
                                } catch (JSONException ee) {
                                    d = 0.0;
                                }
                                v.setImporte_inicial(d);
                            } else {
                                v.setImporte_inicial(0.0);
                            }

                            if (jObjTmp.has("importe_propina")) {
                                Double d;
                                try {
                                    d = jObjTmp.getDouble("importe_propina");
                                } catch (JSONException ee) {
                                    d = 0.0;
                                }
                                v.setImporte_propina(d);
                            } else {
                                v.setImporte_propina(0.0);
                            }

                            if (jObjTmp.has("importe_sinIva")) {
                                Double d;
                                try {
                                    d = jObjTmp.getDouble("importe_sinIva");
                                } catch (JSONException ee) {
                                    d = 0.0;
                                }
                                v.setImporte_sinIva(d);
                            } else {
                                v.setImporte_sinIva(0.0);
                            }

                            // When moneda is absent, 978 is stored.
                            if (jObjTmp.has("moneda")) {
                                v.setMoneda(RedCLSJSONParser.getJsonInt(jObjTmp, "moneda"));
                            } else {
                                v.setMoneda(978);
                            }

                            if (jObjTmp.has("order")) {
                                v.setOrder(RedCLSJSONParser.getJsonString(jObjTmp, "order"));
                            } else {
                                v.setOrder("");
                            }

                            // Both an absent key and an empty string give "9". For example,
                            // "sistema_procesa":"" is stored as "9".
                            if (jObjTmp.has("sistema_procesa")) {
                                String s = RedCLSJSONParser.getJsonString(jObjTmp, "sistema_procesa");
                                if(s.isEmpty()) s = "9";
                                v.setSistema_procesa(s);
                            } else {
                                v.setSistema_procesa("9");
                            }

                            // terminal and tipo below each default to 0 when absent.
                            if (jObjTmp.has("terminal")) {
                                v.setTerminal(RedCLSJSONParser.getJsonInt(jObjTmp, "terminal"));
                            } else {
                                v.setTerminal(0);
                            }

                            if (jObjTmp.has("tipo")) {
                                v.setTipo(RedCLSJSONParser.getJsonInt(jObjTmp, "tipo"));
                            } else {
                                v.setTipo(0);
                            }

                            // A fresh product list and builder are made for each sale, so sales
                            // never share them. A sale without products gets an empty list and an
                            // empty serialized string.
                            List<DataProductoVenta> productos = new ArrayList<DataProductoVenta>();
                            StringBuilder sbProds = new StringBuilder("");

                            if (jObjTmp.has("productos")) {

                                JSONArray jArrProds = RedCLSJSONParser.getJsonArray(jObjTmp, "productos");

                                if (jArrProds != null && jArrProds.length() > 0) {

                                    int lenJArrProds = jArrProds.length();

                                    for (int j = 0; j < lenJArrProds; j++) {
                                        JSONObject jObjProds = null;
                                        try {
                                            // Product entries that are not JSON objects are
                                            // skipped silently.
                                            jObjProds = jArrProds.getJSONObject(j);
                                        } catch (JSONException e2) {
                                        }
                                        if (jObjProds != null) {
                                            // Missing product keys give 0 for idProducto and
                                            // tipoMedida and 0.0 for importeUnidad and unidades.
                                            // Non-numeric decimals also become 0.0.
                                            DataProductoVenta dpv = new DataProductoVenta();

                                            if (jObjProds.has("idProducto")) {
                                                dpv.setIdProducto(RedCLSJSONParser.getJsonInt(jObjProds, "idProducto"));
                                            } else {
                                                dpv.setIdProducto(0);
                                            }
                                            if (jObjProds.has("tipoMedida")) {
                                                dpv.setTipoMedida(RedCLSJSONParser.getJsonInt(jObjProds, "tipoMedida"));
                                            } else {
                                                dpv.setTipoMedida(0);
                                            }

                                            if (jObjProds.has("importeUnidad")) {
                                                Double d;
                                                try {
                                                    d = jObjProds.getDouble("importeUnidad");
                                                } catch (JSONException ee) {
                                                    d = 0.0;
                                                }
                                                dpv.setImporteUnidad(d);
                                            } else {
                                                dpv.setImporteUnidad(0.0);
                                            }

                                            if (jObjProds.has("unidades")) {
                                                Double d;
                                                try {
                                                    d = jObjProds.getDouble("unidades");
                                                } catch (JSONException ee) {
                                                    d = 0.0;
                                                }
                                                dpv.setUnidades(d);
                                            } else {
                                                dpv.setUnidades(0.0);
                                            }

                                            productos.add(dpv);
                                            // Serialized products are appended in array order with
                                            // no separator. With two products, the result is the
                                            // first product's serializar() output immediately
                                            // followed by the second's.
                                            String sDpv = dpv.serializar();
                                            sbProds.append(sDpv);

                                        }
                                    }
                                }
                            }
                            // Both the serialized string and the list are set on every sale, even
                            // when they are empty.
                            v.serialProductosventa = sbProds.toString();
                            v.setProductos(productos);
                            ventas.add(v);
                        }
                    }
                }
            }else{
                // This path does not return an error. Paging counters already read are kept, while
                // respCode, respDesc and a null ventas carry the failure.
                respCode = BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode();
                this.setRespDesc("Error en la respuesta del servidor");
                ventas = null;
            }
        } else {
            return new BackupException("Error en la respuesta del servidor", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        }

        // Reached both on full success and when "ventas" was missing, so null alone does not mean
        // the sales were filled.
        return null;
    }

}
