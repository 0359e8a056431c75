/*
 * Builds JSON request bodies from catalogue DTOs and parses backend JSON replies into response
 * DTOs with lists of categories, VAT types, products and measurement units. Every converter
 * catches JSONException, logs it and returns null, so callers get either a complete object or null
 * and never a partly filled one. Parsing a product query also downloads each product's image, one
 * request at a time, through a static HTTP client that is fetched again for every download. The
 * image is sent with the session cookie of the query's terminal user and stored on the product as
 * Base64 JPEG text.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSHttpPetition;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.ConsultaCategoriaDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.ConsultaProductosDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.DataCategoria;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.DataProducto;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.GestionCategoriasDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.GestionProductosDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.MensajeDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.TiposIva;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.TiposMedida;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 ===========================================================================
 Clase: JSONHelper
 ===========================================================================
 Descripción: Conversion objetos a json y viceversa.
 ===========================================================================
 */

public class JSONHelper {

    /**
     * Cliente http compartido para las comunicaciones con el backend
     */
    private static DefaultHttpClient httpClient;

    /*
    json generacion
     */
    public static String consultaCategoriaToJSon(ConsultaCategoriaDTO consultaCategoria) {
        JSONObject json = new JSONObject();
        try {
            // Android's org.json drops a key when put receives a null object, so a null getter
            // result leaves that key out of the body rather than writing JSON null.
            json.put("codIdioma", consultaCategoria.getCodIdioma());
            json.put("fuc", consultaCategoria.getFuc());
            json.put("catPadre", consultaCategoria.getCatPadre());
            // The parent category goes out as "catPadre" here but as "idCategoriaPadre" in
            // gestionCategoriasToJSon, so the two request builders cannot share key names.
            json.put("idCategoria", consultaCategoria.getIdCategoria());

            return json.toString();
        } catch (JSONException ex) {
            Log.e("error json consultaCategoriaToJSon","no se ha podido generar json");
        }

        return null;
    }

    /**
     * Sends only the country code. The reply is read by respuestaConsultaIvaFromJSon.
     */
    public static String consultaIvaToJSon(RedCLSConsultaIvaDTO consultaIva) {
        JSONObject json = new JSONObject();
        try {
            json.put("codPais", consultaIva.getCodPais());
            return json.toString();
        } catch (JSONException ex) {
            Log.e("consultaIvaToJSon","error generando json");
        }
        return null;
    }

    /**
     * The field order differs from consultaCategoriaToJSon, but JSONObject is keyed, so order in
     * the output text is not part of the format.
     */
    public static String consultaProductoToJSon(ConsultaProductosDTO consultaCategoria) {
        JSONObject json = new JSONObject();
        try {
            json.put("fuc", consultaCategoria.getFuc());
            json.put("idProducto", consultaCategoria.getIdProducto());
            json.put("idCategoria", consultaCategoria.getIdCategoria());
            json.put("codIdioma", consultaCategoria.getCodIdioma());

            return json.toString();
        } catch (JSONException ex) {
            Log.e("error json productos","no se ha podido generar json");
        }

        return null;
    }

    /**
     * This request names the language "idioma", unlike the "codIdioma" key used by the other
     * request builders.
     */
    public static String consultaUnidadesMedidaToJSon(RedCLSConsultaUnidadesMedidasDTO consultaUnidadesMedida) {
        JSONObject json = new JSONObject();
        try {
            json.put("idioma", consultaUnidadesMedida.getIdioma());
            return json.toString();
        } catch (JSONException ex) {
            Log.e("consultaUnidadesMedidaToJSon", "error generando json");
        }
        return null;
    }

    /**
     * Replaces the static httpClient with whatever RedCLSHttpPetition returns, so the field always
     * holds the client fetched by the latest download.
     */
    public static void createHttpClient(){
        httpClient = RedCLSHttpPetition.getClienteHttp();
    }

