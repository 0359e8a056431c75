package es.melvono.lorlavan.mPOS.movil.paysys.callback;

/**
 * Interfaz que defino el CallBack de la inicialización de pinpad de la operativa de autoseleccion de applicaciones
 *
 *
 */
public interface InitPinpadCallback {

	/**
	 * CallBack del método de inicializar pinpad
	 */
	void onInitPinpadSucessfully();

	/**
	 * CallBack del método de inicializar pinpad si hay un error
	 * 
	 * @param code - Código del error
	 * @param error - Descripción del Error
	 */
	void onInitPinpadError(String code, int error);


}
