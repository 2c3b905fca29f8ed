/*
 * Checks that consultarIdentificacionesPorTipo removes from the given map each identification
 * registered in PERSONA with the requested type and leaves the rest. It does so both when it gets
 * a null connection and when it uses the caller's connection, which must stay open afterwards.
 */
package ec.gob.sri.anexo.persistencia.dao.jdbc.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import ec.gob.sri.anexo.aps.ejemplo.EjemploValidacionAps;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.Test;

public class PersistenciaJdbcDaoTest {

    @Test
    public void dejaSoloLasIdentificacionesNoRegistradasDelTipo() throws Exception {
        DataSource baseDatos = EjemploValidacionAps.crearBaseDatos();
        try (Connection conexion = baseDatos.getConnection(); Statement sentencia = conexion.createStatement()) {
            sentencia.execute("INSERT INTO PERSONA VALUES ('R', '1790011674001', 'SOCIEDAD UNO')");
            // Same number as a map key but stored with type C, so a query for type R must leave it
            // in the map.
            sentencia.execute("INSERT INTO PERSONA VALUES ('C', '1760001550001', 'PERSONA CON OTRO TIPO')");
        }
        PersistenciaJdbcDao dao = new PersistenciaJdbcDao(baseDatos);
        Map<String, String> identificaciones = new HashMap<String, String>();
        identificaciones.put("1790011674001", "SOCIEDAD UNO");
        identificaciones.put("1760001550001", "SOCIEDAD DOS");

        // Only number and type decide: 1790011674001 goes, while 1760001550001 stays with its map
        // value untouched although PERSONA holds another name.
        dao.consultarIdentificacionesPorTipo("R", identificaciones, null);
        assertEquals(Collections.singletonMap("1760001550001", "SOCIEDAD DOS"), identificaciones);

        try (Connection conexion = baseDatos.getConnection()) {
            // Restores the removed entry so the second call, now on the caller's connection, gets
            // the same input.
            identificaciones.put("1790011674001", "SOCIEDAD UNO");
            dao.consultarIdentificacionesPorTipo("R", identificaciones, conexion);
            assertEquals(Collections.singletonMap("1760001550001", "SOCIEDAD DOS"), identificaciones);
            assertFalse(conexion.isClosed());
        }
    }
}
