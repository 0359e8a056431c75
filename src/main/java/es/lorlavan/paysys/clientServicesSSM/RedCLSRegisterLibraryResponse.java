package es.lorlavan.paysys.clientServicesSSM;

/**
 * Esta clase da forma a los datos de respuesta de registro emitidos por el Framework (code y desc)
 *
 */
class RedCLSRegisterLibraryResponse extends RedCLSGenericLibraryResponse {

	/**
	 * Metodo que devuelve el resultado en una cadena de caracteres
	 *
	 * @return String con los datos de la clase en formato texto.
	 */
	String inString() {
		return "Code: " + this.getCode() + "\nDesc: " + this.getDesc() + "\nOperation: " + this.getOperation();
	}
}
