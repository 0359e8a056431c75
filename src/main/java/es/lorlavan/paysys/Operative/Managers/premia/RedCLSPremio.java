package es.lorlavan.paysys.Operative.Managers.premia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Premio aplicado a la operación
 *
 */
public class RedCLSPremio implements Serializable {
	/**
	 * Every value is kept as the text received, with no numeric check; unidades and ordenPremio
	 * included.
	 */
	private String tipoPremio;
	private String posicionTicketPremio;
	private String ordenPremio;
	private String idPremio;
	private String idPromo;
	private String unidades;
	/**
	 * Starts empty, but setLineas(null) makes toString throw, because unlike RedCLSPremioLinea it
	 * has no null check.
	 */
	private List<RedCLSPremioLinea> lineas = new ArrayList<RedCLSPremioLinea>();
	
	/**
	 * @return el id del premio
	 */
	public String getIdPremio() {
		return idPremio;
	}

	/**
	 * @return el id de la promoción
	 */
	public String getIdPromo() {
		return idPromo;
	}

	/**
	 * @return la lista de líneas asociadas al premio
	 */
	public List<RedCLSPremioLinea> getLineas() {
		return lineas;
	}

	/**
	 * @return el orden del premio
	 */
	public String getOrdenPremio() {
		return ordenPremio;
	}

	/**
	 * @return la posición del ticket del premio
	 */
	public String getPosicionTicketPremio() {
		return posicionTicketPremio;
	}

	/**
	 * @return el tipo de premio
	 */
	public String getTipoPremio() {
		return tipoPremio;
	}

	/**
	 * @return el número de unidades que se aplican el premio
	 */
	public String getUnidades() {
		return unidades;
	}
	
	/**
	 * Establece el id de un premio
	 * @param idPremio Id del premio
	 */
	public void setIdPremio(String idPremio) {
		this.idPremio = idPremio;
	}

	/**
	 * Establece el id de la promoción asociada al premio
	 * @param idPromo Id de la promoción
	 */
	public void setIdPromo(String idPromo) {
		this.idPromo = idPromo;
	}

	/**
	 * Establece la lista de líneas de un premio
	 * @param lineas Listado de líneas relacionadas
	 */
	public void setLineas(List<RedCLSPremioLinea> lineas) {
		// Stored by reference, not copied.
		this.lineas = lineas;
	}

	/**
	 * Establece el orden del premio
	 * @param ordenPremio Orden del premio
	 */
	public void setOrdenPremio(String ordenPremio) {
		this.ordenPremio = ordenPremio;
	}

	/**
	 * Establece la posición en el ticket del premio
	 * @param posicionTicketPremio Posición del premio
	 */
	public void setPosicionTicketPremio(String posicionTicketPremio) {
		this.posicionTicketPremio = posicionTicketPremio;
	}

	/**
	 * Establce el tipo de un premio
	 * @param tipoPremio Tipo de premio
	 */
	public void setTipoPremio(String tipoPremio) {
		this.tipoPremio = tipoPremio;
	}

	/**
	 * Establece el número de unidades aplicadas al premio
	 * @param unidades Número de unidades
	 */
	public void setUnidades(String unidades) {
		this.unidades = unidades;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("Premio{");
		sb.append("\ntipo='").append(getTipoPremio()).append('\'');
		sb.append("\nposicionTicket='").append(getPosicionTicketPremio()).append('\'');
		sb.append("\norden='").append(getOrdenPremio()).append('\'');
		sb.append("\nidPremio='").append(getIdPremio()).append('\'');
		sb.append("\nidPromo='").append(getIdPromo()).append('\'');
		sb.append("\nunidades='").append(getUnidades()).append('\'');
		// Each line is printed through its own toString, which prints its texts in turn.
		for (int i=0;i<getLineas().size();i++){
			sb.append("\n");
			sb.append(getLineas().get(i).toString());
		}
		return sb.toString();
	}
}
