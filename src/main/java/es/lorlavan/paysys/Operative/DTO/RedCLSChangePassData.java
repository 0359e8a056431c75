package es.lorlavan.paysys.Operative.DTO;

import android.content.Context;

import java.util.Locale;

/**
 * <b>Descripción:</b> Datos necesarios pora la operación de cambio de contraseña.<br>
 */
public class RedCLSChangePassData {

	private Context context = null;
	private String newPass = null;
	private String oldPass = null;
	private String user = null;	

	/**
	 * The no-argument constructor leaves every field null until the setters are called.
	 */
	public RedCLSChangePassData() {				
	}

	/**
	 * <b>Descripción:</b> Constructor de la clase con todos los argumentos necesarios.<br>
	 * @param context Context. Contexto de la aplicación.
	 * @param user String. Usuario de autenticación.
	 * @param oldPass String. Contraseña que se cambia.
	 * @param newPass String. Nueva contraseña.
	 */
	public RedCLSChangePassData(Context context, String user, String oldPass,
			String newPass) {
		// The two-argument setUser path is used here, so a null user throws NullPointerException
		// and the stored user is upper-cased, while both passwords are kept exactly as given.
		super();
		this.context = context;
		setUser(user);
		this.oldPass = oldPass;
		this.newPass = newPass;
	}
	
	/**
	 * <b>Descripción:</b> Método que recupera el contexto de la aplicación en el cual se desarrolla la operación de cambio de contraseña para la que se han indicado los datos.<br>
	 *
	 * @return Context. Contexto de la aplicación.
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * <b>Descripción:</b> Método que recupera la nueva contraseña que sustituira a la anterior.<br>
	 *
	 * @return String. Nueva contraseña que se establece.
	 */
	public String getNewPass() {
		return newPass;
	}

	/**
	 * <b>Descripción:</b> Método que recupera la contraseña de usuario que se va a modificar.<br>
	 *
	 * @return String. Contraseña que sera sustituida.
	 */
	public String getOldPass() {
		return oldPass;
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
	 * <b>Descripción:</b> Método que establece el contexto de la aplicación en el cual se desarrolla la operación de cambio de contraseña para la que se indicarán los datos.<br>
	 *
	 * @param context Context. Contexto de la aplicación.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * <b>Descripción:</b> Método que establece la nueva contraseña que sustituirá a la anterior.<br>
	 *
	 * @param newPass String. Nueva contraseña que se ha de establecer.
	 */
	public void setNewPass(String newPass) {
		this.newPass = newPass;
	}

	/**
	 * <b>Descripción:</b> Método que establece la contraseña previa del usuario que se va a modificar.<br>
	 *
	 * @param oldPass String. Contraseña de usuario que sera modificada.
	 */
	public void setOldPass(String oldPass) {
		this.oldPass = oldPass;
	}

	/**
	 * <b>Descripción:</b> Método que establece el usuario que se va a usar para autenticación en el Sistema de Seguridad de Movil.<br>
	 *
	 * @param user String. Usuario de autenticación.
	 */
	public void setUser(String user) {		
		// Locale.ROOT keeps the upper-casing independent of the device language; a null user
		// throws NullPointerException here.
		this.user = user.toUpperCase(Locale.ROOT);
	}

	@Override
	public String toString() {
		// The context is left out of this text, but both passwords appear in plain form in it.
		return "RedCLSChangePassData{" +
				"user='" + user + '\'' +
				", oldPass='" + oldPass + '\'' +
				", newPass='" + newPass + '\'' +
				'}';
	}

	
}
