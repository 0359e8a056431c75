package es.lorlavan.paysys.clientServicesSSM.Sync.SyncDB;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.ProductosCategorias;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProductosCategoriasDAOTest {

    @Test
    public void storedLinkIsReadBackWithItsCategoryAndProduct() {
        ProductosCategoriasDAO dao = new ProductosCategoriasDAO(RuntimeEnvironment.getApplication());
        dao.insert(new ProductosCategorias(5, 7));

        ProductosCategorias link = dao.getById(7, 5);
        assertEquals(5, link.getIdCategoria());
        assertEquals(7, link.getIdProducto());

        List<ProductosCategorias> all = dao.getAll();
        assertEquals(1, all.size());
        assertEquals(5, all.get(0).getIdCategoria());
        assertEquals(7, all.get(0).getIdProducto());
    }
}
