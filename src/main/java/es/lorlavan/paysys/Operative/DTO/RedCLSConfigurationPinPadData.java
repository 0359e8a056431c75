package es.lorlavan.paysys.Operative.DTO;

/**
* <b>Descripcion:</b>Datos necesarios para la configuración de pinpad.<br>
*/
public class RedCLSConfigurationPinPadData {

	// Tipos de conexión
	/**
	 * <b>Descripcion:</b> Conexión a pinpad Bluetooth.<br> 
	 */
	public static final int BLUETOOTH_CONNECTION = 0;
	
	/**
	 * <b>Descripcion:</b> No se especifica un tipo de conexión en concreto <br> 
	 * NO USAR
	 */
	public static final int NOT_ESPEFICIED_CONNECTION = -1;
	
	/**
	 * <b>Descripcion:</b> Conexión a pinpad USB.<br>
	 */
	public static final int USB_CONNECTION = 1;
	
	/**
	 * <b>Descripcion:</b> Conexión mediante Wifi para el SDK de iPinPad.<br>
	 */
	public static final int IPINPAD_CONNECTION = 3;
	
	/**
	 * <b>Descripcion:</b> Conexión mediante Wifi para el SDK de iPinPad.<br>
	 * @see RedCLSConfigurationPinPadData#IPINPAD_CONNECTION
	 */
	public static final int WIFI_CONNECTION = 2;

 	
	/**
	 * The starting value -1 is always replaced by a constructor, because every constructor ends up
	 * calling the one that takes a connection type.
	 */
	private int physicalConnection = -1; 
	private String name = null;	
	private String addrDestination = null;
	private int destPort = 0;
	private String petitionVersion = null;	
	/**
	 * The value 14 is only the default; getReversePupVersion derives its digits from whatever is
	 * stored here.
	 */
	private int pupVersion = 14;
	
	private int sizeBufferPinPad = 1024;

	/**
	 * Both timeouts are in milliseconds, and the user wait is kept longer than the message wait.
	 */
	private int timeOutUser = 60000; // 60 segundos
	private int timeOutMsg = 40000; // 40 segundos


	/**
	 * <b>Descripcion:</b> Constructor por defecto.<br>	 
	 */
	public RedCLSConfigurationPinPadData() {
		// The default connection type is Bluetooth (0).
		this(BLUETOOTH_CONNECTION);	
	}
	
	/**
	 * <b>Descripcion:</b> Constructor con argumentos.<br>
	 * @param physicalConnection int
	 *          <ul>
	 *          <li>{@code 0} = Conexión Bluetooth.</li> <li>{@code 1} =
	 *          Conexión USB.</li>
	 *          <li>{@code 3} = Conexión SDK iPinPad.</li>
	 *          </ul>
	 */
	public RedCLSConfigurationPinPadData(int physicalConnection) {
		this.petitionVersion = "1.0";
		// Any value other than 0, 1, 2 or 3 is stored as NOT_ESPEFICIED_CONNECTION (-1) instead of
		// being rejected, so callers must check the result.
		if ( physicalConnection == BLUETOOTH_CONNECTION || physicalConnection == USB_CONNECTION || physicalConnection == IPINPAD_CONNECTION || physicalConnection == WIFI_CONNECTION ) {
			this.physicalConnection = physicalConnection;
		}
		else {
			this.physicalConnection = NOT_ESPEFICIED_CONNECTION;
		}		
	}
	

	/**
	 * <b>Descripcion:</b> Constructor con argumentos.<br>
	 * @param physicalConnection int
	 *          <ul>
	 *          <li>{@code 0} = Conexión Bluetooth.</li> <li>{@code 1} =
	 *          Conexión USB.</li>
	 *          <li>{@code 3} = Conexión SDK iPinPad.</li>
	 *          </ul>
	 * @param name String con el nombre asignado al pinpad
	 */
	public RedCLSConfigurationPinPadData(int physicalConnection, String name) {
		this(physicalConnection);

		// Both branches store the argument as given, so a null name simply stays null.
		if ( name != null ) {
			this.name = name;
		}
		else {
			this.name = null;			
		}
	}
	

	/**
	 * <b>Descripcion:</b> Constructor con argumentos.<br>
	 * @param physicalConnection int
	 *          <ul>
	 *          <li>{@code 0} = Conexión Bluetooth.</li> <li>{@code 1} =
	 *          Conexión USB.</li>
	 *          <li>{@code 3} = Conexión SDK iPinPad.</li>
	 *          </ul>
 	 * @param addrDestination String dirección destino en caso de ser una conexión Wifi.
	 * @param destPort int puerto del pinpad en caso de ser una conexión Wifi.
	 */
	public RedCLSConfigurationPinPadData(int physicalConnection, String addrDestination, int destPort) {
		// The connection type is checked first; the address and port are then stored for any type,
		// not only for Wifi.
		this (physicalConnection);
		setAddrDestination (addrDestination);
		setDestPort (destPort);		
	}		
	
	
	/**
	 * <b>Descripcion:</b> Constructor con el nombre del pinpad.<br>
	 * @param name String con el nombre asignado al pinpad
	 */
	public RedCLSConfigurationPinPadData(String name) {
		this();

		if ( name != null ) {
			this.name = name;
		}
		else {
			this.name = null;			
		}
	}

	/**
	 * <b>Descripcion:</b> Obtiene la dirección destino si es una conexión Wifi.<br>  
	 */
	public String getAddrDestination() {
		return addrDestination;
	}

	
	/**
	 * <b>Descripcion:</b> Obtiene el puerto destino si es una conexión Wifi.<br>  
	 */
	public int getDestPort() {
		return destPort;
	}


