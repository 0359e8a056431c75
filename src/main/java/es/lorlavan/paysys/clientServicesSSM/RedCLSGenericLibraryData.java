package es.lorlavan.paysys.clientServicesSSM;

import android.content.Context;

/**
 * Estructura generalizada de los datos de petición de las operaciones de SSM.
 */
public abstract class RedCLSGenericLibraryData {

	private Context context = null;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Genera el dato de entrada de la petición; null si los parámetros no son válidos.
	 */
	public abstract String generateXML();
}
