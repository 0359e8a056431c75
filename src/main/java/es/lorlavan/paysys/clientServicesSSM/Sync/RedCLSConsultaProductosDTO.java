/*
 * Holds the parameters of a product query (fuc, product, category and language ids) together with
 * the Android context and terminal data, and copies them once, in the constructor, into a
 * ConsultaProductosDTO. errorIsParametersValid reports the first bad parameter as a returned
 * BackupException, or null when all checks pass. generateJSON wraps a given message in a
 * MensajeDTO and signs it. The login-transparent state read from
 * RedCLSMerchantConfigurationManager decides both which text is signed and whether an HMAC with
 * the stored cipher or BackupCommonUtils.SHA is used. generateXML returns null.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync;

import android.content.Context;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Operative.Managers.RedCLSDateQueryResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSMerchantConfigurationManager;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;
import es.lorlavan.paysys.clientServicesSSM.LoginTransState;
import es.lorlavan.paysys.clientServicesSSM.RedCLSGenericLibraryData;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.BackupException;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.ConsultaProductosDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.MensajeDTO;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.CifradoUtil;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.LTPreferences;

public class RedCLSConsultaProductosDTO extends RedCLSGenericLibraryData {
	/**
	 * FUC del comercio.
	 */
	private String fuc;
	public String getFuc() {
		return fuc;
	}
	public void setFuc(String fuc) {
		this.fuc = fuc;
	}
	/**
	 * Product, category and language ids are copied into consultaProductosDTO only by the
	 * constructor, so the setters below change these fields but not the DTO.
	 */
	private int idProducto;
	private int idCategoria;
	private int codIdioma;
	private Context context;
	/**
	 * Datos del terminal
	 */
	private RedCLSTerminalData terminalData;
	/**
	 * El objeto rellenado para la consulta DTO
	 */
	private ConsultaProductosDTO consultaProductosDTO;
	
	/**
	 * 
	 * Constructor del objeto
	 * @param context
	 * @param fuc
	 * @param idProducto
	 * @param idCategoria
	 * @param codIdioma
	 * @param terminalData
	 */
	public RedCLSConsultaProductosDTO(Context context,String fuc, int idProducto, int idCategoria, int codIdioma,	RedCLSTerminalData terminalData) {
		super();
		this.context = context;
		this.fuc = fuc;
		this.idProducto = idProducto;
		this.idCategoria = idCategoria;
		this.codIdioma = codIdioma;
		this.terminalData = terminalData;
		this.consultaProductosDTO = new ConsultaProductosDTO();
		this.consultaProductosDTO.setFuc(this.fuc);
		this.consultaProductosDTO.setIdProducto(this.idProducto);
		this.consultaProductosDTO.setCodIdioma(this.codIdioma);
		this.consultaProductosDTO.setIdCategoria(this.idCategoria);
	}
	

	/**
	 * The BackupException is returned rather than thrown, and null means every check passed. The
	 * fuc check runs first. The activation code and user signature are checked only while the
	 * state is not CODIGO_ACTIVADO, and on that path terminalData and its user must be non-null.
	 */
	public BackupException errorIsParametersValid() {
		
		//Comprobación de parámetros
		
		if (this.fuc==null || this.fuc.isEmpty())
		{
			return new BackupException(BackupErrorType.STATUS_KO_BKP_ERROR_PARAMETROS_FUC);
		}
		if(RedCLSMerchantConfigurationManager.getCurrentLoginTransState(this.context)!=LoginTransState.CODIGO_ACTIVADO)
		{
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
		MensajeDTO dto = new MensajeDTO();
		dto.setMensaje(pan);
		String contDatos = null;
		// Outside CODIGO_ACTIVADO only the message itself is signed. In CODIGO_ACTIVADO the
		// message is followed by the license, device id, app bundle, activation code and user
		// signature, so parts M, L, D, B, A and S give MLDBAS. A null part is appended as the text
		// null.
		if(RedCLSMerchantConfigurationManager.getCurrentLoginTransState(this.context)!=LoginTransState.CODIGO_ACTIVADO)
		{
			contDatos = dto.getMensaje();
		}
		else
		{
		contDatos = dto.getMensaje() + 
				RedCLSConfigurationLibrary.getAppLicense() + 
				terminalData.getUser().getUniqueDispositiveIdentifier(this.getContext()) 
				+ terminalData.getUser().getAppBundle(this.getContext()) +
				terminalData.getUser().getActivationCode(this.getContext()) + 
				terminalData.getUserSignature() ;
		}
		String json = null;
		try 
		{
			String sign = null;
			// The state is read again to pick the signature. When activated, the code first sets
			// the shared static context on RedCLSMerchantConfigurationManager, which every other
			// reader of that field also sees, and then computes an HMAC keyed with the cipher from
			// LTPreferences. Otherwise it uses BackupCommonUtils.SHA over contDatos.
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
			json = JSONHelper.mensajeDTOToJSon(dto);

		}
		catch(Exception e)
		{
			// Any failure while signing or serialising builds an error response that is not kept,
			// so the method returns null in that case.
			new RedCLSDateQueryResponse(new RedCLSProcesoErroneoException(e, "Error in encryption signatura", 1008));
		}				
		return json;	
	}
	
	public int getIdProducto() {
		return this.idProducto;
	}

	public void setIdProducto(int idProducto) {
		this.idProducto = idProducto;
	}

	public int getIdCategoria() {
		return this.idCategoria;
	}

	public void setIdCategoria(int idCategoria) {
		this.idCategoria = idCategoria;
	}

	public int getCodIdioma() {
		return this.codIdioma;
	}

	public void setCodIdioma(int codIdioma) {
		this.codIdioma = codIdioma;
	}

	public RedCLSTerminalData getTerminalData() {
		return terminalData;
	}


	public void setTerminalData(RedCLSTerminalData terminalData) {
		this.terminalData = terminalData;
	}

	@Override
	public Context getContext() {
		return this.context;
	}

	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public String generateXML() {
		return null;
	}

	/**
	 * This package-private getter returns the DTO built in the constructor, which is not rebuilt
	 * from the current field values.
	 */
	ConsultaProductosDTO getConsultaProductosDTO() {
		return consultaProductosDTO;
	}
	

}
