/*
 * Collects a sales query for a merchant (fuc, start and end dates, page number and page size) plus
 * the context and terminal data, and copies these values once into a new ConsultaVentasDTO.
 * errorIsParametersValid checks them in a fixed order and returns the first problem as a
 * BackupException, or null. generateJSON wraps a given message in a MensajeDTO, signs it according
 * to the login-transparent state read from RedCLSMerchantConfigurationManager, and serialises it
 * with Gson. generateXML returns null.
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
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.ConsultaVentasDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.MensajeDTO;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.CifradoUtil;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.LTPreferences;

public class RedCLSConsultaVentasDTO extends RedCLSGenericLibraryData {

	/**
	 * FUC del comercio.
	 */
	private String fuc;
	/**
	 * The query window and paging values are copied into consultaVentasDTO only by the
	 * constructor, so the setters below leave the DTO unchanged.
	 */
	private long fechaInicio;
	private long fechaFin;
	private int numPag;
	private int elemPag;
	private Context context;
	/**
	 * Datos del terminal
	 */
	private RedCLSTerminalData terminalData;
	/**
	 * El objeto rellenado para la consulta DTO
	 */
	private ConsultaVentasDTO consultaVentasDTO;
	
	
	/**
	 * Constructor de la clase
	 * @param context
	 * @param fuc	: FUC del comercio
	 * @param terminalData	: Datos del terminal
	 * @param consultaVentasDTO	: se sustituye por un objeto nuevo construido con el resto de parámetros
	 * @param fechaInicio	: fecha de inicio de la consulta
	 * @param fechaFin	: fecha de fin de la consulta
	 * @param numPag	: número de página
	 * @param elemPag	: elementos por página
	 */
	public RedCLSConsultaVentasDTO(Context context, String fuc , RedCLSTerminalData terminalData, ConsultaVentasDTO consultaVentasDTO,
			long fechaInicio, long fechaFin, int numPag, int elemPag) {
		super();
		this.context = context;
		this.fuc = fuc;
		this.terminalData = terminalData;
		this.consultaVentasDTO = consultaVentasDTO;
		this.fechaInicio = fechaInicio;
		this.fechaFin = fechaFin;
		this.numPag = numPag;
		this.elemPag = elemPag;
		// The DTO is filled from the fields just assigned, so it reflects the constructor
		// arguments as they are at this moment.
		this.consultaVentasDTO = new ConsultaVentasDTO();
		this.consultaVentasDTO.setFuc(this.fuc);
		this.consultaVentasDTO.setFechaInicio(this.fechaInicio);
		this.consultaVentasDTO.setFechaFin(this.fechaFin);
		this.consultaVentasDTO.setNumPag(this.numPag);
		this.consultaVentasDTO.setElemPag(this.elemPag);
	}

	public String getFuc() {
		return this.fuc;
	}

	public void setFuc(String fuc) {
		this.fuc = fuc;
	}


	public long getFechaInicio() {
		return fechaInicio;
	}

	public void setFechaInicio(long fechaInicio) {
		this.fechaInicio = fechaInicio;
	}

	public long getFechaFin() {
		return fechaFin;
	}

	public void setFechaFin(long fechaFin) {
		this.fechaFin = fechaFin;
	}

	public int getNumPag() {
		return numPag;
	}

	public void setNumPag(int numPag) {
		this.numPag = numPag;
	}

	public int getElemPag() {
		return elemPag;
	}

	public void setElemPag(int elemPag) {
		this.elemPag = elemPag;
	}


	
	/**
	 * The first failing check wins. The order is fuc, then the terminal activation code and
	 * signature, then page number, page size and dates. The terminal checks run only while the
	 * state is not CODIGO_ACTIVADO and need a non-null terminalData with a user. Null is returned
	 * when everything passes.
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
		// Page numbers start at 0, so 0 passes and -1 fails. Page size must be at least 1, so 0
		// fails with the elemPag error.
		if (this.numPag < 0)
		{
			return new BackupException(BackupErrorType.STATUS_KO_BKP_ERROR_PARAMETROS_NUMPAG);
		}
		if (this.elemPag < 1)
		{
			return new BackupException(BackupErrorType.STATUS_KO_BKP_ERROR_PARAMETROS_ELEMPAG);
		}
		// Both dates must be positive, and equal dates pass. For example, fechaInicio 100 with
		// fechaFin 100 is valid. fechaInicio 200 with fechaFin 100 fails with the fechaInicio
		// error code and the specific message about ordering.
		if (this.fechaInicio<=0)
		{
			return new BackupException(BackupErrorType.STATUS_KO_BKP_ERROR_PARAMETROS_FECHAINICIO);
		}
		if (this.fechaFin<=0)
		{
			return new BackupException(BackupErrorType.STATUS_KO_BKP_ERROR_PARAMETROS_FECHAFIN);
		}
		if (this.fechaInicio>this.fechaFin)
		{
			return new BackupException("Parámetros incorrectos: fechaInicio no puede ser posterior a fechaFin", BackupErrorType.STATUS_KO_BKP_ERROR_PARAMETROS_FECHAINICIO.getErrCode());
		}
		return null;
	}

	public String generateJSON(String pan) {
		
		Gson gson = new Gson();
		MensajeDTO dto = new MensajeDTO();
		dto.setMensaje(pan);
		String contDatos = null;
		// In CODIGO_ACTIVADO the signed text is just the message. Otherwise the message, app
		// license, device id, app bundle, activation code and user signature are concatenated, so
		// parts M, L, D, B, A and S give MLDBAS, and any null part appears as the text null.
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
			// When activated, the code points the manager's shared static context at this
			// request's context and then computes an HMAC over contDatos with the LTPreferences
			// cipher. Otherwise it takes BackupCommonUtils.SHA of contDatos.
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
			 
			// Only the message and its firma are set on the MensajeDTO. consultaVentasDTO is not
			// passed into this payload.
			json = gson.toJson(dto);

		}
		catch(Exception e)
		{
			// The error response is created and then dropped, so a signing or Gson failure leaves
			// json null for the caller.
			new RedCLSDateQueryResponse(new RedCLSProcesoErroneoException(e, "Error in encryption signatura", 1008));
		}				
		return json;
	}
	@Override
	public String generateXML() {
		return null;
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
	/**
	 * @return the consultaVentasDTO
	 */
	public ConsultaVentasDTO getConsultaVentasDTO() {
		return consultaVentasDTO;
	}
	/**
	 * @param consultaVentasDTO the consultaVentasDTO to set
	 */
	public void setConsultaVentasDTO(ConsultaVentasDTO consultaVentasDTO) {
		this.consultaVentasDTO = consultaVentasDTO;
	}

	@Override
	public Context getContext() {
		return context;
	}
	@Override
	public void setContext(Context context) {
		this.context = context;
	}
}
