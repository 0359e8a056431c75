/*
 * Static helpers shared by the sync code: two digests that turn a string into lowercase hex text,
 * a builder for the product-image download URL, Base64 conversion of Android bitmaps, fixed action
 * and default codes, and one process-wide session string. Both digest methods encode the string,
 * hash it with MessageDigest and pass the raw bytes to convertToHex, rethrowing algorithm and
 * encoding failures as RedCLSCifradoException. The session value is written by BackupHttpPetition
 * from a response's Set-Cookie header and read back through getSession; it stays null until such a
 * header arrives.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import es.lorlavan.paysys.Exceptions.RedCLSCifradoException;
import es.lorlavan.paysys.clientServicesSSM.RedCLSClientServicesSSMUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BackupCommonUtils
{
	/**
	 * Obtencion de cadena SHA para operaciones entre cliente y servidor.
	 * @param datoEntrada
	 * @return datoEntrada crudo en sha
	 */
	public static String SHA(String datoEntrada)  throws RedCLSCifradoException
	{
		String dataCifrada;
    	try 
    	{
    		// "SHA" is the Java name for SHA-1, so the digest is 20 bytes and the result 40 hex
    		// characters; a null input fails on getBytes with an uncaught NullPointerException.
    		MessageDigest md = MessageDigest.getInstance("SHA");
	        md.update(datoEntrada.getBytes("iso-8859-1"), 0, datoEntrada.length());
	        dataCifrada = convertToHex(md.digest());
        }
	    catch(NoSuchAlgorithmException algorithmException)
        {
    		throw new RedCLSCifradoException(algorithmException.getMessage());
    	}
        catch(UnsupportedEncodingException unsupportedEncodingException)
        {
        	throw new RedCLSCifradoException(unsupportedEncodingException.getMessage());
        }

        return dataCifrada;
	}
    /**
     * Uppercase variant: two characters per byte and null in gives null out, e.g. {0x0A,
     * (byte)0xFF} gives "0AFF".
     */
    private static String byteArray2Hex(final byte[] hash) 
    {
        if (hash == null) 
        {
            return null;
        }
        String hex = "0123456789ABCDEF";
        final StringBuilder sb = new StringBuilder(hash.length * 2);
        for (final byte b : hash) 
        {
            sb.append(hex.charAt((b & 0xF0) >> 4)).append(hex.charAt((b & 0x0F)));
        }
        return sb.toString();
    }
	
    private static String convertToHex(byte[] data) 
	{
    	StringBuffer buf;
        buf = new StringBuffer();
        
        for (int i = 0; i < data.length; i++) 
        {
            // The byte is sign-extended to int before the shift, so the 0x0F mask is what keeps
            // only the high nibble; (byte)0xA7 gives 10 here.
            int halfOfByte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            // The loop runs exactly twice, since two_halfs++ < 1 is true at 0 and false at 1: the
            // first pass writes the high nibble and the next pass, after the reassignment below,
            // the low one, so (byte)0xA7 becomes "a7" and an empty array gives "".
            do 
            {
                if ((0 <= halfOfByte) && (halfOfByte <= 9))
                    buf.append((char) ('0' + halfOfByte));
                else
                	buf.append((char) ('a' + (halfOfByte - 10)));
                halfOfByte = data[i] & 0x0F;
            } while(two_halfs++ < 1);
        }
        return buf.toString();
	}

    public static String dameURLConsultaImagenProducto(String fuc, int idProducto)
    {
        String url = RedCLSClientServicesSSMUtils.dameURLConsultaProductos();
        StringBuilder metodo = new StringBuilder();
        metodo.append("downloadImg");

        if((fuc != null) && (idProducto > 0)){ //TODO COMPROBAR LA URL
            metodo.append("?fuc="); metodo.append(fuc);
            metodo.append("&idProducto="); metodo.append(idProducto);
        }

        // Every occurrence of consultaProducto in the base URL is replaced, e.g. fuc "X1" and id 5
        // give downloadImg?fuc=X1&idProducto=5; a null fuc or an id of zero or less leaves only
        // downloadImg.
        url = url.replace("consultaProducto", metodo.toString());

        return url;
    }

    public static Bitmap decodeBase64(String input)
    {
        // Flag 0 is Base64.DEFAULT; decodeByteArray returns null when the bytes are not a
        // decodable image.
        byte[] decodedBytes = Base64.decode(input, 0);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality)
    {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOS);

        // DEFAULT encoding inserts line breaks, which decodeBase64 accepts since it decodes with
        // the same flag.
        return Base64.encodeToString(byteArrayOS.toByteArray(), 0);
    }

    public static final String TAG                         = "BackupCommonUtils";
    public static final int ACTIONFLAG_ALTA = 1;
    public static final int ACTIONFLAG_BAJA = 2;
    public static final int ACTIONFLAG_MODIF = 3;
    public static final int DEFAULT_CODE_PAIS              = 724;
    public static final int DEFAULT_CODE_IDIOMA            = 2;
    public static final int DEFAULT_CODE_MONEDA            = 978;
    /**
     * Single shared session value for the whole process, replaced each time a response carries
     * Set-Cookie.
     */
    private static String   jSession                       = null;
    public static final int DEFAULT_CODE_TIPOIVA           = 2;

    public static String getSession()
    {
        return jSession;
    }

    public static void setSession(String jSession)
    {
        BackupCommonUtils.jSession = jSession;
    }

    public static String sha256(String cadena) throws RedCLSCifradoException {
        String dataCifrada;

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // SHA-256 over the UTF-8 bytes of the whole string, giving 64 lowercase hex
            // characters.
            dataCifrada = convertToHex(md.digest(cadena.getBytes("UTF-8")));


        }
        catch(NoSuchAlgorithmException algorithmException)
        {
            throw new RedCLSCifradoException(algorithmException.getMessage());
        }
        catch(UnsupportedEncodingException unsupportedEncodingException)
        {
            throw new RedCLSCifradoException(unsupportedEncodingException.getMessage());
        }

        return dataCifrada;
    }
}