    /**
     * Al descargar la información del producto, descargamos también la imagen.
     * La convertimos a base 64 y la añadimos al producto
     * @param producto
     * @param cookie
     */
    public static void downloadImageFromUrl(DataProducto producto, String cookie){
        // The client is fetched again before each image request, so a download never depends on an
        // earlier call having set httpClient.
        createHttpClient();
        // The HttpPost constructor sits outside both try blocks. An invalid image URL makes it
        // throw IllegalArgumentException, which neither catch handles, so it reaches the caller of
        // respuestaConsultaProductoFromJSon.
        HttpPost request = new HttpPost(producto.getUrlImagen());
        try {
            // The cookie string is sent exactly as given, with no name prefix added here, so the
            // caller must pass a value the server accepts as a Cookie header.
            request.setHeader("Cookie", cookie);
            HttpResponse response = httpClient.execute(request);
            try {
                // BitmapFactory.decodeStream returns null when the body is not a decodable image.
                // encodeTobase64 then throws NullPointerException on compress, and this inner
                // catch absorbs it, leaving img64 unchanged.
                Bitmap bitmap = BitmapFactory.decodeStream(response.getEntity().getContent());
                String imageBase64 = encodeTobase64(bitmap);
                // The product is changed in place; nothing is returned, and a failed download only
                // logs and leaves the product without img64.
                producto.setImg64 (imageBase64);
            } catch (Exception ex){
                Log.e("error  downloadImageFromUrl","no se ha podido descargar el bitmap de la imagen");
            }
        }catch (IOException ex){
            // Network failures from execute land here, separately from the decode failures handled
            // in the inner catch.
            Log.e("error  downloadImageFromUrl", "no se ha podido descargar la imagen");
        }
    }

    // funcion para obtener el base64 de un bitmap
    public static String encodeTobase64(Bitmap image) {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting. JPEG has no alpha channel, so transparent
        // pixels lose their transparency.
        image.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

        byte[] imageBytes = byteArrayOutputStream.toByteArray();

        // Base64.DEFAULT wraps the output with line breaks every 76 characters, so the string
        // contains newlines; any consumer that needs a single line would have to strip them.
        String imageEncoded = Base64.encodeToString(imageBytes, Base64.DEFAULT);

        return imageEncoded;

    }

    /**
     * Builds the category create or change body; "accion" carries the operation chosen by the
     * caller and is passed through unchanged.
     */
    public static String gestionCategoriasToJSon(GestionCategoriasDTO gestCategorias) {
        JSONObject json = new JSONObject();
        try {
            json.put("accion", gestCategorias.getAccion());
            json.put("fuc", gestCategorias.getFuc());
            json.put("codIdioma", gestCategorias.getCodIdioma());
            json.put("idCategoria", gestCategorias.getIdCategoria());
            json.put("idCategoriaPadre", gestCategorias.getIdCategoriaPadre());
            json.put("nombre", gestCategorias.getNombre());
            json.put("descripcion", gestCategorias.getDescripcion());
            // The request uses "ivaDefecto", while parsed category replies read the default VAT
            // from "ivaDef".
            json.put("ivaDefecto", gestCategorias.getIvaDefecto());
            json.put("categoriaDef", gestCategorias.getCategoriaDef());

            return json.toString();
        } catch (JSONException ex) {
            Log.e("error json gestionCategoriasToJSon","no se ha podido generar json");
        }

        return null;
    }

    /**
     * Builds the product management body. It carries both idCategoria and idCategoriaNew, plus the
     * Base64 image text produced by encodeTobase64 when the DTO holds one.
     */
    public static String gestionProductoToJSon(GestionProductosDTO gestProducto) {
        JSONObject json = new JSONObject();
        try {
            json.put("fuc", gestProducto.getFuc());
            json.put("accion", gestProducto.getAccion());
            json.put("idProducto", gestProducto.getIdProducto());
            json.put("nombre", gestProducto.getNombre());
            json.put("descripcion", gestProducto.getDescripcion());
            json.put("idCategoria", gestProducto.getIdCategoria());
            json.put("refProducto", gestProducto.getRefProducto());
            json.put("idTipoMedida", gestProducto.getIdTipoMedida());
            json.put("importe", gestProducto.getImporte());
            json.put("codMoneda", gestProducto.getCodMoneda());
            json.put("codIdioma", gestProducto.getCodIdioma());
            json.put("impOferta", gestProducto.getImpOferta());
            json.put("porcentDescuento", gestProducto.getPorcentDescuento());
            json.put("pais", gestProducto.getPais());
            json.put("iva", gestProducto.getIva());
            json.put("idCategoriaNew", gestProducto.getIdCategoriaNew());
            json.put("img64", gestProducto.getImg64());

            return json.toString();
        } catch (JSONException ex) {
            Log.e("error json gestionProductoToJSon","no se ha podido generar json");
        }

        return null;
    }

