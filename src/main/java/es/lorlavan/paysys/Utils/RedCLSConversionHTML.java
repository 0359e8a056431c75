package es.lorlavan.paysys.Utils;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.text.translate.AggregateTranslator;
import org.apache.commons.lang3.text.translate.CharSequenceTranslator;
import org.apache.commons.lang3.text.translate.EntityArrays;
import org.apache.commons.lang3.text.translate.LookupTranslator;

/**
 * Conversión de las respuestas de los servicios que llegan con el XML escapado como HTML.
 *
 */
@SuppressWarnings("deprecation")
public class RedCLSConversionHTML {

	/**
	 * Entidades HTML 4 (también las acentuadas), numéricas y &amp;apos;, en una sola pasada.
	 */
	private static final CharSequenceTranslator UNESCAPE = new AggregateTranslator(
			StringEscapeUtils.UNESCAPE_HTML4, new LookupTranslator(EntityArrays.APOS_UNESCAPE()));

	private RedCLSConversionHTML() {

	}

	/**
	 * Sustituye las entidades de la respuesta por sus caracteres, para que el XML que va dentro
	 * del sobre SOAP se pueda leer.
	 *
	 * @param html respuesta tal como llega del servidor
	 * @return respuesta sin entidades
	 */
	public static String realizarConversionDeHtml(String html) {
		return html == null ? null : UNESCAPE.translate(html);
	}
}
