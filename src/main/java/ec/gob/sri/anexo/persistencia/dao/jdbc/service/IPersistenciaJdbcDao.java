package ec.gob.sri.anexo.persistencia.dao.jdbc.service;

import java.sql.Connection;
import java.util.Map;

/**
 * Consultas JDBC del registro de contribuyentes.
 */
public interface IPersistenciaJdbcDao {

    /**
     * Quita del mapa las identificaciones del tipo dado que están registradas; las que quedan no lo están.
     *
     * @param tipoIdentificacion el tipo de identificación (R, C, P, E).
     * @param identificaciones mapa de número de identificación a nombre o razón social.
     * @param conexion la conexión a usar, o null para tomar una del DataSource y cerrarla al terminar.
     */
    void consultarIdentificacionesPorTipo(String tipoIdentificacion, Map<String, String> identificaciones,
            Connection conexion);
}
