package es.lorlavan.paysys.Operative.Managers.premia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * La respuesta de Premia está compuesta por un conjunto de premios.
 *
 */
public class RedCLSPremiaResponse implements Serializable {
	
	private String importeOriginal = null;
	private String descuentoImporte = null;
	/**
	 * Starts as an empty list, so toString can loop over it, but setPremios(null) removes that
	 * guarantee and makes toString throw.
	 */
	private List<RedCLSPremio> premios = new ArrayList<RedCLSPremio>();
	
	/**
	 * @return el valor del descuento
	 */
	public String getDescuentoImporte() {
		return descuentoImporte;
	}

	/**
	 * @return el valor original del ticket
	 */
	public String getImporteOriginal() {
		return importeOriginal;
	}

	/**
	 * @return la lista de premios aplicados a la operación
	 */
	public List<RedCLSPremio> getPremios() {
		return premios;
	}
	
	/**
	 * Establece el valor del descuento
	 * @param descuentoImporte Valor del descuento
	 */
	public void setDescuentoImporte(String descuentoImporte) {
		this.descuentoImporte = descuentoImporte;
	}

	/**
	 * Establece el valor total del importe sin descuento
	 * @param importeOriginal Valor del importe sin descuento
	 */
	public void setImporteOriginal(String importeOriginal) {
		this.importeOriginal = importeOriginal;
	}

	/**
	 * Establece la lista de premios aplicados a la operación
	 * @param premios Lista de premios
	 */
	public void setPremios(List<RedCLSPremio> premios) {
		// The list is stored by reference, so later changes to the caller's list show through
		// getPremios.
		this.premios = premios;
	}

	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer("PremiaResponse{");
		sb.append("\nimporteOriginal='").append(getImporteOriginal()).append('\'');
		sb.append("\ndescuentoImporte='").append(getDescuentoImporte()).append('\'');
		// Every entry is assumed to be non-null; a null premio throws NullPointerException here.
		for (int i=0;i<getPremios().size();i++){
			sb.append("\n");
			sb.append(", Premios=").append(getPremios().get(i).toString());
		}
		return sb.toString();
	}
}
