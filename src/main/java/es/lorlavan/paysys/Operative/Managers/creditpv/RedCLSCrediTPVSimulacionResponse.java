package es.lorlavan.paysys.Operative.Managers.creditpv;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Operative.Managers.RedCLSGenericOperativeResponse;
import es.lorlavan.paysys.Utils.RedCLSErrorCodes;
import es.lorlavan.paysys.Utils.RedCLSXmlParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Clase de respuesta de la simulación de Crédito PV
 */
public class RedCLSCrediTPVSimulacionResponse extends RedCLSGenericOperativeResponse  implements
		Parcelable {

	private String logTag = this.getClass().getName();
	
	private String importeAnticipo = null;
	private String tipoInfo = null;
	private String coste = null;
	private String importeAbonado = null;
	private String formaPago = null;
	private String cuota = null;
	private String tipoInteres = null;
	private String tae = null;
	private String nprestamo = null;
	private String comision = null;
	private String resto = null;	
	
	/**
	 * Constructor por defecto de la respuesta al pedir un CrediTPV
	 * @param xmlString XML de respuesta a la petición
	 */
	protected RedCLSCrediTPVSimulacionResponse(String xmlString) {
		// The base class is expected to keep the raw XML so getResponse() can hand it to
		// parseResponse() right after this call.
		super(xmlString);
		
		// Any failure while parsing is caught inside parseResponse, so this constructor never
		// throws for bad XML; it sets status 1021 instead.
		parseResponse();
	}

	/**
	 * Constructor de la respuesta por error
	 * @param ex Excepción de error en el proceso
	 */
	protected RedCLSCrediTPVSimulacionResponse(RedCLSProcesoErroneoException ex) {
		// No parsing happens here, so every simulation field stays null.
		super(ex);
	}
	
	/**
	 * Constructor de crear objeto desde un parcel
	 * 
	 * @param in
	 *            Parcel desde el que se crear el objeto
	 */
	protected RedCLSCrediTPVSimulacionResponse(Parcel in) {
		super(in);
		// El orden de lectura tiene que ser el mismo que el de escritura
		readFromParcel(in);
	}

	/**
	 * Reads the eleven strings in the same order writeToParcel writes them; adding, removing or
	 * reordering a field must be mirrored in both methods.
	 */
	private void readFromParcel(Parcel in) {
		importeAnticipo = in.readString();
		tipoInfo = in.readString();
		coste = in.readString();
		importeAbonado = in.readString();
		formaPago = in.readString();
		cuota = in.readString();
		tipoInteres = in.readString();
		tae = in.readString();
		nprestamo = in.readString();
		comision = in.readString();
		resto = in.readString();
	}

	private void setImporteAnticipo(String importeAnticipo) {
		this.importeAnticipo = importeAnticipo;
	}

	private void setImporteAbonado(String importeAbonado) {
		this.importeAbonado = importeAbonado;
	}

	private void setResto(String resto) {
		this.resto = resto;
	}

	/**
	 * Only the first child of the root element is examined. If it is "respuestaSimulacion", its
	 * children fill the fields; if it is "Error", its codigo and mensaje set status and message;
	 * anything else, or any exception, ends in status 1021.
	 */
	private void parseResponse() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		try {
			builder = factory.newDocumentBuilder();
			InputStream is = new ByteArrayInputStream(getResponse().getBytes());
	        Document dom=builder.parse(is);
			NodeList nl = dom.getDocumentElement().getChildNodes();

			//Primero buscamos el nodo principal: respuestaSimulacion
			if(nl.item(0).getNodeName().equalsIgnoreCase("respuestaSimulacion")){
				nl = nl.item(0).getChildNodes();
	        
				for(int i=0; i<nl.getLength(); i++){

					Node tmpNode = nl.item(i);
					// This is a separate if and not part of the else-if chain below, so a
					// "Denegada" node sets status and message and is then also tested against the
					// field names, where it matches none.
					if(tmpNode.getNodeName().equalsIgnoreCase("Denegada")){
						setMsgKO("Transacción denegada " + RedCLSXmlParser.secureGetNodeValue(tmpNode));
						try{
							// The denial code must be a plain integer; text such as "12A" throws
							// and is replaced by status 1021.
							setStatus(Integer.valueOf(RedCLSXmlParser.secureGetNodeValue(tmpNode)));
						}catch(Exception e){
							/* 
							 * Tratamos el caso en el que el código de
							 * denegación no es un número válido
							 */
							setMsgKO("La respuesta del servidor contiene un error");
							setStatus(1021);
						}
					}

					// Name matching is case-insensitive. If a tag repeats, the later node
					// overwrites the earlier value.
					if(tmpNode.getNodeName().equalsIgnoreCase("importeAnticipo")){
						setImporteAnticipo(
								RedCLSXmlParser.secureGetNodeValue(tmpNode));
					}else if(tmpNode.getNodeName().equalsIgnoreCase("tipoInfo")){
						setTipoInfo(
								RedCLSXmlParser.secureGetNodeValue(tmpNode));
					}else if(tmpNode.getNodeName().equalsIgnoreCase("coste")){
						setCoste(
								RedCLSXmlParser.secureGetNodeValue(tmpNode));
					}else if(tmpNode.getNodeName().equalsIgnoreCase("importeAbonado")){
						setImporteAbonado(
								RedCLSXmlParser.secureGetNodeValue(tmpNode));
					}else if(tmpNode.getNodeName().equalsIgnoreCase("formaPago")){
						setFormaPago(
								RedCLSXmlParser.secureGetNodeValue(tmpNode));
					}else if(tmpNode.getNodeName().equalsIgnoreCase("cuota")){
						setCuota(
								RedCLSXmlParser.secureGetNodeValue(tmpNode));
					}else if(tmpNode.getNodeName().equalsIgnoreCase("tipoInteres")){
						setTipoInteres(
								RedCLSXmlParser.secureGetNodeValue(tmpNode));
					}else if(tmpNode.getNodeName().equalsIgnoreCase("tae")){
						setTae(
								RedCLSXmlParser.secureGetNodeValue(tmpNode));
					}else if(tmpNode.getNodeName().equalsIgnoreCase("nprestamo")){
						setNprestamo(
								RedCLSXmlParser.secureGetNodeValue(tmpNode));
					}else if(tmpNode.getNodeName().equalsIgnoreCase("comision")){
						setComision(
								RedCLSXmlParser.secureGetNodeValue(tmpNode));
					}else if(tmpNode.getNodeName().equalsIgnoreCase("resto")){
						setResto(
								RedCLSXmlParser.secureGetNodeValue(tmpNode));
					}

				}
			//Si no ha encontrado el nodo principal, es posible que sea un error
			}else if(nl.item(0).getNodeName().equalsIgnoreCase("Error")){
				
				// When codigo or mensaje is missing, these stay empty. An empty code fails
				// Integer.valueOf and goes to the name lookup below.
				String errorMessage = "";
				String errorCode = "";

				nl = nl.item(0).getChildNodes();
	        
				for(int i=0; i<nl.getLength(); i++){ 	  

					Node tmpNode = nl.item(i);
					if(tmpNode.getNodeName().equalsIgnoreCase("codigo")){
						errorCode = RedCLSXmlParser.secureGetNodeValue(tmpNode);
					}else if(tmpNode.getNodeName().equalsIgnoreCase("mensaje")){
						errorMessage = RedCLSXmlParser.secureGetNodeValue(tmpNode);
					}
				}
				
				// Numeric codes such as "904" are used as they are; anything else goes through
				// RedCLSErrorCodes by name.
				try {
					//Intentamos convertir el código de error a un número
					setStatus(Integer.valueOf(errorCode));
				} catch (NumberFormatException ex) {
					//El código de error no es un número, lo traducimos a un código de error
					setStatus(RedCLSErrorCodes.getErrorCodeFromName(errorCode));
				}
				setMsgKO(errorMessage);
			}else{
				/*
				 * Si llegamos aquí es que no hemos encontrado ningún nodo 
				 * esperado en la respuesta
				 */
				Log.e(logTag, "Unexpected structure in XML - No encountered: "
						+ "respuestaSimulacion");
				// 1021 is the generic status this class uses for any response it cannot interpret.
				setMsgKO("La respuesta del servidor contiene un error");
				setStatus(1021);
			}
		} catch (Exception e) {
			/*
			 * En cualquier excepción que ocurra durante el parseo de los 
			 * resultados devolvemos el error correspondiente
			 */
			Log.e(logTag, "Exception in parse response: " 
					+ e.getLocalizedMessage());
			setMsgKO("La respuesta del servidor contiene un error");
			// A parse failure may leave some fields already set from nodes read before the
			// exception.
			setStatus(1021);
			
		}
	}

	private void setCoste(String coste) {
		this.coste = coste;
	}

	private void setTipoInfo(String tipoInfo) {
		this.tipoInfo = tipoInfo;
	}	

	private void setTae(String tae) {
		// Stored already divided by 100, so getTae returns e.g. "7.5" for an input of "750".
		this.tae = getComissionTAECuotaFormatted(tae);
	}

	private void setNprestamo(String nprestamo) {
		this.nprestamo = nprestamo;
	}

	private void setCuota(String cuota) {
		// Same scaling as tae: "12345" becomes "123.45".
		this.cuota = getComissionTAECuotaFormatted(cuota);
	}

	private void setTipoInteres(String tipoInteres) {
		this.tipoInteres = tipoInteres;
	}

	private void setFormaPago(String formaPago) {
		this.formaPago = formaPago;
	}

	private void setComision(String comision) {
		// Same scaling as tae and cuota; a non-numeric value is kept unchanged.
		this.comision = getComissionTAECuotaFormatted(comision);
	}

	/**
	 * No file descriptors are written to the parcel, so 0.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Método que sirve para gestionar los objetos "Parcelable"
	 */
	public static final Parcelable.Creator<RedCLSCrediTPVSimulacionResponse> CREATOR = new Parcelable.Creator<RedCLSCrediTPVSimulacionResponse>() {
		public RedCLSCrediTPVSimulacionResponse createFromParcel(Parcel in) {
			return new RedCLSCrediTPVSimulacionResponse(in);
		}

		public RedCLSCrediTPVSimulacionResponse[] newArray(int size) {
			return new RedCLSCrediTPVSimulacionResponse[size];
		}
	};	

	/**
	 * @return the comision
	 */
	public String getComision() {
		return comision;
	}

	/**
	 * Divide el valor numérico entre 100 (ej: 78 -> 0.78); si no es
	 * numérico se devuelve sin cambios
	 * @param value TAE o Cuota
	 * @return Valor formateado
	 */
	public String getComissionTAECuotaFormatted(String value) {
		// A null value makes Double.valueOf throw, and the catch below returns null unchanged.
		String result = value;
		try{
			double temp = Double.valueOf(value);
			// Plain double division gives strings such as "0.78" or "1.0"; very large or very
			// small values come out in exponent form, for example "1.0E7".
			result =  temp/100+"";
		}catch(Exception e){
			//Can't convert
		}
		return result;
	}

	/**
	 * @return the coste
	 */
	public String getCoste() {
		return coste;
	}

	/**
	 * @return the cuota
	 */
	public String getCuota() {
		return cuota;
	}

	/**
	 * @return the formaPago
	 */
	public String getFormaPago() {
		return formaPago;
	}
	
	/**
	 * @return the importeAbonado
	 */
	public String getImporteAbonado() {
		return importeAbonado;
	}

	/**
	 * @return the importeAnticipo
	 */
	public String getImporteAnticipo() {
		return importeAnticipo;
	}
		
	/**
	 * @return the nprestamo
	 */
	public String getNprestamo() {
		return nprestamo;
	}

	/**
	 * @return the resto
	 */
	public String getResto() {
		return resto;
	}

	/**
	 * @return the tae
	 */
	public String getTae() {
		return tae;
	}	

	/**
	 * @return the tipoInfo
	 */
	public String getTipoInfo() {
		return tipoInfo;
	}

	/**
	 * @return the tipoInteres
	 */
	public String getTipoInteres() {
		return tipoInteres;
	}

	public String toString(){
		return new StringBuffer().append("RedCLSCrediTPVSimulacionResponse{").append("importeAnticipo=").append(
				"'").append(importeAnticipo).append('\'').append(", tipoInfo=").append("'").append(
				tipoInfo).append('\'').append(", coste=").append("'").append(coste).append('\'').append(
				", importeAbonado=").append("'").append(importeAbonado).append('\'').append(", formaPago=").append(
				"'").append(formaPago).append('\'').append(", cuota=").append("'").append(cuota).append('\'').append(
				", tipoInteres=").append("'").append(tipoInteres).append('\'').append(", tae=").append("'").append(
				tae).append('\'').append(", nprestamo=").append("'").append(nprestamo).append('\'').append(", comision=").append(
				"'").append(comision).append('\'').append(", resto=").append("'").append(resto).append('\'').append(",ERROR MSG: ").append(
				"'").append(getMsgKO()).append('\'').append(",ERROR STATUS: ").append(
				"'").append(getStatus()).append('\'').append('}').toString();		
	}

	public void writeToParcel(Parcel dest, int flags) {
		// The superclass data goes first, matching super(in) in the Parcel constructor.
		super.writeToParcel(dest, flags);
		// El orden de escritura tiene que ser el mismo que el de lectura
		dest.writeString(importeAnticipo);
		dest.writeString(tipoInfo);
		dest.writeString(coste);
		dest.writeString(importeAbonado);
		dest.writeString(formaPago);
		dest.writeString(cuota);
		dest.writeString(tipoInteres);
		dest.writeString(tae);
		dest.writeString(nprestamo);
		dest.writeString(comision);
		dest.writeString(resto);
	}

}
