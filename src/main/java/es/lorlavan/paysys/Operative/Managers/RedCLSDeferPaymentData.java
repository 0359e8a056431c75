/*
 * Turns an XML response into a list of deferred-payment options, using one of three parsing
 * routines chosen by the format number passed to the constructor. Each routine looks for a single
 * PagoAplazado element and adds a RedCLSDeferPaymentOption for each matching child. For those
 * children it reads an id attribute, a textoCodigoPlazos attribute and a code taken from the node.
 * Formats 2 and 3 run identical code. Any parse failure is caught and logged, keeping the options
 * added before the failure. hasDeferPaymentCode later checks a code against the parsed list.
 */
package es.lorlavan.paysys.Operative.Managers;

import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSXmlParser;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RedCLSDeferPaymentData implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until getPaymentOptions first creates it. It is serialized with this object,
	 * along with the options it holds.
	 */
	private List<RedCLSDeferPaymentOption> paymentOptions = null;

	/**
	 * Creates the list on the first call, so callers never get null, even when no parser ran.
	 */
	public List<RedCLSDeferPaymentOption> getPaymentOptions() {
		if (paymentOptions == null)
			paymentOptions = new ArrayList<RedCLSDeferPaymentOption>();
		
		return this.paymentOptions;
	}

	/**
	 * A format other than 1, 2 or 3 reads nothing from the response and leaves the option list
	 * empty.
	 */
	RedCLSDeferPaymentData(String response, int deferParseFormat)
	{
		switch (deferParseFormat) {
		case 1: 
			parseResponseFormat1(response);
			break;
		case 2: 
			parseResponseFormat2(response);
			break;
		case 3: 
			parseResponseFormat3(response);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Handles three layouts inside PagoAplazado. The first is a first child that carries a tipo
	 * attribute, in which case the Plazo children are read. The second is a single Tipo1 child
	 * that holds CodigoFraccionamiento entries. Otherwise the first child's value is taken as
	 * intro text.
	 */
	private void parseResponseFormat1(String response) {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// Asks the parser to reject any DOCTYPE declaration, so such a response fails in
			// db.parse and ends in the catch below. A parser that lacks this feature throws
			// ParserConfigurationException here, and parsing goes on without it.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ignored) {
			// El parser no soporta esta opción
		}

		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			// getBytes uses the platform default charset. A null response throws here, is logged
			// by the catch, and leaves no options.
			Document doc = db.parse(new ByteArrayInputStream(response.getBytes()));
			NodeList nodes = doc.getElementsByTagName("PagoAplazado");
			
			// Exactly one PagoAplazado element must exist anywhere in the document; with zero or
			// several, the list stays empty.
			if (nodes.getLength() == 1 && nodes.item(0).getNodeName().equalsIgnoreCase("PagoAplazado")) {
				
				// The child list holds text nodes as well as elements. The first child must be an
				// element: a text node first, or no child at all, makes the getAttributes call
				// below fail, and the catch then ends the parse.
				NodeList nodesAplazado = nodes.item(0).getChildNodes();
				
				// TipoPago : Aplazado
				if (nodesAplazado.item(0).getAttributes().getNamedItem("tipo") != null)  {
					// por cada nodo hijo de un PLAZO se añade una opción
					for (int i = 0; i < nodesAplazado.getLength(); i++) {
						// Only children named Plazo, in any letter case, are read. Inside each
						// one, the MesesPlazo node supplies monthsNumber and every other node adds
						// a "name: value" line to description.
						if (nodesAplazado.item(i).getNodeName().equalsIgnoreCase("Plazo")) {
							NodeList nls = nodesAplazado.item(i).getChildNodes();
							
							int meses = -1;
							
							String description = "";
							
							String monthsNumber = "";
							for(int j=0; j < nls.getLength(); j++) {
								Node node = nls.item(j);
								if(node.getNodeName().equalsIgnoreCase("MesesPlazo")) {
									monthsNumber = node.getNodeValue();
									meses = j;
								}
								else
									description += node.getNodeName() + ": " + node.getNodeValue() + "\n";
							
								getPaymentOptions().add( new RedCLSDeferPaymentOption(meses, description, monthsNumber));
							}
						}
					}
				}
				
				// Tipo1 : lista de códigos de fraccionamiento
				if (nodesAplazado.getLength() == 1 && nodesAplazado.item(0).getNodeName().equalsIgnoreCase("Tipo1")) {
					// Reached only when PagoAplazado has exactly one child and that child is
					// Tipo1. Its CodigoFraccionamiento children become options and its other
					// children are skipped.
					NodeList nodesTipo1= nodesAplazado.item(0).getChildNodes();
					
					for(int i=0; i < nodesTipo1.getLength(); i++) {
						Node node = nodesTipo1.item(i);
						
						if (node.getNodeName().equalsIgnoreCase("CodigoFraccionamiento")) {
							int identifier = -1;
							String optionText = null;
							String deferCode = null;

							// A missing or valueless id leaves identifier at -1 and logs at info
							// level. A non-numeric id makes parseInt throw NumberFormatException,
							// which the outer catch takes, ending the whole parse with only the
							// earlier options kept.
							Node id = node.getAttributes().getNamedItem("id");
							if (id != null)
							{
								if (id.getNodeValue() != null)
									identifier = Integer.parseInt(id.getNodeValue());
								else
									Log.i("RedCLSDeferPaymentData", "El atributo idno tiene valor o es null");
							}
							else
									Log.i("RedCLSDeferPaymentData", "No se ha encontrado el atributo id");
							
							// A missing or valueless textoCodigoPlazos leaves optionText null, and
							// the option is still added.
							Node opt = node.getAttributes().getNamedItem("textoCodigoPlazos");
							if (opt != null)
							{
								if (opt.getNodeValue() != null)
										optionText = opt.getNodeValue();
								else
									Log.i("RedCLSDeferPaymentData", "El atributo textoCodigoPlazosno tiene valor o es null");
							}
							else
								Log.i("RedCLSDeferPaymentData", "No se ha encontrado el atributo textoCodigoPlazos");
							
							deferCode = RedCLSXmlParser.secureGetNodeValue(node);

							getPaymentOptions().add(new RedCLSDeferPaymentOption(identifier, optionText, deferCode));
						}
					}
				}
				else {
					// Si no es Tipo1, el valor del primer nodo se muestra como información de pago aplazado
					Node nodoAplazado = nodesAplazado.item(0);
					// This else pairs only with the Tipo1 test, so it also runs after the Plazo
					// loop. It adds one intro-text option from the first child's node value, which
					// DOM returns as null for an element and as its text for a text node.
					if(nodoAplazado != null)
						getPaymentOptions().add(new RedCLSDeferPaymentOption(nodoAplazado.getNodeValue()));
				}
			}
		} catch (Exception e) {
			// Catches every exception from parsing or node access; options already added stay in
			// the list.
			Log.e("RedCLSDeferPaymentData", "Exception parse response: " + e.getLocalizedMessage());
		}
	}

	/**
	 * Expects the CodigoFraccionamiento elements as direct children of PagoAplazado and reads each
	 * one the same way as the Tipo1 case of format 1.
	 */
	private void parseResponseFormat2(String response) {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ignored) {
			// El parser no soporta esta opción
		}

		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new ByteArrayInputStream(response.getBytes()));
			NodeList nodes = doc.getElementsByTagName("PagoAplazado");
			
			if (nodes.getLength() == 1 && nodes.item(0).getNodeName().equalsIgnoreCase("PagoAplazado")) {
				NodeList nls = nodes.item(0).getChildNodes();
				
				// Children with other names, such as whitespace text nodes, are skipped, so only
				// CodigoFraccionamiento entries in any letter case produce options.
				for (int i = 0; i < nls.getLength() ; i++) {
					Node node = nls.item(i);
					
					if (node.getNodeName().equalsIgnoreCase("CodigoFraccionamiento")) {
						int identifier = -1;
						String optionText = null;
						String deferCode = null;

						Node id = node.getAttributes().getNamedItem("id");
						if (id != null)
						{
							if (id.getNodeValue() != null)
								identifier = Integer.parseInt(id.getNodeValue());
							else
								Log.i("RedCLSDeferPaymentData", "El atributo idno tiene valor o es null");
						}
						else
								Log.i("RedCLSDeferPaymentData", "No se ha encontrado el atributo id");
						
						Node opt = node.getAttributes().getNamedItem("textoCodigoPlazos");
						if (opt != null)
						{
							if (opt.getNodeValue() != null)
									optionText = opt.getNodeValue();
							else
								Log.i("RedCLSDeferPaymentData", "El atributo textoCodigoPlazosno tiene valor o es null");
						}
						else
							Log.i("RedCLSDeferPaymentData", "No se ha encontrado el atributo textoCodigoPlazos");
						
						deferCode = RedCLSXmlParser.secureGetNodeValue(node);

						getPaymentOptions().add(new RedCLSDeferPaymentOption(identifier, optionText, deferCode));
					}
				}
			}
		} catch (Exception e) {
			Log.e("RedCLSDeferPaymentData", "Exception parse response: " + e.getLocalizedMessage());
		}
	}
	
	/**
	 * Matches parseResponseFormat2 node for node, so a change to one is not carried over to the
	 * other.
	 */
	private void parseResponseFormat3(String response) {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ignored) {
			// El parser no soporta esta opción
		}

		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new ByteArrayInputStream(response.getBytes()));
			NodeList nodes = doc.getElementsByTagName("PagoAplazado");
			
			if (nodes.getLength() == 1 && nodes.item(0).getNodeName().equalsIgnoreCase("PagoAplazado")) {
				NodeList nls = nodes.item(0).getChildNodes();
				
				for (int i = 0; i < nls.getLength() ; i++) {
					Node node = nls.item(i);
					
					if (node.getNodeName().equalsIgnoreCase("CodigoFraccionamiento")) {
						int identifier = -1;
						String optionText = null;
						String deferCode = null;

						Node id = node.getAttributes().getNamedItem("id");
						if (id != null)
						{
							if (id.getNodeValue() != null)
								identifier = Integer.parseInt(id.getNodeValue());
							else
								Log.i("RedCLSDeferPaymentData", "El atributo idno tiene valor o es null");
						}
						else
								Log.i("RedCLSDeferPaymentData", "No se ha encontrado el atributo id");
						
						Node opt = node.getAttributes().getNamedItem("textoCodigoPlazos");
						if (opt != null)
						{
							if (opt.getNodeValue() != null)
									optionText = opt.getNodeValue();
							else
								Log.i("RedCLSDeferPaymentData", "El atributo textoCodigoPlazosno tiene valor o es null");
						}
						else
							Log.i("RedCLSDeferPaymentData", "No se ha encontrado el atributo textoCodigoPlazos");
						
						deferCode = RedCLSXmlParser.secureGetNodeValue(node);

						getPaymentOptions().add(new RedCLSDeferPaymentOption(identifier, optionText, deferCode));
					}
				}
			}
		} catch (Exception e) {
			Log.e("RedCLSDeferPaymentData", "Exception parse response: " + e.getLocalizedMessage());
		}
	}

	/**
	 * Linear search that calls equals on each stored code and stops at the first match; a match is
	 * known when the index stopped short of the list size. Example: with codes A and B, asking for
	 * B stops at index 1, which is below 2, so the result is true. Asking for C runs the index to
	 * 2, so the result is false. An empty list returns false. Each option checked before a match
	 * needs a non-null code, and options built from intro text carry none.
	 */
	boolean hasDeferPaymentCode(String deferPaymentCode) {
		int i = 0;
		boolean exist = false;

		for (; i < this.getPaymentOptions().size(); i++)
			if (this.getPaymentOptions().get(i).getDeferPaymentCode().equals(deferPaymentCode))
				break;

		if (i < this.getPaymentOptions().size())
			exist = true;

		return exist;
	}
}
