package ec.gob.sri.anexo.persistencia.dao.jdbc.impl;

import ec.gob.sri.anexo.persistencia.dao.jdbc.service.IPersistenciaJdbcDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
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
        if (identificaciones.isEmpty()) {
            return;
        }
        List<String> numeros = new ArrayList<String>(identificaciones.keySet());
        StringBuilder consultaSql = new StringBuilder("SELECT NUMERO_IDENTIFICACION FROM PERSONA "
                + "WHERE TIPO_IDENTIFICACION = ? AND NUMERO_IDENTIFICACION IN (?");
        for (int i = 1; i < numeros.size(); i++) {
            consultaSql.append(", ?");
        }
        consultaSql.append(')');
        Connection conexionUsada = conexion;
        try {
            if (conexionUsada == null) {
                conexionUsada = dataSource.getConnection();
            }
            try (PreparedStatement ps = conexionUsada.prepareStatement(consultaSql.toString())) {
                ps.setString(1, tipoIdentificacion);
                for (int i = 0; i < numeros.size(); i++) {
                    ps.setString(i + 2, numeros.get(i));
                }
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        identificaciones.remove(rs.getString(1));
                    }
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException("consultarIdentificacionesPorTipo() --> No se pudo consultar las identificaciones "
                    + "de tipo " + tipoIdentificacion + ", Mensaje de Error: " + e.getMessage(), e);
        } finally {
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
