/*
 * Gives each test its own copy of the example annex. Each copy is a new H2 database from
 * EjemploValidacionAps.crearBaseDatos, loaded with the example script and then the test's SQL
 * changes, and validated as the engine does. The cambiar and borrar helpers build those changes
 * against RIG_TMP_ARCHIVO_DETALLE. They address a record by its HASH_REGISTRO_DETALLE and an
 * attribute by its name.
 */
package ec.gob.sri.anexo.aps.validacion;

import static org.junit.Assert.assertTrue;

import ec.gob.sri.anexo.aps.ejemplo.EjemploValidacionAps;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import javax.sql.DataSource;

/**
 * Carga el anexo de ejemplo (registros cab, acc1, acc2, acc3 y ben1) en una base H2 nueva, con los cambios de
 * cada prueba, y lo valida como el motor.
 */
final class AnexoDePrueba {

    static final String EJEMPLO = "src/main/java/ec/gob/sri/anexo/aps/ejemplo/anexo-aps-ejemplo.sql";

    static final long SECUENCIAL = 1001L;

    static final String INFORMANTE = "1790011674001";

    private AnexoDePrueba() {
    }

    static DataSource cargar(String... cambiosSql) throws SQLException {
        DataSource baseDatos = EjemploValidacionAps.crearBaseDatos();
        try (Connection conexion = baseDatos.getConnection(); Statement sentencia = conexion.createStatement()) {
            // The script path is relative, so the tests must run from the project root.
            sentencia.execute("RUNSCRIPT FROM '" + EJEMPLO + "'");
            // Changes run after the script and in the order given, so a later change to the same
            // attribute wins.
            for (String cambio : cambiosSql) {
                sentencia.execute(cambio);
            }
        }
        return baseDatos;
    }

    static List<String> validar(String... cambiosSql) throws Exception {
        // Only errors are returned and warnings are dropped. If the error limit was exceeded, the
        // list ends where validation stopped.
        return EjemploValidacionAps.validar(cargar(cambiosSql), SECUENCIAL, "PRODUCCION").getErrores();
    }

    static String cambiar(String registro, String atributo, String valor) {
        return "UPDATE RIG_TMP_ARCHIVO_DETALLE SET VALOR_DETALLE = '" + valor + "' WHERE HASH_REGISTRO_DETALLE = '"
                + registro + "' AND ATRIBUTO_DETALLE = '" + atributo + "'";
    }

    static String borrar(String registro) {
        return "DELETE FROM RIG_TMP_ARCHIVO_DETALLE WHERE HASH_REGISTRO_DETALLE = '" + registro + "'";
    }

    static void assertContiene(List<String> errores, String fragmento) {
        for (String error : errores) {
            if (error.contains(fragmento)) {
                return;
            }
        }
        assertTrue("No se encontró [" + fragmento + "] en " + errores, false);
    }
}
