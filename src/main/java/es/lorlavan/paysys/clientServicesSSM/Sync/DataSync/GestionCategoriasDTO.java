/*
 * Mutable holder for fuc, an int accion, the category and parent ids, nombre, codIdioma,
 * descripcion, ivaDefecto and categoriaDef. There is no constructor and no validation. Ints start
 * at 0 and strings at null until they are set, and nothing in the class limits or interprets the
 * values of accion.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync.DataSync;

/**
 * Contiene datos con información para gestión de categorias. Tipo de acción y datos propios.
 */

public class GestionCategoriasDTO {
	private String fuc;
	private int accion;
	private int idCategoria;
	/**
	 * Kept separate from idCategoria; both default to 0 when not set, and neither is checked
	 * against the other.
	 */
	private int idCategoriaPadre;
	private String nombre;
	private int codIdioma;
	private String descripcion;
	private int ivaDefecto;
	/**
	 * categoriaDef and ivaDefecto are plain ints with no starting value other than 0.
	 */
	private int categoriaDef;

	public int getAccion() {
		return accion;
	}

	public int getCategoriaDef() {
		return categoriaDef;
	}

	public int getCodIdioma() {
		return codIdioma;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public String getFuc() {
		return fuc;
	}

	public int getIdCategoria() {
		return idCategoria;
	}

	public int getIdCategoriaPadre() {
		return idCategoriaPadre;
	}

	public int getIvaDefecto() {
		return ivaDefecto;
	}

	public String getNombre() {
		return nombre;
	}

	public void setAccion(int accion) {
		this.accion = accion;
	}

	public void setCategoriaDef(int categoriaDef) {
		this.categoriaDef = categoriaDef;
	}

	public void setCodIdioma(int codIdioma) {
		this.codIdioma = codIdioma;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public void setFuc(String fuc) {
		this.fuc = fuc;
	}

	public void setIdCategoria(int idCategoria) {
		this.idCategoria = idCategoria;
	}

	public void setIdCategoriaPadre(int idCategoriaPadre) {
		this.idCategoriaPadre = idCategoriaPadre;
	}

	public void setIvaDefecto(int ivaDefecto) {
		this.ivaDefecto = ivaDefecto;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
}
