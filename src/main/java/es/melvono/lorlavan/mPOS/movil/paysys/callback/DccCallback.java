package es.melvono.lorlavan.mPOS.movil.paysys.callback;

/**
 * Interfaz que defino el CallBack de consulta de dcc de la operativa de "CONSULTA DCC"
 *
 *
 */
public interface DccCallback {
	
	/**
	 * Informa del c&oacute;digo de moneda seleccionado por el cliente
	 *  
	 * @param currency - C&oacute;digo ISO de la moneda seleccionada
	 */
	void currencySelected(String currency);

}
