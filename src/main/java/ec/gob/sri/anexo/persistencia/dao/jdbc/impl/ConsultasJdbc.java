package ec.gob.sri.anexo.persistencia.dao.jdbc.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Ejecución de consultas JDBC con parámetros.
 */
public final class ConsultasJdbc {

    private ConsultasJdbc() {
    }

    /**
     * Ejecuta la consulta en la conexión, sin cerrarla.
     *
     * @return las filas, cada una con los valores de sus columnas.
     */
    public static List<Object[]> consultar(Connection conexion, String consultaSql, Object... parametros)
            throws SQLException {
        List<Object[]> filas = new ArrayList<Object[]>();
        try (PreparedStatement ps = conexion.prepareStatement(consultaSql)) {
            for (int i = 0; i < parametros.length; i++) {
                ps.setObject(i + 1, parametros[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                int columnas = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Object[] fila = new Object[columnas];
                    for (int i = 0; i < columnas; i++) {
                        fila[i] = rs.getObject(i + 1);
                    }
                    filas.add(fila);
                }
            }
        }
        return filas;
    }
}
