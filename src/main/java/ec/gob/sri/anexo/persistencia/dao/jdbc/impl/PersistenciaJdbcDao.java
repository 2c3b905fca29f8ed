/*
 * Checks which identification numbers of one type are registered in the person table, and narrows
 * the caller's map in place to the numbers not found. It uses the caller's connection when one is
 * given and otherwise borrows one from its DataSource. It closes only a connection it opened
 * itself.
 */
package ec.gob.sri.anexo.persistencia.dao.jdbc.impl;

import ec.gob.sri.anexo.persistencia.dao.jdbc.service.IPersistenciaJdbcDao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Consultas JDBC del registro de contribuyentes (tabla PERSONA del DataSource java:/PersonaDS).
 */
public class PersistenciaJdbcDao implements IPersistenciaJdbcDao {

    private static final Logger LOGGER = Logger.getLogger(PersistenciaJdbcDao.class);

    private final DataSource dataSource;

    public PersistenciaJdbcDao(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void consultarIdentificacionesPorTipo(String tipoIdentificacion, Map<String, String> identificaciones,
            Connection conexion) {
        // An empty map returns at once, since an IN list needs at least one value.
        if (identificaciones.isEmpty()) {
            return;
        }
        // Parameter 1 is the type and the rest are the map keys. The query text already holds the
        // first key's marker, and the loop adds one marker per further key, so three keys give IN
        // (?, ?, ?).
        List<Object> parametros = new ArrayList<Object>();
        parametros.add(tipoIdentificacion);
        parametros.addAll(identificaciones.keySet());
        StringBuilder consultaSql = new StringBuilder("SELECT NUMERO_IDENTIFICACION FROM PERSONA "
                + "WHERE TIPO_IDENTIFICACION = ? AND NUMERO_IDENTIFICACION IN (?");
        for (int i = 2; i < parametros.size(); i++) {
            consultaSql.append(", ?");
        }
        consultaSql.append(')');
        Connection conexionUsada = conexion;
        try {
            if (conexionUsada == null) {
                conexionUsada = dataSource.getConnection();
            }
            for (Object[] fila : ConsultasJdbc.consultar(conexionUsada, consultaSql.toString(), parametros.toArray())) {
                // Each number found is removed, so the numbers left in the map are the
                // unregistered ones. A returned value that is not a key leaves the map unchanged.
                identificaciones.remove(fila[0]);
            }
        } catch (SQLException e) {
            throw new RuntimeException("consultarIdentificacionesPorTipo() --> No se pudo consultar las identificaciones "
                    + "de tipo " + tipoIdentificacion + ", Mensaje de Error: " + e.getMessage(), e);
        } finally {
            // A caller-supplied connection is left open for the caller. A close failure is only
            // logged, so it never hides the result or the earlier exception.
            if (conexion == null && conexionUsada != null) {
                try {
                    conexionUsada.close();
                } catch (SQLException e) {
                    LOGGER.error("consultarIdentificacionesPorTipo() --> NO se ha podido cerrar la conexion", e);
                }
            }
        }
    }
}
