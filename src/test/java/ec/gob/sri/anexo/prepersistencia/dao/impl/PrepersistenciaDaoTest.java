/*
 * Loads cabecera 7 for anexo 2001, with header details at registro 0 and accionista registros 1 to
 * 3, then checks how PrepersistenciaDao finds, orders, ranges and counts those rows. The expected
 * lists are atributo=valor strings built by valores, so order is compared exactly.
 */
package ec.gob.sri.anexo.prepersistencia.dao.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ec.gob.sri.anexo.aps.ejemplo.EjemploValidacionAps;
import ec.gob.sri.anexo.prepersistencia.modelo.RigTmpArchivoDetalle;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;

/**
 * Consultas de las tablas temporales sobre un anexo con tres registros de accionistas, el segundo con sus datos
 * llegados en desorden de registro.
 */
public class PrepersistenciaDaoTest {

    private static final String ACCIONISTAS = "accionistas/accionista";

    /**
     * Rebuilt before each test by cargarAnexo through the same inyectar call the validation tests
     * use.
     */
    private PrepersistenciaDao dao;

    @Before
    public void cargarAnexo() throws Exception {
        DataSource baseDatos = EjemploValidacionAps.crearBaseDatos();
        try (Connection conexion = baseDatos.getConnection(); Statement sentencia = conexion.createStatement()) {
            sentencia.execute("INSERT INTO RIG_TMP_ARCHIVO_CABECERA VALUES (7, 2001)");
            // Header rows (hash c, registro 0) are spread among the accionista rows, a2 arrives
            // with numeroIdentificacion first and a3 with tipoSujeto first. Sorting by attribute
            // therefore gives a different order from arrival order.
            sentencia.execute("INSERT INTO RIG_TMP_ARCHIVO_DETALLE (CODIGO_TMP_ARCHIVO_CABECERA, HASH_REGISTRO_DETALLE, "
                    + "RUTA_VALOR_DETALLE, ATRIBUTO_DETALLE, VALOR_DETALLE, NUMERO_REGISTRO_NIVEL) VALUES "
                    + "(7, 'c', 'aps', 'TipoIDInformante', 'R', 0), (7, 'a3', '" + ACCIONISTAS + "', 'tipoSujeto', '01', 3), "
                    + "(7, 'c', 'aps', 'IdInformante', '1790011674001', 0), (7, 'a1', '" + ACCIONISTAS + "', 'tipoSujeto', '02', 1), "
                    + "(7, 'a2', '" + ACCIONISTAS + "', 'numeroIdentificacion', '0926687856', 2), "
                    + "(7, 'a2', '" + ACCIONISTAS + "', 'tipoSujeto', '01', 2), (7, 'c', 'aps', 'TipoSociedad', '01', 0), "
                    + "(7, 'a3', '" + ACCIONISTAS + "', 'numeroIdentificacion', '0926687856', 3)");
        }
        dao = EjemploValidacionAps.inyectar(new PrepersistenciaDao(), baseDatos);
    }

    @Test
    public void cabeceraPorSecuencialDelAnexo() {
        assertEquals(Long.valueOf(7), dao.obtenerCabeceraPorAnexo(2001).getCodigoTmpArchivoCabecera());
        // An anexo with no cabecera gives null.
        assertNull(dao.obtenerCabeceraPorAnexo(2002));
    }

    @Test
    public void cabeceraEnOrdenDeLlegada() {
        // Header details come back in insertion order, not sorted by attribute, and no accionista
        // row is included.
        assertEquals(Arrays.asList("TipoIDInformante=R", "IdInformante=1790011674001", "TipoSociedad=01"),
                valores(dao.obtenerDetallesNivelUno(7)));
    }

    @Test
    public void registrosDeUnRangoOrdenadosPorRegistroYLlegada() {
        // Range 2..3 returns registro 2 then registro 3, each in its own arrival order.
        assertEquals(Arrays.asList("numeroIdentificacion=0926687856", "tipoSujeto=01", "tipoSujeto=01",
                "numeroIdentificacion=0926687856"), valores(dao.obtenerDetallesPorCabeceraRutaCodOperativo(7, ACCIONISTAS, 2, 3)));
        // Both bounds are inclusive: 1..2 gives a1's single row plus a2's two rows, 3 in all.
        assertEquals(3, dao.obtenerDetallesPorCabeceraRutaCodOperativo(7, ACCIONISTAS, 1, 2).size());
    }

    @Test
    public void cuentaRegistrosPorSeccionYHashDistintos() {
        // Counts distinct registros of a section: 3 for accionistas and 0 for a section with no
        // rows.
        assertEquals(3, dao.obtenerNumeroRegistrosTotalPorNivel(7, ACCIONISTAS));
        assertEquals(0, dao.obtenerNumeroRegistrosTotalPorNivel(7, "beneficiarios/beneficiario"));
        // Distinct hashes over the whole cabecera include the header: c, a1, a2 and a3 give 4.
        assertEquals(4, dao.obtenerNumeroDeHashDiferentesPorCabeceraAnexo(7));
    }

    private static List<String> valores(List<RigTmpArchivoDetalle> detalles) {
        List<String> valores = new ArrayList<String>();
        for (RigTmpArchivoDetalle detalle : detalles) {
            valores.add(detalle.getAtributoDetalle() + "=" + detalle.getValorDetalle());
        }
        return valores;
    }
}