	/**
	 * <b>Descripcion:</b> Obtiene el nombre del pinpad a usar.<br>
	 * @return Devuelve el nombre del pinpad.
	 */
	public String getName() {
		return name;
	}
		
	/**
	 * <b>Descripcion:</b> Obtiene la versión de la petición PUP.<br>
	 * No tiene utilidad y por ahora solo se quina la versión  "1.0"
	 * @return Devuelve la versión de la petición PUP.
	 */
	public String getPetitionVersion() {
		return petitionVersion;
	}
	
	/**
	 * <b>Descripcion:</b> Obtiene la conexión física.<br>
	 * Tipos de conexión son:
	 * <ul>
	 * <li>{@code 0} = Conexión Bluetooth.</li>
	 * <li>{@code 1} = Conexión USB.</li>
	 * <li>{@code 3} = Conexión SDK iPinPad.</li>
	 * </ul>
	 * @return Devuelve la conexión física.
	 */
	public int getPhysicalConnection() {
		return physicalConnection;
	}
	
		
	/**
	 * <b>Descripcion:</b> Obtiene la versión PUP del pinpad.<br>
	 * @return Devuelve la versión PUP.
	 */
	public int getPupVersion() {
		return pupVersion;
	}

	/**
	 * <b>Descripcion:</b> Obtiene la versión PUP del pinpad con un formato en el que se invierte el orden. (NO USAR SALVO NECESIDAD) <br>
	 * @return Devuelve la versión PUP.  Ejemplo: <br>
	 * getPupVersion = "15"<br>
	 * getReversePupVersion = "51"<br>
	 */
	public int getReversePupVersion() {
		// The digits are reversed arithmetically, for example 14 becomes 41 and 15 becomes 51.
		// Trailing zeros are lost (10 becomes 1), and zero or negative values return 0.
		int pupVersion = this.pupVersion;
		int reverse = 0;
		while ( pupVersion > 0 ) {
			int digito = pupVersion % 10;
			pupVersion = pupVersion / 10;			
			reverse = reverse * 10 + digito;			
		}
		return reverse;
	}	

	
	/**
	 * <b>Descripcion:</b> Obtiene el tamaño del buffer de pinpad.<br>  
	 * @return Devuelve el tamaño del buffer de pinpad.
	 */
	public int getSizeBufferPinPad() {
		return sizeBufferPinPad;
	}


	/**
	 * <b>Descripcion:</b> Obtiene el tiempo de espera para mensajes del pinpad.<br>
	 * Es el tiempo en milisegundos que se esperará para cualquier comunicación con pinpad 
	 * @return Devuelve el tiempo de espera en milisegundos.
	 */
	public int getTimeOutMsg() {
		return timeOutMsg;
	}


	/**
	 * Obtiene el tiempo de espera para cualquier respuesta del User.<br>
	 * Al ser cualquier respuesta del usuario y siempre después de la ejecución de un método de pinpad, se entiende que debe ser más largo que el resto.  Por esta razón el tiempo por defecto es de 60 segundos.
	 * @return Devuelve el tiempo de espera para respuestas del user.
	 */
	public int getTimeOutUser() {
		return timeOutUser;
	}


	/**
	 * <b>Descripcion:</b> Establece la dirección Wifi en caso de ser conexión Wifi.<br>
	 * @param addrDestination String con la IP del pinpad. 
	 */
	public void setAddrDestination(String addrDestination) {
		this.addrDestination = addrDestination;
	}



	/**
	 * <b>Descripcion:</b> Establece el puerto Wifi en caso de ser conexión Wifi.<br>
	 * @param destPort int con el puerto del pinpad.
	 */
	public void setDestPort(int destPort) {
		this.destPort = destPort;
	}


	/**
	 * <b>Descripcion:</b> Establece la versión de la peticion PUP.<br>
	 * No se usa, por ahora se envía siempre el valor por defecto "1.0".
	 * @param version Valor con la versión de la petición PUP.
	 */
	public void setPetitionVersion(String version) {
		this.petitionVersion = version;
	}
	
	/**
	 * <b>Descripcion:</b> Establece la versión PUP.<br>
	 * @param Pup Valor con la versión PUP.
	 */
	public void setPupVersion(int Pup) {
		this.pupVersion = Pup;
	}


	/**
	 * <b>Descripcion:</b> Establece el tamaño del buffer del pinpad.<br>
	 * @param sizeBufferPinPad valor del tamaño del buffer.
	 */
	public void setSizeBufferPinPad(int sizeBufferPinPad) {
		this.sizeBufferPinPad = sizeBufferPinPad;
	}	
	
	public void setTimeOutMsg(int timeOutComm) {
		this.timeOutMsg = timeOutComm;
	}


	public void setTimeOutUser(int timeOutUser) {
		this.timeOutUser = timeOutUser;
	}


	@Override
	public String toString() {
		return "RedCLSConfigurationPinPadData{" +
				"physicalConnection=" + physicalConnection +
				", name='" + name + '\'' +
				", pupVersion=" + pupVersion +
				", sizeBufferPinPad=" + sizeBufferPinPad +
				", timeOutUser=" + timeOutUser +
				", timeOutMsg=" + timeOutMsg +
				", addrDestination='" + addrDestination + '\'' +
				", destPort=" + destPort +
				", petitionVersion='" + petitionVersion + '\'' +
				'}';
	}
}
