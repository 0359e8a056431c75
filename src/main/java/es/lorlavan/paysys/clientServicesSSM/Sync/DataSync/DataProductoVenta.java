/*
 * One sale line with a product id, a measure type, a unit count and a unit price, plus a total
 * derived from the last two. It can be rebuilt from a $-separated string, where any field that
 * fails to parse falls back to its default. serializar writes the four fields back out with a
 * leading #.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync.DataSync;

public class DataProductoVenta {
    private int idProducto;
    private int tipoMedida;
    private double unidades;
    private double importeUnidad;

    /**
     * -1 in idProducto marks a line with no product; calcularTotal returns 0 for it and
     * AltaVentaDTO.appendProductoVenta refuses it.
     */
    public DataProductoVenta() {
        idProducto = -1;
        tipoMedida = -1;
        unidades = 0;
        importeUnidad = 0;
    }

    // Formato esperado: idProducto$tipoMedida$unidades$importeUnidad
    public DataProductoVenta(String pserialization) {
        if (pserialization != null && !pserialization.isEmpty()) {
            // split takes a regular expression, so the dollar sign is escaped, and fields after
            // the fourth are ignored. For "5$2$1.5$3.0" the result is id 5, type 2, 1.5 units at
            // 3.0.
            String[] arraySerialization = pserialization.split("\\$");

            if (arraySerialization.length >= 4) {
                // Each field is parsed on its own, so one bad field, as in "x$2$1$1", resets only
                // idProducto to -1 and keeps the other three.
                try {
                    this.idProducto = Integer.parseInt(arraySerialization[0]);
                } catch (NumberFormatException e) {
                    this.idProducto = -1;
                }

                try {
                    this.tipoMedida = Integer.parseInt(arraySerialization[1]);
                } catch (NumberFormatException e) {
                    this.tipoMedida = -1;
                }

                try {
                    this.unidades = Double.parseDouble(arraySerialization[2]);
                } catch (NumberFormatException e) {
                    this.unidades = 0;
                }

                try {
                    this.importeUnidad = Double.parseDouble(arraySerialization[3]);
                } catch (NumberFormatException e) {
                    this.importeUnidad = 0;
                }

            } else {
                idProducto = -1;
                tipoMedida = -1;
                unidades = 0;
                importeUnidad = 0;
            }
        } else {
            idProducto = -1;
            tipoMedida = -1;
            unidades = 0;
            importeUnidad = 0;
        }
    }

    public double calcularTotal() {
        // A line with no product totals 0 whatever its units. Otherwise the total is units times
        // unit price, for example 1.5 × 3.0 = 4.5.
        if (idProducto == -1)
            return 0;
        return unidades * importeUnidad;
    }

    public int getIdProducto() {
        return idProducto;
    }

    public double getImporteUnidad() {
        return importeUnidad;
    }

    public int getTipoMedida() {
        return tipoMedida;
    }

    public double getUnidades() {
        return unidades;
    }

    public String serializar() {
        return "#" + idProducto + "$" + tipoMedida + "$" + unidades + "$" + importeUnidad;
    }

    public void setIdProducto(int idProducto) {
        this.idProducto = idProducto;
    }

    public void setImporteUnidad(double importeUnidad) {
        this.importeUnidad = importeUnidad;
    }

    public void setTipoMedida(int tipoMedida) {
        this.tipoMedida = tipoMedida;
    }

    public void setUnidades(double unidades) {
        this.unidades = unidades;
    }


}
