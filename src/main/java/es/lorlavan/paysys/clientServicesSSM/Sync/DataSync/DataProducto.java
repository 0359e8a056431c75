/*
 * Mutable record for one product whose numeric fields are boxed types, so they can hold null. The
 * setters for boxed numbers replace null with 0 or 0.0. The constructors and the String and List
 * setters store values exactly as given, so nulls can still reach the getters when an object is
 * built through a constructor. Two public int fields, idCategoriaNew and daoid, sit outside the
 * getter and setter pairs and are read or written directly.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync.DataSync;

import java.util.List;

/**
 * Representa un elemento Producto.
 *
 * @see DataCategoria
 */
public class DataProducto {
    private String fuc;
    private Integer idProducto;
    private String nombre;
    private String descripcion;
    /**
     * Holds a list of category ids rather than one id. getIdCategoria returns the stored list
     * object itself, so changes made through it show up here.
     */
    private List<Integer> idCategoria;
    private String refProducto;
    private Integer idTipoMedida;
    private Double importe;
    private Integer codMoneda;
    private Integer codIdioma;
    private Double impOferta;
    private Double porcentDescuento;
    private Integer pais;
    private Integer iva;
    private String urlImagen;
    private String img64;
    /**
     * Defaults to 0; only the seventeen-argument constructor and setBajaLogica change it.
     */
    private int bajaLogica = 0;
    /**
     * Public, defaults to 0, and no constructor sets it.
     */
    public int idCategoriaNew = 0;
    public int daoid = 0;

    public DataProducto() {

    }


    /**
     * Leaves img64 null and bajaLogica at 0. Boxed arguments are stored without the null-to-zero
     * mapping that the setters apply, so passing null for importe here makes getImporte return
     * null.
     */
    public DataProducto(String fuc,
                        Integer idProducto,
                        String nombre,
                        String descripcion,
                        List<Integer> idCategoria,
                        String refProducto,
                        Integer idTipoMedida,
                        Double importe,
                        Integer codMoneda,
                        Integer codIdioma,
                        Double impOferta,
                        Double porcentDescuento,
                        Integer pais,
                        Integer iva,
                        String urlImagen
    ) {

        this.fuc = fuc;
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
        this.urlImagen = urlImagen;

    }

    /**
     * Same as the fifteen-argument form plus img64 and bajaLogica; nulls pass through unchanged
     * here too.
     */
    public DataProducto(String fuc,
                        Integer idProducto,
                        String nombre,
                        String descripcion,
                        List<Integer> idCategoria,
                        String refProducto,
                        Integer idTipoMedida,
                        Double importe,
                        Integer codMoneda,
                        Integer codIdioma,
                        Double impOferta,
                        Double porcentDescuento,
                        Integer pais,
                        Integer iva,
                        String urlImagen,
                        String img64,
                        int bajaLogica
    ) {
        this.fuc = fuc;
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
        this.urlImagen = urlImagen;
        this.img64 = img64;
        this.bajaLogica = bajaLogica;
    }

    public int getBajaLogica() {
        return bajaLogica;
    }

    public Integer getCodIdioma() {
        return codIdioma;
    }

    public Integer getCodMoneda() {
        return codMoneda;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getFuc() {
        return fuc;
    }

    public List<Integer> getIdCategoria() {
        return idCategoria;
    }

    public Integer getIdProducto() {
        return idProducto;
    }

    public Integer getIdTipoMedida() {
        return idTipoMedida;
    }

    public String getImg64() {
        return img64;
    }

    public Double getImpOferta() {
        return impOferta;
    }

    public Double getImporte() {
        return importe;
    }

    public Integer getIva() {
        return iva;
    }

    public String getNombre() {
        return nombre;
    }

    public Integer getPais() {
        return pais;
    }

    public Double getPorcentDescuento() {
        return porcentDescuento;
    }

    public String getRefProducto() {
        return refProducto;
    }

    public String getUrlImagen() {
        return urlImagen;
    }

    public void setBajaLogica(int bajaLogica) {
        this.bajaLogica = bajaLogica;
    }

    public void setCodIdioma(Integer codIdioma) {
        // The conditional has type int, so the value is unboxed and then boxed again; null becomes
        // 0 and any other value is stored unchanged.
        this.codIdioma = codIdioma == null ? 0 : codIdioma;
    }

    public void setCodMoneda(Integer codMoneda) {
        this.codMoneda = codMoneda == null ? 0 : codMoneda;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setFuc(String fuc) {
        this.fuc = fuc;
    }

    /**
     * Stores the caller's list reference, and null is kept as null, unlike in the numeric setters.
     */
    public void setIdCategoria(List<Integer> idCategoria) {
        this.idCategoria = idCategoria;
    }

    public void setIdProducto(Integer idProducto) {
        // A product filled through setters never reports a null id; for example,
        // setIdProducto(null) followed by getIdProducto() gives 0.
        this.idProducto = idProducto == null ? 0 : idProducto;
    }

    public void setIdTipoMedida(Integer idTipoMedida) {
        this.idTipoMedida = idTipoMedida == null ? 0 : idTipoMedida;
    }

    /**
     * img64 and the other String fields keep null as given.
     */
    public void setImg64(String img64) {
        this.img64 = img64;
    }

    public void setImpOferta(Double impOferta) {
        // The Double setters follow the same rule with 0.0, so setImpOferta(null) makes
        // getImpOferta return 0.0.
        this.impOferta = impOferta == null ? 0.0 : impOferta;
    }

    public void setImporte(Double importe) {
        this.importe = importe == null ? 0.0 : importe;
    }

    public void setIva(Integer iva) {
        this.iva = iva == null ? 0 : iva;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setPais(Integer pais) {
        this.pais = pais == null ? 0 : pais;
    }

    public void setPorcentDescuento(Double porcentDescuento) {
        this.porcentDescuento = porcentDescuento == null ? 0.0 : porcentDescuento;
    }

    public void setRefProducto(String refProducto) {
        this.refProducto = refProducto;
    }

    public void setUrlImagen(String urlImagen) {
        this.urlImagen = urlImagen;
    }

}