    /**
     * Both "firma" and "mensaje" must be present. getString also turns a non-string value such as
     * a number into its text form instead of failing.
     */
    public static MensajeDTO mensajeDTOFromJSon(String json) {
        try {
            MensajeDTO res = new MensajeDTO();
            JSONObject obj = new JSONObject(json);
            res.setFirma(obj.getString("firma"));
            res.setMensaje(obj.getString("mensaje"));
            return res;
        } catch (JSONException ex) {
            Log.e("error json mensajeDTOFromJSon","no se ha podido generar json");
        }
        return null;
    }

    /**
     * The inverse of mensajeDTOFromJSon: the same two keys, so a message written here reads back
     * into an equal pair of strings.
     */
    public static String mensajeDTOToJSon(MensajeDTO msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("firma", msg.getFirma());
            json.put("mensaje", msg.getMensaje());
            return json.toString();
        } catch (JSONException ex) {
            Log.e("error json mensajeDTOToJSon","no se ha podido generar json");
        }
        return null;
    }


    /*
    respuestas
     */
    public static RedCLSRespuestaConsultaCategoriasDTO respuestaConsultaCategoriasFromJSon(String json) {
        try {
            RedCLSRespuestaConsultaCategoriasDTO res = new RedCLSRespuestaConsultaCategoriasDTO();
            JSONObject obj = new JSONObject(json);
            // getInt accepts a number or numeric text; a missing or non-numeric respCode throws
            // and the whole reply becomes null.
            res.setRespCode(obj.getInt("respCode"));
            res.setRespDesc(obj.getString("respDesc"));


            // A reply with no "categorias" array also ends in null, even when respCode and
            // respDesc were read, because the exception discards res.
            JSONArray categorias = obj.getJSONArray("categorias");
            List<DataCategoria> lstCategorias = new ArrayList<DataCategoria>();
            DataCategoria tmpCategoria;
            // An empty array gives an empty list. One bad entry, such as a category missing
            // "catPadre", aborts the loop and the method returns null instead of a shorter list.
            for (int i = 0; i < categorias.length(); i++) {
                tmpCategoria = new DataCategoria();
                JSONObject categ = categorias.getJSONObject(i);
                tmpCategoria.setIdCategoria(categ.getInt("idCategoria"));
                tmpCategoria.setNombre(categ.getString("nombre"));
                tmpCategoria.setDescripcion(categ.getString("descripcion"));
                tmpCategoria.setCodIdioma(categ.getInt("codIdioma"));
                tmpCategoria.setIvaDef(categ.getInt("ivaDef"));
                tmpCategoria.setCatPadre(categ.getInt("catPadre"));
                lstCategorias.add(tmpCategoria);
            }
            res.setCategorias(lstCategorias);
            return res;
        } catch (JSONException ex) {
            Log.e("error json respuestaConsultaCategoriasFromJSon","no se ha podido generar json");
        }
        return null;
    }

    public static RedCLSRespuestaConsultaIvaDTO respuestaConsultaIvaFromJSon(String json) {
        try {
            RedCLSRespuestaConsultaIvaDTO res = new RedCLSRespuestaConsultaIvaDTO();
            JSONObject obj = new JSONObject(json);
            res.setRespCode(obj.getInt("respCode"));
            res.setRespDesc(obj.getString("respDesc"));


            // The array key is "tiposIva", with a capital I. A reply keyed differently yields
            // null.
            JSONArray tiposiva = obj.getJSONArray("tiposIva");
            List<TiposIva> lstTiposIva = new ArrayList<TiposIva>();
            TiposIva tmpTipoIva;
            for (int i = 0; i < tiposiva.length(); i++) {
                tmpTipoIva = new TiposIva();
                JSONObject tipoIva = tiposiva.getJSONObject(i);
                tmpTipoIva.setCodPais(tipoIva.getInt("codPais"));
                tmpTipoIva.setIdIva(tipoIva.getInt("idIva"));
                // The rate is read as a double, so an integer in the reply such as 21 is stored as
                // 21.0.
                tmpTipoIva.setPorcIva(tipoIva.getDouble("porcIva"));

                lstTiposIva.add(tmpTipoIva);
            }
            res.setTiposIva(lstTiposIva);
            return res;
        } catch (JSONException ex) {
            Log.e("respuestaConsultaIvaFromJSon","error generando json");
        }
        return null;
    }

    /**
     * consultaProductos is used only to reach the user's session for image downloads. Its terminal
     * data and user must be non-null, or a NullPointerException escapes the JSONException catch.
     */
    public static RedCLSRespuestaConsultaProductoDTO respuestaConsultaProductoFromJSon(String json, RedCLSConsultaProductosDTO consultaProductos) {
        try {
            RedCLSRespuestaConsultaProductoDTO res = new RedCLSRespuestaConsultaProductoDTO();
            JSONObject obj = new JSONObject(json);
            res.setRespCode(obj.getInt("respCode"));
            res.setRespDesc(obj.getString("respDesc"));


            JSONArray webJsonArray = obj.getJSONArray("productos");
            List<DataProducto> lstCategorias = new ArrayList<DataProducto>();
            DataProducto tmpCategoria;
            for (int i = 0; i < webJsonArray.length(); i++) {
                tmpCategoria = new DataProducto();
                JSONObject categ = webJsonArray.getJSONObject(i);
                tmpCategoria.setFuc(categ.getString("fuc"));
                tmpCategoria.setIdProducto(categ.getInt("idProducto"));
                tmpCategoria.setNombre(categ.getString("nombre"));
                tmpCategoria.setDescripcion(categ.getString("descripcion"));
                List<Integer> lstIdCateg = new ArrayList<Integer>();
                // Each product lists its categories as an array of integers; an empty array gives
                // an empty list and a non-integer element aborts the whole parse.
                JSONArray webJsonArray2 = categ.getJSONArray("idCategoria");
                for (int j = 0; j < webJsonArray2.length(); j++) {
                    lstIdCateg.add(webJsonArray2.getInt(j));
                }
                tmpCategoria.setIdCategoria(lstIdCateg);
                tmpCategoria.setRefProducto(categ.getString("refProducto"));
                tmpCategoria.setIdTipoMedida(categ.getInt("idTipoMedida"));
                tmpCategoria.setImporte(categ.getDouble("importe"));
                tmpCategoria.setCodMoneda(categ.getInt("codMoneda"));
                tmpCategoria.setCodIdioma(categ.getInt("codIdioma"));
                tmpCategoria.setImpOferta(categ.getDouble("impOferta"));
                tmpCategoria.setPorcentDescuento(categ.getDouble("porcentDescuento"));
                tmpCategoria.setPais(categ.getInt("pais"));
                tmpCategoria.setIva(categ.getInt("iva"));
                // urlImagen is stored before the download because downloadImageFromUrl reads it
                // from the product.
                tmpCategoria.setUrlImagen(categ.getString("urlImagen"));
                // The download runs for each product in turn, so the parse takes as long as all
                // image requests together. A product whose image fails is still added to the list
                // without img64.
                downloadImageFromUrl(tmpCategoria,consultaProductos.getTerminalData().getUser().getJsession());
                lstCategorias.add(tmpCategoria);
            }
            res.setProductos(lstCategorias);
            return res;
        } catch (JSONException ex) {
            Log.e("error json respuesta productos", "no se ha podido generar json");
        }
        return null;
    }

    public static RedCLSRespuestaConsultaUnidadesMedidaDTO respuestaConsultaUnidadesMedidaFromJSon(String json) {
        try {
            RedCLSRespuestaConsultaUnidadesMedidaDTO res = new RedCLSRespuestaConsultaUnidadesMedidaDTO();
            JSONObject obj = new JSONObject(json);
            res.setRespCode(obj.getInt("respCode"));
            res.setRespDesc(obj.getString("respDesc"));


            // Units of measure arrive under "medidas", each with an id, language code, name and
            // description.
            JSONArray tiposMedida = obj.getJSONArray("medidas");
            List<TiposMedida> lstmedidas = new ArrayList<TiposMedida>();
            TiposMedida tmpMedida;
            for (int i = 0; i < tiposMedida.length(); i++) {
                tmpMedida = new TiposMedida();
                JSONObject tipoMedida = tiposMedida.getJSONObject(i);
                tmpMedida.setIdMedida(tipoMedida.getInt("idMedida"));
                tmpMedida.setCodIdioma(tipoMedida.getInt("codIdioma"));
                tmpMedida.setDescripcionMedida(tipoMedida.getString("descripcionMedida"));
                // nombreMedida is read after descripcionMedida; both are required, so a missing
                // name makes the whole reply null.
                tmpMedida.setNombreMedida(tipoMedida.getString("nombreMedida"));

                lstmedidas.add(tmpMedida);
            }
            res.setMedidas(lstmedidas);
            return res;
        } catch (JSONException ex) {
            Log.e("respuestaConsultaUnidadesMedidaFromJSon","error generando json");
        }
        return null;
    }



    public static RedCLSRespuestaGestionCategoriasDTO respuestaGestionCategoriasFromJSon(String json) {
        try {
            RedCLSRespuestaGestionCategoriasDTO res = new RedCLSRespuestaGestionCategoriasDTO();
            JSONObject obj = new JSONObject(json);
            res.setRespCode(obj.getInt("respCode"));
            res.setRespDesc(obj.getString("respDesc"));

            // The nested object is turned back into text and parsed again, giving a separate
            // JSONObject with the same fields. A missing or non-object "categoria" throws first.
            JSONObject tmp = new JSONObject(String.valueOf(obj.getJSONObject("categoria")));
            DataCategoria categoria = new DataCategoria();

            // The same six keys as each entry of respuestaConsultaCategoriasFromJSon, so both
            // replies must describe a category in the same shape.
            categoria.setIdCategoria(tmp.getInt("idCategoria"));
            categoria.setNombre(tmp.getString("nombre"));
            categoria.setDescripcion(tmp.getString("descripcion"));
            categoria.setCodIdioma(tmp.getInt("codIdioma"));
            categoria.setIvaDef(tmp.getInt("ivaDef"));
            categoria.setCatPadre(tmp.getInt("catPadre"));

            res.setCategoria(categoria);

            return res;
        } catch (JSONException ex) {
            Log.e("error json respuestaGestionCategoriasFromJSon","no se ha podido generar json");
        }
        return null;
    }


    /**
     * Reads the single product returned after a management action. Unlike
     * respuestaConsultaProductoFromJSon it takes no query and downloads no image, so img64 stays
     * unset here.
     */
    public static RedCLSRespuestaGestionProductoDTO respuestaGestionProductoFromJSon(String json) {
        try {
            RedCLSRespuestaGestionProductoDTO res = new RedCLSRespuestaGestionProductoDTO();
            JSONObject obj = new JSONObject(json);
            res.setRespCode(obj.getInt("respCode"));
            res.setRespDesc(obj.getString("respDesc"));

            JSONObject tmp = new JSONObject(String.valueOf(obj.getJSONObject("producto")));
            DataProducto producto = new DataProducto();

            producto.setFuc(tmp.getString("fuc"));
            producto.setIdProducto(tmp.getInt("idProducto"));
            producto.setNombre(tmp.getString("nombre"));
            producto.setDescripcion(tmp.getString("descripcion"));
            List<Integer> lstIdCateg = new ArrayList<Integer>();
            // Category ids are copied element by element into a new list, as in the product query
            // parser.
            JSONArray webJsonArray2 = tmp.getJSONArray("idCategoria");
            for (int j = 0; j < webJsonArray2.length(); j++) {
                lstIdCateg.add(webJsonArray2.getInt(j));
            }
            producto.setIdCategoria(lstIdCateg);
            producto.setRefProducto(tmp.getString("refProducto"));
            producto.setIdTipoMedida(tmp.getInt("idTipoMedida"));
            producto.setImporte(tmp.getDouble("importe"));
            producto.setCodMoneda(tmp.getInt("codMoneda"));
            producto.setCodIdioma(tmp.getInt("codIdioma"));
            producto.setImpOferta(tmp.getDouble("impOferta"));
            producto.setPorcentDescuento(tmp.getDouble("porcentDescuento"));
            producto.setPais(tmp.getInt("pais"));
            producto.setIva(tmp.getInt("iva"));
            // urlImagen is kept on the product, so a caller can still fetch the image later with
            // downloadImageFromUrl and a session cookie.
            producto.setUrlImagen(tmp.getString("urlImagen"));

            res.setProducto(producto);

            return res;
        } catch (JSONException ex) {
            Log.e("error json respuestaGestionProductoFromJSon", "no se ha podido generar json");
        }
        return null;
    }
}
