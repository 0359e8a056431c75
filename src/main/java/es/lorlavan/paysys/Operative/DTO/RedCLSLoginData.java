package es.lorlavan.paysys.Operative.DTO;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * <b>Descripción:</b> Datos necesarios pora la operación de login.<br> 
*/
public class RedCLSLoginData implements Parcelable {

	/**
	 * Only the password and the user travel through the parcel; the Context is not written, so a
	 * restored object has a null context.
	 */
	public static final Creator<RedCLSLoginData> CREATOR = new Creator() {
		public RedCLSLoginData createFromParcelData(Parcel source) {
			return new RedCLSLoginData(source);
		}

		public RedCLSLoginData[] newArrayOfData(int size) {
			return new RedCLSLoginData[size];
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

	private Context context = null;
	private String user = null;
	private String pass = null;


	/**
	 * <b>Descripción:</b> Constructor de la clase con todos los argumentos necesarios.<br>
	 * @param context Context. Contexto de la aplicación.
	 * @param user String. Usuario de autenticación.
	 * @param pass String. Contraseña de usuario.
	 */
	public RedCLSLoginData(Context context, String user, String pass) {
		super();
		setContext(context);
		setUser(user);
		setPass(pass);
	}

	/**
	 * Objects rebuilt from a parcel get their user from setUser, so the user is upper-cased again
	 * and a null string throws NullPointerException.
	 */
	protected RedCLSLoginData(Parcel source) {
		readFromParcel(source);
	}

	private void readFromParcel(Parcel source) {
		// The reading order (password, then user) must match the writing order in writeToParcel.
		setPass(source.readString());
		setUser(source.readString());
	}

	/**
	 * <b>Descripción:</b> Método que recupera el contexto de la aplicación en el cual se desarrolla la operación de Login para la que se han indicado los datos.<br>
	 *
	 * @return Context. Contexto de la aplicación.
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * <b>Descripción:</b> Método que recupera la contraseña del usuario para autenticación en el Sistema de Seguridad de Móvil.<br>
	 *
	 * @return String. Contraseña de usuario que se usará.
	 */
	public String getPass() {
		return pass;
	}

	/**
	 * <b>Descripción:</b> Método que recupera el usuario para la autenticación contra el Sistema de Seguridad de Movil.<br>
	 *
	 * @return String. Usuario de autenticación que se usará.
	 */
	public String getUser() {
		return user;
	}

	/**
	 * <b>Descripción:</b> Método que establece el contexto de la aplicación en el cual se desarrolla la operación de Login para la que se indicarán los datos.<br>
	 *
	 * @param context Context. Contexto de la aplicación.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * <b>Descripción:</b> Método que establece la contraseña que se va a usar para autenticación en el Sistema de Seguridad de Movil.<br>
	 *
	 * @param pass String. Contraseña de usuario de autenticación.
	 */
	public void setPass(String pass) {
		this.pass = pass;
	}

	/**
	 * <b>Descripción:</b> Método que establece el usuario que se va a usar para autenticación en el Sistema de Seguridad de Movil.<br>
	 *
	 * @param user String. Usuario de autenticación.
	 */
	public void setUser(String user) {
		// Unlike RedCLSChangePassData, this uses the default locale, so the same user can
		// upper-case differently on different device languages.
		this.user = user.toUpperCase(Locale.getDefault());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {

		return "RedCLSLoginData [user=" + user + ", pass=" + pass + "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The writing order (password, then user) must stay in step with readFromParcel.
		dest.writeString(pass);
		dest.writeString(user);

	}
}
