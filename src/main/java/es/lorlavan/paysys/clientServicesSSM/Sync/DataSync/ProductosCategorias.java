package es.lorlavan.paysys.clientServicesSSM.Sync.DataSync;

/**
 * Fila de la relación entre un producto y una de sus categorías.
 */
public class ProductosCategorias {

    private int idCategoria;
    private int idProducto;

    public ProductosCategorias(int idCategoria, int idProducto) {
        this.idCategoria = idCategoria;
        this.idProducto = idProducto;
    }

    public int getIdCategoria() {
        return idCategoria;
    }

    public int getIdProducto() {
        return idProducto;
    }
}
