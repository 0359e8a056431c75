package es.lorlavan.paysys.Utils;

import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Lectura de las respuestas XML de los servicios y del pinpad.
 *
 */
public final class RedCLSXmlParser {

	private static final Pattern ENVELOPE = Pattern.compile("<([\\w.-]+:)?Envelope[\\s>]");
	private static final Pattern BODY = Pattern.compile("<([\\w.-]+:)?Body(\\s[^>]*)?>(.*)</([\\w.-]+:)?Body\\s*>", Pattern.DOTALL);
	private static final Pattern XML_DECLARATION = Pattern.compile("<\\?xml[^>]*\\?>");

	private RedCLSXmlParser() {

	}

	/**
	 * Devuelve el texto del elemento indicado, sin distinguir mayúsculas.
	 *
	 * @param xml respuesta XML
	 * @param tag nombre del campo
	 * @return texto del campo, o null si no está, está vacío o el XML no es válido
	 */
	public static String parserCampoRespuesta(String xml, String tag) {
		if (xml == null || tag == null) {
			return null;
		}
		TagTextHandler handler = new TagTextHandler(tag);
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			try {
				// No se resuelven DTD ni entidades externas de la respuesta
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (Exception ignored) {
				// El parser no admite la caracteristica
			}
			factory.newSAXParser().parse(new InputSource(new StringReader(xml.trim())), handler);
		} catch (Exception e) {
			Log.e("RedCLSXmlParser", "No se ha podido leer el campo " + tag);
			return null;
		}
		String text = handler.getText();
		return text.isEmpty() ? null : text;
	}

	/**
	 * Texto de un nodo sin fallar cuando está vacío.
	 *
	 * @param node nodo del DOM
	 * @return texto del primer hijo, o null si no tiene
	 */
	public static String secureGetNodeValue(Node node) {
		if (node == null || node.getFirstChild() == null) {
			return null;
		}
		return node.getFirstChild().getNodeValue();
	}

	/**
	 * Quita el sobre SOAP: Envelope, Body y el elemento de respuesta de la operación. De
	 * {@code <soapenv:Envelope><soapenv:Body><ns:opResponse><ns:opReturn>X</ns:opReturn></ns:opResponse>...}
	 * queda {@code <ns:opReturn>X</ns:opReturn>}: la raíz es el elemento de retorno y su único hijo
	 * el XML de negocio (sin declaración XML). Un texto sin sobre se devuelve tal cual, así que se
	 * puede aplicar dos veces.
	 *
	 * @param soap respuesta del servicio, con las entidades ya convertidas
	 * @return contenido del elemento de respuesta de la operación
	 */
	public static String removeSoapEnvelope(String soap) {
		if (soap == null) {
			return null;
		}
		Matcher body = BODY.matcher(soap);
		if (!ENVELOPE.matcher(soap).find() || !body.find()) {
			return soap;
		}
		String operation = body.group(3).trim();
		int startEnd = operation.indexOf('>');
		int endStart = operation.lastIndexOf("</");
		if (!operation.startsWith("<") || startEnd < 0 || endStart <= startEnd || operation.charAt(startEnd - 1) == '/') {
			return operation;
		}
		String content = operation.substring(startEnd + 1, endStart).trim();
		return XML_DECLARATION.matcher(content).replaceAll("");
	}
}
