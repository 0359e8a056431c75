package es.lorlavan.paysys.Operative.Managers.premia;

import java.io.Serializable;

/**
 * Las línea de texto que representan a un bono 
 *
 */
public class RedCLSPremioLineaTexto implements Serializable {
	
	private String textoLinea;
	private String font;
	private String fmt;

	/**
	 * Contruye la línea de texto
	 * @param fm Texto de la línea
	 */
	public RedCLSPremioLineaTexto(String fm){
		// Only the text is set here; font and fmt stay null until their setters are called.
		this.textoLinea = fm;
	}


	/**
	 * @return Etiqueta fmt de la línea
	 */
	public String getFmt() {
		return fmt;
	}

	/**
	 * @return Etiqueta font de la línea
	 */
	public String getFont() {
		return font;
	}	
	
	
	/**
	 * @return Texto de la línea
	 */
	public String getTextoLinea() {
		return textoLinea;
	}
	
	/**
	 * Establece el formato del texto
	 * @param fmt Formato del texto
	 */
	public void setFmt(String fmt) {
		this.fmt = fmt;
	}

	
	/**
	 * Establece la fuente del texto
	 * @param font Fuente del texto
	 */
	public void setFont(String font) {
		this.font = font;
	}

	
	/**
	 * Establece el texto de la línea
	 * @param textoLinea Texto de la línea
	 */
	public void setTextoLinea(String textoLinea) {
		this.textoLinea = textoLinea;
	}


	@Override
	public String toString() {

		final StringBuffer sb = new StringBuffer("Texto{");
		// A null fmt or font is printed as the word null.
		sb.append("fmt='").append(getFmt());
		sb.append("', font='").append(getFont());
		sb.append("', texto='").append(getTextoLinea());
		sb.append('\'').append('}');
		return sb.toString();

	}
}
