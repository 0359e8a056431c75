/*
 * Mutable holder whose fields share most names with DataProducto but use primitive numbers and a
 * single int idCategoria plus idCategoriaNew. There are no boxed types and no constructor, so
 * unset numbers read as 0 or 0.0 and unset strings as null. For the same reason the setters need
 * no null mapping.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync.DataSync;

/**
 * <p>Contiene datos con información para gestionar productos. Tipo de acción y datos propios.</p>
 */

public class GestionProductosDTO {
	private String fuc;
	/**
	 * accion accepts any int; nothing here restricts it.
	 */
	private int accion;
	private int idProducto;
	private String nombre;
	private String descripcion;
	/**
	 * Holds one category id as an int, whereas DataProducto holds a List<Integer>, so copying
	 * between the two needs an explicit choice of element.
	 */
	private int idCategoria;
	/**
	 * Carried next to idCategoria; both default to 0 and neither is checked against the other.
	 */
	private int idCategoriaNew;
	private String refProducto;
	private int idTipoMedida;
	/**
	 * Amounts are plain doubles, so values such as 0.1 are stored in binary floating point and are
	 * not exact.
	 */
	private double importe;
	private int codMoneda;
	private int codIdioma;
	private double impOferta;
	private double porcentDescuento;
	private int pais;
	private int iva;
	/**
	 * img64 is a String that no setter checks for format.
	 */
	private String img64;

	public int getAccion() {
		return accion;
	}

	public int getCodIdioma() {
		return codIdioma;
	}

	public int getCodMoneda() {
		return codMoneda;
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

	public void setAccion(int accion) {
		this.accion = accion;
	}

	public void setCodIdioma(int codIdioma) {
		this.codIdioma = codIdioma;
	}

	public void setCodMoneda(int codMoneda) {
		this.codMoneda = codMoneda;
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

	public void setIdCategoriaNew(int idCategoriaNew) {
		this.idCategoriaNew = idCategoriaNew;
	}

	public void setIdProducto(int idProducto) {
		this.idProducto = idProducto;
	}

	public void setIdTipoMedida(int idTipoMedida) {
		this.idTipoMedida = idTipoMedida;
	}

	public void setImg64(String img64) {
		this.img64 = img64;
	}

	public void setImpOferta(double impOferta) {
		this.impOferta = impOferta;
	}

	public void setImporte(double importe) {
		this.importe = importe;
	}

	public void setIva(int iva) {
		this.iva = iva;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public void setPais(int pais) {
		this.pais = pais;
	}

	public void setPorcentDescuento(double porcentDescuento) {
		this.porcentDescuento = porcentDescuento;
	}

	public void setRefProducto(String refProducto) {
		this.refProducto = refProducto;
	}
}
