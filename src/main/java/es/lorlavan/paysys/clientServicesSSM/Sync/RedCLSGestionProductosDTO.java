/*
 * Holds the parameters for adding, removing or editing a product (accion 1, 2 or 3) and mirrors
 * them into a GestionProductosDTO that is meant to be serialized. Callers are expected to run
 * errorIsParametersValid first, and then pass the encoded payload to generateJSON, which wraps it
 * in a signed MensajeDTO. errorIsParametersValid both checks the fields and normalizes them for
 * the chosen action, through setters that also update the mirror. The merchant's login state, read
 * through the stored Context, decides both whether terminal credentials are checked and which
 * signature scheme generateJSON uses. The product setters other than setAccion and setImg64 write
 * to the mirror as well as to their own field.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync;

import android.content.Context;

import com.google.gson.Gson;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Operative.Managers.RedCLSDateQueryResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSMerchantConfigurationManager;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;
import es.lorlavan.paysys.clientServicesSSM.LoginTransState;
import es.lorlavan.paysys.clientServicesSSM.RedCLSGenericLibraryData;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.BackupException;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.GestionProductosDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.MensajeDTO;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.CifradoUtil;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.LTPreferences;

public class RedCLSGestionProductosDTO extends RedCLSGenericLibraryData {
	/**
	 * Used for the login-state lookups and for the terminal user's activation code, device
	 * identifier and bundle; getContext and setContext override the base class accessors for it.
	 */
	private Context context;
	private String fuc;
	private int accion; // 1-alta, 2-baja, 3-edicion
	/**
	 * Supplies the user signature and the user whose activation code and identifiers feed
	 * validation and the SHA signing path; it is only read when the login state is not
	 * CODIGO_ACTIVADO, and then it and its user must be non-null.
	 */
	private RedCLSTerminalData terminalData;

	/**
	 * Mirror of the product fields; both constructors end with a freshly built one, and the
	 * setters listed in the class comment keep it in step with the fields.
	 */
	private GestionProductosDTO gestionProductosDTO;

	/**
	 * Forced to 0 when an add is validated; remove and edit require it to be at least 1.
	 */
	private int idProducto;
	private String nombre;
	private String descripcion;
	private int idCategoria;
	private String refProducto;
	private int idTipoMedida;
	private double importe;
	private int codMoneda;
	private int codIdioma;
	private double impOferta;
	private double porcentDescuento;
	private int pais;
	private int iva;
	private int idCategoriaNew;
	private String img64;

	/**
	 * Short form for the common product fields; codIdioma, impOferta, porcentDescuento, pais, iva
	 * and idCategoriaNew stay at their defaults here and are not copied into the mirror.
	 */
	public RedCLSGestionProductosDTO(Context context, String fuc, int accion,
			RedCLSTerminalData terminalData, int idProducto, String nombre,
			String descripcion, int idCategoria, String refProducto,
			int idTipoMedida, double importe, int codMoneda, String img64) {
		this.context = context;
		this.fuc = fuc;
		this.accion = accion;
		this.terminalData = terminalData;
		this.idProducto = idProducto;
		this.nombre = nombre;
		this.descripcion = descripcion;
		this.idCategoria = idCategoria;
		this.refProducto = refProducto;
		this.idTipoMedida = idTipoMedida;
		this.importe = importe;
		this.codMoneda = codMoneda;
		this.img64 = img64;
		gestionProductosDTO = new GestionProductosDTO();
		gestionProductosDTO.setFuc(fuc);
		gestionProductosDTO.setAccion(accion);
		gestionProductosDTO.setIdProducto(idProducto);
		gestionProductosDTO.setNombre(nombre);
		gestionProductosDTO.setDescripcion(descripcion);
		gestionProductosDTO.setIdCategoria(idCategoria);
		gestionProductosDTO.setRefProducto(refProducto);
		gestionProductosDTO.setIdTipoMedida(idTipoMedida);
		gestionProductosDTO.setImporte(importe);
		gestionProductosDTO.setCodMoneda(codMoneda);
		gestionProductosDTO.setImg64(img64);
	}

	// Constructor con todos los parámetros
	public RedCLSGestionProductosDTO(Context context, String fuc, int accion,
			RedCLSTerminalData terminalData,
			GestionProductosDTO gestionProductosDTO, int idProducto,
			String nombre, String descripcion, int idCategoria,
			String refProducto, int idTipoMedida, double importe, int codMoneda,
			int codIdioma, double impOferta, double porcentDescuento, int pais,
			int iva, int idCategoriaNew, String img64) {
		this.context = context;
		this.fuc = fuc;
		this.accion = accion;
		this.terminalData = terminalData;
		this.gestionProductosDTO = gestionProductosDTO;
		this.idProducto = idProducto;
		this.nombre = nombre;
		this.descripcion = descripcion;
		this.idCategoria = idCategoria;
		this.refProducto = refProducto;
		this.idTipoMedida = idTipoMedida;
		this.importe = importe;
		this.codMoneda = codMoneda;
		this.codIdioma = codIdioma;
		this.impOferta = impOferta;
		this.porcentDescuento = porcentDescuento;
		this.pais = pais;
		this.iva = iva;
		this.idCategoriaNew = idCategoriaNew;
		this.img64 = img64;
		this.gestionProductosDTO = new GestionProductosDTO();
		this.gestionProductosDTO.setFuc(fuc);
		this.gestionProductosDTO.setAccion(accion);
		this.gestionProductosDTO.setIdProducto(idProducto);
		this.gestionProductosDTO.setNombre(nombre);
		this.gestionProductosDTO.setDescripcion(descripcion);
		this.gestionProductosDTO.setIdCategoria(idCategoria);
		this.gestionProductosDTO.setRefProducto(refProducto);
		this.gestionProductosDTO.setIdTipoMedida(idTipoMedida);
		this.gestionProductosDTO.setImporte(importe);
		this.gestionProductosDTO.setCodMoneda(codMoneda);
		this.gestionProductosDTO.setCodIdioma(codIdioma);
		this.gestionProductosDTO.setImpOferta(impOferta);
		this.gestionProductosDTO.setPorcentDescuento(porcentDescuento);
		this.gestionProductosDTO.setPais(pais);
		this.gestionProductosDTO.setIva(iva);
		this.gestionProductosDTO.setIdCategoriaNew(idCategoriaNew);
		this.gestionProductosDTO.setImg64(img64);
	}

	/**
	 * Returns null when the parameters are acceptable, otherwise the first problem found as a
	 * BackupException; it never throws one. Checks run in order: FUC, action, terminal credentials
	 * outside CODIGO_ACTIVADO, then the action-specific fields. It also normalizes fields through
	 * the setters, so it changes the object and its mirror; for example, accion 2 with idProducto
	 * 7 returns null and leaves only fuc, accion, idProducto, nombre, descripcion and refProducto
	 * with non-zero values.
	 */
	public BackupException errorIsParametersValid() {
		BackupException error = null;
		// Comprobamos el FUC
		if (this.fuc == null || this.fuc.isEmpty()) {
			return new BackupException(
					BackupErrorType.STATUS_KO_BKP_ERROR_PARAMETROS_FUC);
		}

		// Comprobamos la acción
		if (!(this.accion == 1 || this.accion == 2 || this.accion == 3)) {
			return new BackupException(
					BackupErrorType.STATUS_KO_BKP_ERROR_PARAMETROS_ACCION);
		}

		// Comprobamos los parámetros interiores del Terminal
		if (RedCLSMerchantConfigurationManager
				.getCurrentLoginTransState(context) != LoginTransState.CODIGO_ACTIVADO) {
			// The activation code is checked before the signature; each must be non-null and
			// non-empty.
			String codigoActivacion = this.terminalData.getUser()
					.getActivationCode(this.getContext());
			String firma = this.terminalData.getUserSignature();
			if (codigoActivacion == null || codigoActivacion.isEmpty()) {
				return error = new BackupException(
						"Parametro incorrecto terminal:userActivationCode",
						BackupErrorType.STATUS_KO_BKP_ERROR_PARAMETROS_TERMINAL
								.getErrCode());
			}
			if (firma == null || firma.isEmpty()) {
				return error = new BackupException(
						"Parametro incorrecto terminal:userSignature",
						BackupErrorType.STATUS_KO_BKP_ERROR_PARAMETROS_TERMINAL
								.getErrCode());
			}
		}

		// Comprobamos la zona variable
		if (this.accion == 1) { // Alta
			if (this.idCategoria < 1) {
				error = new BackupException(
						BackupErrorType.STATUS_KO_BKP_ERROR_PARAMETROS_IDCATEGORIA);
			} else if (this.nombre == null || this.nombre.isEmpty()) {
				error = new BackupException(
						BackupErrorType.STATUS_KO_BKP_ERROR_PARAMETROS_NOMBRE);
			} else if (this.descripcion == null || this.descripcion.isEmpty()) {
				error = new BackupException(
						"Error en dato: descripcion",
						BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO
								.getErrCode());
			} else if (this.refProducto == null || this.refProducto.isEmpty()) {
				error = new BackupException(
						"Error en dato: refProducto",
						BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO
								.getErrCode());
			} else if (this.idTipoMedida < 0) {
				error = new BackupException("Error en dato: idTipoMedida",
						BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO
								.getErrCode());
			} else if (this.importe == 0) {
				error = new BackupException(
						BackupErrorType.STATUS_KO_BKP_ERROR_PARAMETROS_IMPORTE);
			}
			// Runs whether or not a field failed, so even a rejected add leaves idProducto at 0 in
			// the object and in the mirror.
			this.setIdProducto(0);
		} else if (this.accion == 2) { // Baja
			// Only the product id is checked for a remove; the fields below are reset whatever the
			// outcome.
			if (this.idProducto < 1) {
				error = new BackupException(
						BackupErrorType.STATUS_KO_BKP_ERROR_PARAMETROS_IDPRODUCTO);
			}
			this.setIdCategoriaNew(0);
			this.setCodIdioma(0);
			this.setCodMoneda(0);
			this.setIdCategoria(0);
			this.setIdTipoMedida(0);
			this.setImporte(0.0);
			this.setImpOferta(0.0);
			this.setIva(0);
			this.setPorcentDescuento(0.0);
			this.setPais(0);
			this.setImg64("");
		} else if (this.accion == 3) { // Edición
			// Edit applies the add checks, preceded by idProducto at least 1, and unlike add it
			// changes no fields; for example, idProducto 5 with idCategoria 0 returns the
			// IDCATEGORIA error.
			if (this.idProducto < 1) {
				error = new BackupException(
						BackupErrorType.STATUS_KO_BKP_ERROR_PARAMETROS_IDPRODUCTO);
			} else if (this.idCategoria < 1) {
				error = new BackupException(
						BackupErrorType.STATUS_KO_BKP_ERROR_PARAMETROS_IDCATEGORIA);
			} else if (this.nombre == null || this.nombre.isEmpty()) {
				error = new BackupException(
						BackupErrorType.STATUS_KO_BKP_ERROR_PARAMETROS_NOMBRE);
			} else if (this.descripcion == null || this.descripcion.isEmpty()) {
				error = new BackupException(
						"Error en dato: descripcion",
						BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO
								.getErrCode());
			} else if (this.refProducto == null || this.refProducto.isEmpty()) {
				error = new BackupException(
						"Error en dato: refProducto",
						BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO
								.getErrCode());
			} else if (this.idTipoMedida < 0) {
				error = new BackupException("Error en dato: idTipoMedida",
						BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO
								.getErrCode());
			} else if (this.importe == 0) {
				error = new BackupException(
						BackupErrorType.STATUS_KO_BKP_ERROR_PARAMETROS_IMPORTE);
			}
		}
		// Null here means every check for the action passed.
		return error;
	}

	/**
	 * Wraps an already encoded payload in a MensajeDTO, adds a signature and returns the Gson
	 * JSON, or null if signing fails. In CODIGO_ACTIVADO the signed text is the payload alone;
	 * otherwise it is the payload followed by the app license, device identifier, app bundle,
	 * activation code and user signature. Only the payload and the signature go into the JSON; the
	 * appended values are signed but not sent in it.
	 */
	public String generateJSON(String jsonEncoded) {
		Gson gson = new Gson();
		// Generacion del objeto MensajeDTO, mete el mensaje , saca el mensaje y
		// la firma y lo pasa todo a un JSON
		MensajeDTO mensaje = new MensajeDTO();
		String mensajeConDatos = "";
		// Meto la cadena de datos como Mensaje en el objeto MensajeDTO.
		mensaje.setMensaje(jsonEncoded);

		if (RedCLSMerchantConfigurationManager
				.getCurrentLoginTransState(context) == LoginTransState.CODIGO_ACTIVADO) {
			mensajeConDatos = mensaje.getMensaje();
		} else {
			// The order of concatenation is part of the signed text, so reordering these terms
			// changes the SHA result.
			mensajeConDatos = mensaje.getMensaje()
					+ RedCLSConfigurationLibrary.getAppLicense()
					+ this.terminalData.getUser()
							.getUniqueDispositiveIdentifier(this.getContext())
					+ this.terminalData.getUser().getAppBundle(this.getContext())
					+ this.terminalData.getUser().getActivationCode(this.getContext())
					+ this.terminalData.getUserSignature();
		}

		// Genero la firma.
		try {
			String firma = "";
			// The login state is read again here: CODIGO_ACTIVADO signs through CifradoUtil's HMAC
			// with the cipher value from LTPreferences, while any other state hashes the
			// concatenated text with BackupCommonUtils.SHA.
			if (RedCLSMerchantConfigurationManager
					.getCurrentLoginTransState(context) == LoginTransState.CODIGO_ACTIVADO) {
				RedCLSMerchantConfigurationManager.context = context;
				firma = CifradoUtil
						.firmaDatosHMAC(
								mensajeConDatos,
								LTPreferences
										.getInstance(context)
										.getCipher());
			} else {
				firma = BackupCommonUtils.SHA(mensajeConDatos);
			}
			mensaje.setFirma(firma);

			// Paso la firma y el mensaje a JSON
			return gson.toJson(mensaje);
		} catch (Exception e) {
			// Any exception while signing or serializing is wrapped with an error message and
			// code, and the caller gets null instead of JSON, so a null return means the message
			// could not be built.
			new RedCLSDateQueryResponse(new RedCLSProcesoErroneoException(e,
					"Error in encryption signature",
					1008));
			return null;
		}
	}

	/**
	 * Returns null: this class builds only the JSON form.
	 */
	@Override
	public String generateXML() {
		return null;
	}

	/**
	 * Besides returning accion, copies it into the mirror; setAccion alone does not, so a changed
	 * action reaches the mirror only once this getter runs.
	 */
	public int getAccion() {
		this.gestionProductosDTO.setAccion(accion);
		return accion;
	}

	public int getCodIdioma() {
		return codIdioma;
	}

	public int getCodMoneda() {
		return codMoneda;
	}

	@Override
	public Context getContext() {
		return context;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public String getFuc() {
		return fuc;
	}

	/**
	 * Returns the live mirror rather than a copy, so changes made through it bypass this object's
	 * fields.
	 */
	public GestionProductosDTO getGestionProductosDTO() {
		return gestionProductosDTO;
	}

	public int getIdCategoria() {
		return idCategoria;
	}

	public int getIdCategoriaNew() {
		return idCategoriaNew;
	}

	public int getIdProducto() {
		return idProducto;
	}

	public int getIdTipoMedida() {
		return idTipoMedida;
	}

	public String getImg64() {
		return img64;
	}

	public double getImpOferta() {
		return impOferta;
	}

	public double getImporte() {
		return importe;
	}

	public int getIva() {
		return iva;
	}

	public String getNombre() {
		return nombre;
	}

	public int getPais() {
		return pais;
	}

	public double getPorcentDescuento() {
		return porcentDescuento;
	}

	public String getRefProducto() {
		return refProducto;
	}

	public RedCLSTerminalData getTerminalData() {
		return terminalData;
	}

	public void setAccion(int accion) {
		this.accion = accion;
	}

	public void setCodIdioma(int codIdioma) {
		this.gestionProductosDTO.setCodIdioma(codIdioma);
		this.codIdioma = codIdioma;
	}

	public void setCodMoneda(int codMoneda) {
		this.gestionProductosDTO.setCodMoneda(codMoneda);;
		this.codMoneda = codMoneda;
	}

	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	public void setDescripcion(String descripcion) {
		this.gestionProductosDTO.setDescripcion(descripcion);;
		this.descripcion = descripcion;
	}

	public void setFuc(String fuc) {
		this.gestionProductosDTO.setFuc(fuc);
		this.fuc = fuc;
	}

	/**
	 * Swaps in the given mirror as is; later setters write into it, but the current field values
	 * are not copied over.
	 */
	public void setGestionProductosDTO(GestionProductosDTO gestionProductosDTO) {
		this.gestionProductosDTO = gestionProductosDTO;
	}

	public void setIdCategoria(int idCategoria) {
		this.gestionProductosDTO.setIdCategoria(idCategoria);;
		this.idCategoria = idCategoria;
	}

	public void setIdCategoriaNew(int idCategoriaNew) {
		this.gestionProductosDTO.setIdCategoriaNew(idCategoriaNew);;
		this.idCategoriaNew = idCategoriaNew;
	}

	public void setIdProducto(int idProducto) {
		this.gestionProductosDTO.setIdProducto(idProducto);;
		this.idProducto = idProducto;
	}

	public void setIdTipoMedida(int idTipoMedida) {
		this.gestionProductosDTO.setIdTipoMedida(idTipoMedida);;
		this.idTipoMedida = idTipoMedida;
	}

	/**
	 * Unlike the product setters around it, this writes only the field and leaves the mirror's
	 * img64 as it was.
	 */
	public void setImg64(String img64) {
		this.img64 = img64;
	}

	public void setImpOferta(double impOferta) {
		this.gestionProductosDTO.setImpOferta(impOferta);;
		this.impOferta = impOferta;
	}

	public void setImporte(double importe) {
		this.gestionProductosDTO.setImporte(importe);;
		this.importe = importe;
	}

	public void setIva(int iva) {
		this.gestionProductosDTO.setIva(iva);;
		this.iva = iva;
	}

	public void setNombre(String nombre) {
		this.gestionProductosDTO.setNombre(nombre);;
		this.nombre = nombre;
	}

	public void setPais(int pais) {
		this.gestionProductosDTO.setPais(pais);;
		this.pais = pais;
	}

	public void setPorcentDescuento(double porcentDescuento) {
		this.gestionProductosDTO.setPorcentDescuento(porcentDescuento);;
		this.porcentDescuento = porcentDescuento;
	}

	public void setRefProducto(String refProducto) {
		this.gestionProductosDTO.setRefProducto(refProducto);;
		this.refProducto = refProducto;
	}

	public void setTerminalData(RedCLSTerminalData terminalData) {
		this.terminalData = terminalData;
	}

}
