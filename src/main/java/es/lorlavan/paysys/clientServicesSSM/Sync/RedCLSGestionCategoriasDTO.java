/*
 * Builds a category-management request (add, modify or delete, according to accion) for a merchant
 * fuc, storing the category data with the context and terminal data. Each constructor mirrors its
 * arguments once into a new GestionCategoriasDTO. errorIsParametersValid returns the first invalid
 * parameter as a BackupException, or null. generateJSON signs a given message, choosing the text
 * and algorithm by the login-transparent state read from RedCLSMerchantConfigurationManager, and
 * serialises it with Gson. The setters change only this object's fields, and generateXML returns
 * null.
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
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.GestionCategoriasDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.MensajeDTO;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.CifradoUtil;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.LTPreferences;

public class RedCLSGestionCategoriasDTO extends RedCLSGenericLibraryData {
	
	/**
	 * FUC del comercio.
	 */
	private String fuc;
	/**
	 * Contexto
	 */
	private Context context;
	/**
	 * Datos del terminal
	 */
	private RedCLSTerminalData terminalData;
	/**
	 * These field defaults matter for the short constructor: any field it does not take keeps 0 or
	 * an empty string, as declared here.
	 */
	private int accion = 0;
	private int idCategoria = 0;
	private int idCategoriaPadre = 0;
	private String nombre = "";
	private String descripcion = "";
	private int ivaDefecto = 0;
	private int codIdioma = 0;
	private int categoriaDef = 0;
	
	/**
	 * El objeto rellenado para la consulta DTO
	 */
	private GestionCategoriasDTO gestionCategoriasDTO;
	
	/**
	 * 
	 * @param context
	 * @param terminalData	: objeto terminal data de Red CLS
	 * @param fuc			: FUC del comercio
	 * @param accion		: Define la acción sobre la categoría según los siguientes valores: 1: añadir, 2: modificar, 3: borrar.
	 * @param idCategoria	: Campo que identifica la categoría.
	 * @param idCategoriaPadre	: Campo que identifica la categoría padre.
	 * @param nombre		: Nombre de la categoría
	 * @param descripcion	: Descripción de la categoría
	 * @param ivaDefecto	: Iva por defecto de la categoría.
	 * @param codIdioma		: Identificador numérico del idioma
	 * @param categoriaDef	: Indica si se trata de una categoría por defecto del comercio.
	 */
	public RedCLSGestionCategoriasDTO(Context context,
			RedCLSTerminalData terminalData, String fuc, int accion,
			int idCategoria, int idCategoriaPadre, String nombre,
			String descripcion, int ivaDefecto, int codIdioma,
			int categoriaDef) {
		super();
		this.context = context;
		this.terminalData = terminalData;
		this.fuc = fuc;
		this.accion = accion;
		this.idCategoria = idCategoria;
		this.idCategoriaPadre = idCategoriaPadre;
		this.nombre = nombre;
		this.descripcion = descripcion;
		this.ivaDefecto = ivaDefecto;
		this.codIdioma = codIdioma;
		this.categoriaDef = categoriaDef;
		
		// Every constructor argument is mirrored into the DTO here. Later setters on this class do
		// not reach it.
		this.gestionCategoriasDTO = new GestionCategoriasDTO();
		this.gestionCategoriasDTO.setFuc(fuc);
		this.gestionCategoriasDTO.setAccion(accion);
		this.gestionCategoriasDTO.setIdCategoria(idCategoria);
		this.gestionCategoriasDTO.setIdCategoriaPadre(idCategoriaPadre);
		this.gestionCategoriasDTO.setNombre(nombre);
		this.gestionCategoriasDTO.setDescripcion(descripcion);
		this.gestionCategoriasDTO.setIvaDefecto(ivaDefecto);
		this.gestionCategoriasDTO.setCodIdioma(codIdioma);
		this.gestionCategoriasDTO.setCategoriaDef(categoriaDef);
	}

	/**
	 * 
	 * @param context
	 * @param terminalData objeto con la información del terminal
	 * @param fuc	: String fuc del comercio
	 * @param accion	: 1 = añadir , 2 = modificar, 3 = borrar
	 * @param idCategoria	: identificador de la categoría
	 * @param nombre	: nombre de la categoría
	 * @param ivaDefecto
	 */
	public RedCLSGestionCategoriasDTO(Context context,
			RedCLSTerminalData terminalData, String fuc, int accion,
			int idCategoria, 
			String nombre,
			int ivaDefecto) {
		super();
		this.context = context;
		this.terminalData = terminalData;
		this.fuc = fuc;
		this.accion = accion;
		this.idCategoria = idCategoria;
		this.nombre = nombre;
		this.ivaDefecto = ivaDefecto;
		
		// Only fuc, accion, idCategoria, nombre and ivaDefecto are set on the DTO.
		// idCategoriaPadre, descripcion, codIdioma and categoriaDef keep whatever
		// GestionCategoriasDTO starts with, while this object's fields stay at their declared
		// defaults.
		this.gestionCategoriasDTO = new GestionCategoriasDTO();
		this.gestionCategoriasDTO.setFuc(fuc);
		this.gestionCategoriasDTO.setAccion(accion);
		this.gestionCategoriasDTO.setIdCategoria(idCategoria);

		this.gestionCategoriasDTO.setNombre(nombre);

		this.gestionCategoriasDTO.setIvaDefecto(ivaDefecto);
	}

	/**
	 * The first problem found is returned, or null. The order is fuc first, then accion, then the
	 * terminal data while the state is not CODIGO_ACTIVADO. Nothing here checks nombre, the ids or
	 * ivaDefecto.
	 */
	public BackupException errorIsParametersValid() {
		
		//Comprobación de parámetros
		if (this.fuc==null || this.fuc.isEmpty())
		{
			return new BackupException(BackupErrorType.STATUS_KO_BKP_ERROR_PARAMETROS_FUC);
		}
		// Only 1, 2 and 3 are accepted. Both 0, the field's default, and 4 fail with the accion
		// error.
		if (accion != 1 && accion != 2 && accion != 3)
		{
			return new BackupException(BackupErrorType.STATUS_KO_BKP_ERROR_PARAMETROS_ACCION);
		}
		if(RedCLSMerchantConfigurationManager.getCurrentLoginTransState(this.context)!=LoginTransState.CODIGO_ACTIVADO)
		{
			// On this path terminalData and its user must be non-null. Otherwise the call throws
			// instead of returning a BackupException.
			String codAct = terminalData.getUser().getActivationCode(this.getContext());
			String userPass = terminalData.getUserSignature();
			if (codAct==null || codAct.isEmpty())
			{
				return new BackupException("Parametro incorrecto terminal:userActivationCode", BackupErrorType.STATUS_KO_BKP_ERROR_PARAMETROS_TERMINAL.getErrCode());
			}
			if (userPass==null || userPass.isEmpty())
			{
				return new BackupException("Parametro incorrecto terminal:userSignature", BackupErrorType.STATUS_KO_BKP_ERROR_PARAMETROS_TERMINAL.getErrCode());
			}
		}
		
		return null;
	}

	public String generateJSON(String pan) {
		
		Gson gson = new Gson();
		MensajeDTO dto = new MensajeDTO();
		dto.setMensaje(pan);
		String contDatos = null;
		// In CODIGO_ACTIVADO the signed text is just the message. Otherwise it is message + app
		// license + device id + app bundle + activation code + user signature, so parts M, L, D,
		// B, A and S give MLDBAS, and a null part appears as the text null.
		if(RedCLSMerchantConfigurationManager.getCurrentLoginTransState(this.context)==LoginTransState.CODIGO_ACTIVADO)
		{
			contDatos = dto.getMensaje();
		}
		else
		{
		contDatos = dto.getMensaje() + RedCLSConfigurationLibrary.getAppLicense() + terminalData.getUser().getUniqueDispositiveIdentifier(this.getContext()) 
				+ terminalData.getUser().getAppBundle(this.getContext()) +
		terminalData.getUser().getActivationCode(this.getContext()) + terminalData.getUserSignature() ;
		}
		String json = null;
		try 
		{
			String sign = null;
			// When activated, the code sets the manager's shared static context to this request's
			// context and then computes an HMAC over contDatos with the cipher from LTPreferences.
			// Otherwise it uses BackupCommonUtils.SHA of contDatos.
			if(RedCLSMerchantConfigurationManager.getCurrentLoginTransState(this.context)==LoginTransState.CODIGO_ACTIVADO)
			{
				RedCLSMerchantConfigurationManager.context=this.context;
				sign =  CifradoUtil.firmaDatosHMAC(contDatos,
						LTPreferences.getInstance(this.context).getCipher());;
			}
			else
			{
									
				sign = BackupCommonUtils.SHA(contDatos);
				
			}				
			dto.setFirma(sign);	
			 
			// Gson serialises the MensajeDTO with its message and firma. gestionCategoriasDTO is
			// not passed into this payload.
			json = gson.toJson(dto);

		}
		catch(Exception e)
		{
			// A failure builds an error response that is discarded, and the method then returns
			// null.
			new RedCLSDateQueryResponse(new RedCLSProcesoErroneoException(e, "Error in encryption signatura", 1008));
		}				
		return json;
	}
	@Override
	public String generateXML() {
		return null;
	}
	public String getFuc() {
		return fuc;
	}

	public void setFuc(String fuc) {
		this.fuc = fuc;
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * @return the terminalData
	 */
	public RedCLSTerminalData getTerminalData() {
		return terminalData;
	}

	/**
	 * @param terminalData the terminalData to set
	 */
	public void setTerminalData(RedCLSTerminalData terminalData) {
		this.terminalData = terminalData;
	}

	public int getAccion() {
		return accion;
	}

	/**
	 * This setter and the ones below change only this object's fields. errorIsParametersValid
	 * reads those fields, but gestionCategoriasDTO keeps its values from construction. For
	 * example, calling setAccion(5) on an object built with accion 1 makes validation fail while
	 * the DTO still holds 1.
	 */
	public void setAccion(int accion) {
		this.accion = accion;
	}

	public int getIdCategoria() {
		return idCategoria;
	}

	public void setIdCategoria(int idCategoria) {
		this.idCategoria = idCategoria;
	}

	public int getIdCategoriaPadre() {
		return idCategoriaPadre;
	}

	public void setIdCategoriaPadre(int idCategoriaPadre) {
		this.idCategoriaPadre = idCategoriaPadre;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public int getIvaDefecto() {
		return ivaDefecto;
	}

	public void setIvaDefecto(int ivaDefecto) {
		this.ivaDefecto = ivaDefecto;
	}

	public int getCodIdioma() {
		return codIdioma;
	}

	public void setCodIdioma(int codIdioma) {
		this.codIdioma = codIdioma;
	}
	

	public int getCategoriaDef() {
		return categoriaDef;
	}

	public void setCategoriaDef(int categoriaDef)
	{
		this.categoriaDef = categoriaDef;
	}

	public GestionCategoriasDTO getGestionCategoriasDTO() {
		return gestionCategoriasDTO;
	}

	/**
	 * @param gestionCategoriasDTO the gestionCategoriasDTO to set
	 */
	public void setGestionCategoriasDTO(GestionCategoriasDTO gestionCategoriasDTO) {
		this.gestionCategoriasDTO = gestionCategoriasDTO;
	}

}
