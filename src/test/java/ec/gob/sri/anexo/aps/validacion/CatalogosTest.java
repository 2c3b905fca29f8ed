/*
 * Checks that UtilValidacion builds its catalogs from what a connection holds. The test seeds
 * countries, a tax haven, a legal figure and a three-level location tree in a fresh database. It
 * then loads the catalogs with FuenteEnum.SERVIDOR and inspects each resulting map. Some expected
 * values are not inserted by this test, such as country 593, the TIPOSOC names and FECHA_MIN_VAL.
 */
package ec.gob.sri.anexo.aps.validacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ec.gob.sri.anexo.aps.ejemplo.EjemploValidacionAps;
import ec.gob.sri.anexo.catalogo.api.enums.FuenteEnum;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import javax.sql.DataSource;

import org.joda.time.DateTime;
import org.junit.Test;

/**
 * Catálogos cargados de la conexión, tal como UtilValidacion los lee.
 */
public class CatalogosTest {

    @Test
    public void utilValidacionLeeLosCatalogosDeLaConexion() throws Exception {
        DataSource baseDatos = EjemploValidacionAps.crearBaseDatos();
        try (Connection conexion = baseDatos.getConnection(); Statement sentencia = conexion.createStatement()) {
            sentencia.execute("INSERT INTO ADM_PAIS VALUES ('239', 'ESPAÑA')");
            sentencia.execute("INSERT INTO ADM_PAIS VALUES ('244', 'REINO UNIDO')");
            sentencia.execute("INSERT INTO ADM_PAIS VALUES ('112', 'ISLAS CAIMAN')");
            // Links country 112 to 244. The asserts below read the first column as the tax-haven
            // key and the second as its country. They also expect 112 to be left out of the
            // countries without havens.
            sentencia.execute("INSERT INTO RIG_PARAISO_FISCAL VALUES (112, 244)");
            // Legal figure 5 for country 239 with code 10101. The composite index joins country
            // and code, giving 23910101.
            sentencia.execute("INSERT INTO RIG_FIGURA_JURIDICA VALUES (5, 239, '10101')");
            // Locations nest by parent code. Provinces have no parent, 1701 sits under 17 and
            // 170150 under 1701. Province 09 gets no cantons, so its lookup must come back empty.
            sentencia.execute("INSERT INTO ADM_UBICACIONES_GEOGRAFICAS VALUES ('09', 'GUAYAS', NULL)");
            sentencia.execute("INSERT INTO ADM_UBICACIONES_GEOGRAFICAS VALUES ('17', 'PICHINCHA', NULL)");
            sentencia.execute("INSERT INTO ADM_UBICACIONES_GEOGRAFICAS VALUES ('1701', 'QUITO', '17')");
            sentencia.execute("INSERT INTO ADM_UBICACIONES_GEOGRAFICAS VALUES ('170150', 'QUITO', '1701')");
        }
        Connection conexion = baseDatos.getConnection();
        UtilValidacion util = UtilValidacion.crearInstancia();

        util.inicializarCatalogos(conexion, FuenteEnum.SERVIDOR);

        // The loader is required to close the connection it was handed.
        assertTrue(conexion.isClosed());
        assertEquals("SOCIEDADES EN GENERAL", util.obtenerNombreDetalleCatalogo("TIPOSOC", "01"));
        assertEquals("CONSTITUYENTE ADHERENTE", util.obtenerNombreDetalleCatalogo("TIPORELSOC", "14"));
        assertEquals("", util.obtenerNombreDetalleCatalogo("TIPOSOCEXT", "05"));
        // The expected value is midnight in the default time zone, since both sides are built as
        // DateTime.
        assertEquals(new DateTime(2021, 1, 1, 0, 0),
                new DateTime(util.obtenerValorDetalleCatalogo("FECHA_MIN_VAL", "fechaInicioValidacion").getFechaIncio()));
        assertEquals(new HashSet<String>(Arrays.asList("112", "239", "244", "593")), util.obtenerPaises().keySet());
        assertEquals(new HashSet<String>(Arrays.asList("239", "244", "593")), util.obtenerPaisesSinParaisos().keySet());
        assertEquals(Long.valueOf(244), util.obtenerParaisosFiscales().get(112L).getCodigoPais());
        assertEquals(Collections.singleton(5L), util.obtenerFigurasJuridicas().keySet());
        assertEquals(Collections.singleton("23910101"),
                util.obtenerMapaFigurasJuridicasConIndicePaisFiguraJuridica().keySet());
        assertEquals(new HashSet<String>(Arrays.asList("09", "17")), util.obtenerProvincias().keySet());
        assertEquals(Collections.singleton("1701"), util.obtenerCantonesPorProvincia("17").keySet());
        assertEquals(Collections.singleton("170150"), util.obtenerParroquiasPorCanton("1701").keySet());
        assertTrue(util.obtenerCantonesPorProvincia("09").isEmpty());
    }
}
