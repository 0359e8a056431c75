package es.lorlavan.paysys.clientServicesSSM;

/**
 * Respuesta del servidor SSM a la operación de cambio de contraseña (code y desc).
 */
public class RedCLSChangePassSsmResponse extends RedCLSGenericLibraryResponse {

	/**
	 * Metodo que devuelve el resultado en una cadena de caracteres
	 *
	 * @return String con los datos de la clase en formato texto.
	 */
	public String inString() {
		return "Code: " + this.getCode() + "\nDesc: " + this.getDesc() + "\nOperation: " + this.getOperation();
	}
}
