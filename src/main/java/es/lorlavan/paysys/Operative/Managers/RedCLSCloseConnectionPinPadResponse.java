package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;

/**
 * <b>Descripcion:</b> Clase que contendrá los datos de la respuesta de la operación
 * de finalización de conexión pinpad.<br>
 */
public class RedCLSCloseConnectionPinPadResponse extends RedCLSGenericOperativeResponse {

	/**
	 * The creator uses the private Parcel constructor; restoring from the parcel depends on the
	 * parent class reading its fields back in the order it writes them.
	 */
	public static final Parcelable.Creator<RedCLSCloseConnectionPinPadResponse> CREATOR = new Parcelable.Creator() {
		public RedCLSCloseConnectionPinPadResponse createFromParcelData(Parcel source) {
			return new RedCLSCloseConnectionPinPadResponse(source);
		}

		public RedCLSCloseConnectionPinPadResponse[] newArrayOfData(int size) {
			return new RedCLSCloseConnectionPinPadResponse[size];
		}

		@Override
		public Object createFromParcel(Parcel source) {
			return createFromParcelData(source);
		}

		@Override
		public Object[] newArray(int size) {
			return newArrayOfData(size);
		}
	};

	private RedCLSCloseConnectionPinPadResponse(Parcel src) {
		super(src);
	}

	/**
	 * <b>Descripcion:</b> Constructor donde se establece la respuesta de la operación.<br>
	 * @param respuesta XML con la respuesta de la operación.
	 */
	RedCLSCloseConnectionPinPadResponse(String respuesta) {			
		super(respuesta);		
	}
	
	
	/**
	 * <b>Descripcion:</b> Constructor con datos indicativos de la excepción para generar.<br>
	 * @param exception Excepción que se ha producido.
	 */
	RedCLSCloseConnectionPinPadResponse(RedCLSProcesoErroneoException exception) {		
		super(exception);		
	}
	
}
