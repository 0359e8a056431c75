/*
 * Parses the signature service's XML reply into merchant, terminal, order number, response code,
 * timestamp and signature strings, and moves them through Android Parcels. The String constructor
 * stores the raw reply in the parent, then parseResponse goes from the root to "Firma", then to
 * "datosRespuesta", and copies the matching children. A response code other than "FRM000" sets
 * status 1021 and a KO message. An unexpected layout or a parse exception is only logged, and the
 * status stays as it was. writeToParcel and readFromParcel use the same six-string order after the
 * parent's data.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSXmlParser;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Clases que encapsula los datos de una respuesta una peticion de envio de firma
 * 
 */
public class RedCLSSignatureResponse extends RedCLSGenericOperativeResponse implements Parcelable {

	/**
	 * Runtime class name, used only as the log tag.
	 */
	private String className = getClass().getName();

	/** ------- ATRIBUTOS ------**/

	private String merchant = null;
	private String terminal = null;
	private String numTransaction = null;
	private String responseCode = null;
	private String timeStamp = null;
	private String signature = null;

	protected RedCLSSignatureResponse() {
		super();
	}

	protected RedCLSSignatureResponse(RedCLSProcesoErroneoException exc) {
		super(exc);
	}

	protected RedCLSSignatureResponse(String response) {
		// super must store the reply before parseResponse reads it back through getResponse.
		super(response);
		parseResponse();
	}

	/**
	 * Constructor para construir la repuesta a partir del Parcelable
	 * 
	 * @param in
	 */
	protected RedCLSSignatureResponse(Parcel in) {
		// The parent reads its own fields first, so readFromParcel starts where writeToParcel
		// began writing this class's strings.
		super(in);
		readFromParcel(in);
	}

	/** -------LEE DEL PARCELABLE ------**/
	private void readFromParcel(Parcel in) {
		// Order must match writeToParcel: merchant, terminal, numTransaction, responseCode,
		// timeStamp, signature.
		merchant = in.readString();
		terminal = in.readString();
		numTransaction = in.readString();
		responseCode = in.readString();
		timeStamp = in.readString();
		signature = in.readString();
	}

	/** -------PARSEA LA RESPUESTA ------**/
	private void parseResponse() {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db;
		try {
			db = dbf.newDocumentBuilder();
			Document doc = db.parse(new ByteArrayInputStream(this.getResponse().getBytes()));
			Element firma = doc.getDocumentElement();

			// Comprobamos si existe <Firma></Firma>
			NodeList nl = firma.getChildNodes();
			// Each level is accepted only when it has exactly one child node; whitespace text
			// nodes count, so indented XML fails this check and is only logged.
			if (nl.getLength() == 1 && nl.item(0).getNodeName().equalsIgnoreCase("Firma")) {
				nl = nl.item(0).getChildNodes();
				if (nl.getLength() == 1 && nl.item(0).getNodeName().equalsIgnoreCase("datosRespuesta")) {

					nl = nl.item(0).getChildNodes();
					for (int i = 0; i < nl.getLength(); i++) {// Se
						// recorren
						// las
						// partes
						// de la
						// firma
						Node part = nl.item(i);

						// Names are compared case-insensitively; unknown children are ignored, and
						// a repeated element overwrites the earlier value.
						if (part.getNodeName().equalsIgnoreCase("comercio")) {
							this.setMerchant(RedCLSXmlParser.secureGetNodeValue(part));

						} else if (part.getNodeName().equalsIgnoreCase("terminal")) {
							this.setTerminal(RedCLSXmlParser.secureGetNodeValue(part));

						} else if (part.getNodeName().equalsIgnoreCase("numOperacion")) {
							this.setNumTransaction(RedCLSXmlParser.secureGetNodeValue(part));

						} else if (part.getNodeName().equalsIgnoreCase("codRespuesta")) {
							this.setResponseCode(RedCLSXmlParser.secureGetNodeValue(part));

						} else if (part.getNodeName().equalsIgnoreCase("timestamp")) {
							this.setTimeStamp(RedCLSXmlParser.secureGetNodeValue(part));

						} else if (part.getNodeName().equalsIgnoreCase("signature")) {
							this.setSignature(RedCLSXmlParser.secureGetNodeValue(part));
						}
					}
				} else {
					Log.e(className, "Unexpected structure in XML - No encountered:datosRespuesta");
				}
			} else {
				Log.e(className, "Unexpected structure in XML - No encountered:Firma");
			}
			// Runs even after an unexpected layout, when responseCode is still null and the status
			// is left as the parent set it. Example: "FRM001" gives status 1021 and the message
			// "Send Signature KO -> Server error: FRM001".
			if (this.getResponseCode() != null && !this.getResponseCode().equals("FRM000")) {
				setStatus(1021);
				String mensaje = "Send Signature KO -> Server error: " + this.getResponseCode();
				this.setMsgKO(mensaje);
			}
		} catch (Exception e) {
			// Exceptions are only logged; fields parsed before the failure remain and the status
			// is not changed here.
			Log.e(className, "Exception in parse response: " + e.getLocalizedMessage());
		}
	}

	/** --------- Métodos de interface parcelable -------------*/

	@Override
	public int describeContents() {
		return 0;
	}

	/** ---------GETTERS ----------------------------*/

	public String getMerchant() {
		return merchant;
	}

	public String getNumTransaction() {
		return numTransaction;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public String getSignature() {
		return signature;
	}

	public String getTerminal() {
		return terminal;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	/** ---------SETTES ----------------------------*/

	protected void setMerchant(String merchant) {
		this.merchant = merchant;
	}

	protected void setNumTransaction(String numTransaction) {
		this.numTransaction = numTransaction;
	}

	protected void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	protected void setSignature(String signature) {
		this.signature = signature;
	}

	protected void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	protected void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	/** --------- Métodos de interface parcelable -------------*/

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parent data goes first, matching the super(in) call in the Parcel constructor.
		super.writeToParcel(dest, flags);
		dest.writeString(merchant);
		dest.writeString(terminal);
		dest.writeString(numTransaction);
		dest.writeString(responseCode);
		dest.writeString(timeStamp);
		dest.writeString(signature);
	}

	/**
	 * Android rebuilds instances through this static CREATOR field, which calls the protected
	 * Parcel constructor.
	 */
	public static final Creator<RedCLSSignatureResponse> CREATOR = new Creator<RedCLSSignatureResponse>() {

		@Override
		public RedCLSSignatureResponse createFromParcel(Parcel source) {
			return createResponse(source);
		}

		public RedCLSSignatureResponse createResponse(Parcel source) {
			return new RedCLSSignatureResponse(source);
		}

		@Override
		public RedCLSSignatureResponse[] newArray(int size) {
			// Arrays are created with every slot null; only createFromParcel fills instances.
			return createArray(size);
		}

		public RedCLSSignatureResponse[] createArray(int size) {
			return new RedCLSSignatureResponse[size];
		}
	};
}
