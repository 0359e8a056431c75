/*
 * Holds a language id for a units-of-measure query and mirrors it into a ConsultaUnidadesMedida
 * that each constructor creates. Constructors without an idioma use 0, and those without a context
 * leave it null. errorIsParametersValid only rejects a negative language. generateJSON serialises
 * a MensajeDTO carrying the given message with Gson and sets no signature.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync;

import android.content.Context;

import com.google.gson.Gson;

import es.lorlavan.paysys.clientServicesSSM.RedCLSGenericLibraryData;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.BackupException;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.ConsultaUnidadesMedida;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.MensajeDTO;

public class RedCLSConsultaUnidadesMedidasDTO extends RedCLSGenericLibraryData {

	
	private ConsultaUnidadesMedida consultaUnidadesMedida;
	/**
	 * Contexto
	 */
	private Context context;
	private int idioma;
	


	public RedCLSConsultaUnidadesMedidasDTO() 
	{
		this.idioma = 0;
		this.consultaUnidadesMedida = new ConsultaUnidadesMedida();
		this.consultaUnidadesMedida.setIdioma(idioma);
	}

	public RedCLSConsultaUnidadesMedidasDTO(int idioma) 
	{
		this.idioma = idioma;
		this.consultaUnidadesMedida = new ConsultaUnidadesMedida();
		this.consultaUnidadesMedida.setIdioma(idioma);
	}
	/**
	 * 
	 * @param idioma identificador del idioma
	 * @param context contexto
	 */
	public RedCLSConsultaUnidadesMedidasDTO(int idioma,Context context) 
	{
		this.idioma = idioma;
		this.context = context;
		this.consultaUnidadesMedida = new ConsultaUnidadesMedida();
		this.consultaUnidadesMedida.setIdioma(idioma);
	}
	
	public RedCLSConsultaUnidadesMedidasDTO(Context context) 
	{
		this.idioma = 0;
		this.context = context;
		this.consultaUnidadesMedida = new ConsultaUnidadesMedida();
		this.consultaUnidadesMedida.setIdioma(idioma);
	}

	/**
	 * A negative idioma such as -1 returns a BackupException with the indeterminate error code.
	 * Zero and any positive value return null.
	 */
	public BackupException errorIsParametersValid() {
		
		if(this.idioma<0)
			return new BackupException("Parametro incorrecto: idioma", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
	
		return null;
	}

	/**
	 * Unlike a signed request, no firma is set here. The JSON carries only the given message plus
	 * whatever other MensajeDTO fields Gson writes by default.
	 */
	public String generateJSON(String pan) {
		
		
		Gson gson = new Gson();
		MensajeDTO dto = new MensajeDTO();
		
		dto.setMensaje(pan);

		String json = gson.toJson(dto);
		return json;
	}
	
	
	@Override
	public String generateXML() {
		return null;
	}

	public ConsultaUnidadesMedida getConsultaUnidadesMedida() {
		return consultaUnidadesMedida;
	}
	public int getIdioma() {
		return this.idioma;
	}

	/**
	 * Only this field changes. The language already stored in consultaUnidadesMedida is kept, so
	 * that object must be replaced too if the two are to agree.
	 */
	public void setIdioma(int idioma) {
		this.idioma = idioma;
	}
	public void setConsultaUnidadesMedida(
			ConsultaUnidadesMedida consultaUnidadesMedida) {
		this.consultaUnidadesMedida = consultaUnidadesMedida;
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
