/*
 * Groups single-method callback interfaces for backup work on category, product, sale, IVA and
 * unit-of-measure data. Each withBlock call delivers the response DTO for the operation together
 * with a BackupException. The interfaces come in cloud and local variants plus upload and download
 * runs for a merchant. The DTO type follows the kind of operation (query, change, sale entry)
 * rather than where the data comes from. The outer class declares nothing besides these nested
 * interfaces.
 */
package es.lorlavan.paysys.clientServicesSSM;

import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.BackupException;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.RespuestaAltaVentaDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.RespuestaConsultaCategoriaDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.RespuestaConsultaProductosDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.RespuestaConsultaVentasDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.RespuestaGestionCategoriasDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.RespuestaGestionProductosDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.RespuestaIVADTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.RespuestaUnidadesMedidaDTO;

public class RedCLSBackupProductsCallback {
    /**
     * The cloud and local category queries share one signature but are distinct types. An object
     * of one cannot be passed where the other is expected, though a lambda of the same shape fits
     * either.
     */
    public interface CloudConsultarCategoria{
        void withBlock(RespuestaConsultaCategoriaDTO respuesta, BackupException mError);
    }
    public interface CloudConsultarProducto{
        void withBlock(RespuestaConsultaProductosDTO respuesta, BackupException mError);
    }
    public interface LocalConsultarCategoria{
        void withBlock(RespuestaConsultaCategoriaDTO respuesta, BackupException mError);

    }
    public interface LocalConsultarProducto{
        void withBlock(RespuestaConsultaProductosDTO respuesta, BackupException mError);
    }

    /**
     * Category add, modify, delete and upload callbacks all receive a
     * RespuestaGestionCategoriasDTO, so one method body can serve each of them.
     */
    public interface LocalAltaCategoria{
        void withBlock(RespuestaGestionCategoriasDTO respuesta, BackupException mError);
    }
    public interface LocalModificarCategoria{
        void withBlock(RespuestaGestionCategoriasDTO respuesta, BackupException mError);
    }
    public interface LocalBajaCategoria{
        void withBlock(RespuestaGestionCategoriasDTO respuesta, BackupException mError);
    }
    public interface UploadLocalCategoriasForMerchan{
        void withBlock(RespuestaGestionCategoriasDTO respuesta, BackupException mError);
    }

    /**
     * Product changes and uploads likewise share RespuestaGestionProductosDTO.
     */
    public interface LocalAltaProducto{
        void withBlock(RespuestaGestionProductosDTO respuesta, BackupException mError);
    }
    public interface UploadLocalProductosForMerchan{
        void withBlock(RespuestaGestionProductosDTO respuesta, BackupException mError);
    }
    public interface LocalBajaProducto{
        void withBlock(RespuestaGestionProductosDTO respuesta, BackupException mError);
    }
    public interface LocalModificarProducto{
        void withBlock(RespuestaGestionProductosDTO respuesta, BackupException mError);
    }
    public interface CloudConsultarVentas{
        void withBlock(RespuestaConsultaVentasDTO respuesta, BackupException mError);
    }
    /**
     * Merchant downloads reuse the query DTOs, so their results have the same shape as cloud or
     * local queries.
     */
    public interface DownloadCategoriasForMerchan{
        void withBlock(RespuestaConsultaCategoriaDTO respuesta, BackupException mError);
    }
    public interface DownloadProductosForMerchan{
        void withBlock(RespuestaConsultaProductosDTO respuesta, BackupException mError);
    }
    public interface LocalConsultarVentas{
        void withBlock(RespuestaConsultaVentasDTO respuesta, BackupException mError);
    }
    /**
     * Adding one sale and uploading local sales both return RespuestaAltaVentaDTO, unlike sales
     * queries, which use RespuestaConsultaVentasDTO.
     */
    public interface LocalAltaVenta{
        void withBlock(RespuestaAltaVentaDTO respuesta, BackupException mError);
    }
    public interface UploadLocalVentasForMerchan{
        void withBlock(RespuestaAltaVentaDTO respuesta, BackupException mError);
    }
    /**
     * IVA and unit lookups each come in a cloud and a local variant with the same response type.
     */
    public interface CloudConsultarTiposIva{
        void withBlock(RespuestaIVADTO respuesta, BackupException mError);
    }
    public interface LocalConsultarTiposIva{
        void withBlock(RespuestaIVADTO respuesta, BackupException mError);
    }
    public interface CloudConsultarUnidadesMedida{
        void withBlock(RespuestaUnidadesMedidaDTO respuesta, BackupException mError);
    }
    public interface LocalConsultarUnidadesMedida{
        void withBlock(RespuestaUnidadesMedidaDTO respuesta, BackupException mError);
    }
}
