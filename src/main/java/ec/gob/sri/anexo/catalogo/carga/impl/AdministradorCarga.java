package ec.gob.sri.anexo.catalogo.carga.impl;

import ec.gob.sri.anexo.catalogo.api.enums.FuenteEnum;
import ec.gob.sri.anexo.catalogo.api.excepciones.InstaciacionExcepcion;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base de los administradores de carga de catálogos: una instancia de cada administrador por fuente, que
 * guarda lo último que cargó.
 */
abstract class AdministradorCarga {

    private static final Map<String, AdministradorCarga> INSTANCIAS = new HashMap<String, AdministradorCarga>();

    static synchronized <T extends AdministradorCarga> T obtenerInstancia(Class<T> clase, FuenteEnum fuente)
            throws InstaciacionExcepcion {
        String clave = clase.getName() + "-" + fuente;
        AdministradorCarga instancia = INSTANCIAS.get(clave);
        if (instancia == null) {
            try {
                instancia = clase.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new InstaciacionExcepcion("No se pudo crear el administrador " + clase.getSimpleName()
                        + " para la fuente " + fuente, e);
            }
            INSTANCIAS.put(clave, instancia);
        }
        return clase.cast(instancia);
    }

    /**
     * Ejecuta la consulta en la conexión, sin cerrarla.
     *
     * @return las filas, cada una con los valores de sus columnas.
     */
    static List<Object[]> consultar(Connection conexion, String consultaSql, Object... parametros)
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
