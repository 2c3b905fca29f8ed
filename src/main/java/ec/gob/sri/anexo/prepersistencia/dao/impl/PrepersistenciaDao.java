/*
 * Reads a loaded annex's temporary header and detail tables for the validations, through a
 * DataSource the container injects. Each public query opens its own connection through consultar,
 * maps the rows into model objects or a count, then closes the connection. SQL errors become
 * RuntimeException. obtenerDetallesNivelUno takes the rows numbered 0, while the ranged query
 * fetches one section path between two record numbers.
 */
package ec.gob.sri.anexo.prepersistencia.dao.impl;

import ec.gob.sri.anexo.persistencia.dao.jdbc.impl.ConsultasJdbc;
import ec.gob.sri.anexo.prepersistencia.dao.service.IPrepersistenciaDao;
import ec.gob.sri.anexo.prepersistencia.modelo.RigTmpArchivoCabecera;
import ec.gob.sri.anexo.prepersistencia.modelo.RigTmpArchivoDetalle;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;
import javax.ejb.Stateless;
import javax.sql.DataSource;

import org.jboss.ejb3.annotation.LocalBinding;

/**
 * Implementación JDBC de las consultas de las tablas temporales del anexo.
 */
@Stateless
@LocalBinding(jndiBinding = "PrepersistenciaDaoLocal")
public class PrepersistenciaDao implements IPrepersistenciaDao {

    /**
     * The shared prefix ends with a space so each method can append its own AND conditions and
     * ordering.
     */
    private static final String CONSULTA_DETALLES = "SELECT ATRIBUTO_DETALLE, VALOR_DETALLE, NUMERO_REGISTRO_NIVEL "
            + "FROM RIG_TMP_ARCHIVO_DETALLE WHERE CODIGO_TMP_ARCHIVO_CABECERA = ? ";

    /**
     * Must be injected before any query runs. Without it, consultar fails with
     * NullPointerException.
     */
    @Resource(mappedName = "java:/RigDS")
    private DataSource dataSource;

    @Override
    public RigTmpArchivoCabecera obtenerCabeceraPorAnexo(long secuencialAnexo) {
        List<Object[]> filas = consultar("SELECT CODIGO_TMP_ARCHIVO_CABECERA FROM RIG_TMP_ARCHIVO_CABECERA "
                + "WHERE SECUENCIAL_ANEXO = ?", secuencialAnexo);
        // A missing header gives null rather than an exception. With several rows, only the first
        // is used.
        if (filas.isEmpty()) {
            return null;
        }
        RigTmpArchivoCabecera cabecera = new RigTmpArchivoCabecera();
        cabecera.setCodigoTmpArchivoCabecera(((Number) filas.get(0)[0]).longValue());
        return cabecera;
    }

    @Override
    public List<RigTmpArchivoDetalle> obtenerDetallesNivelUno(long codigoCabecera) {
        return construirDetalles(consultar(CONSULTA_DETALLES + "AND NUMERO_REGISTRO_NIVEL = 0 "
                + "ORDER BY CODIGO_TMP_ARCHIVO_DETALLE", codigoCabecera));
    }

    @Override
    public long obtenerNumeroRegistrosTotalPorNivel(long codigoCabecera, String ruta) {
        // Counts the distinct record numbers under the path. Rows numbered 1, 1, 2, 3 count 3.
        return contar("SELECT COUNT(DISTINCT NUMERO_REGISTRO_NIVEL) FROM RIG_TMP_ARCHIVO_DETALLE "
                + "WHERE CODIGO_TMP_ARCHIVO_CABECERA = ? AND RUTA_VALOR_DETALLE = ?", codigoCabecera, ruta);
    }

    @Override
    public List<RigTmpArchivoDetalle> obtenerDetallesPorCabeceraRutaCodOperativo(long codigoCabecera, String ruta,
            long desde, long hasta) {
        // Both bounds are inclusive under BETWEEN, so desde 1 and hasta 50 return records 1 to 50.
        // Ordering by record number and then detail code keeps each record's attributes together.
        return construirDetalles(consultar(CONSULTA_DETALLES + "AND RUTA_VALOR_DETALLE = ? "
                + "AND NUMERO_REGISTRO_NIVEL BETWEEN ? AND ? ORDER BY NUMERO_REGISTRO_NIVEL, CODIGO_TMP_ARCHIVO_DETALLE",
                codigoCabecera, ruta, desde, hasta));
    }

    @Override
    public long obtenerNumeroDeHashDiferentesPorCabeceraAnexo(long codigoCabecera) {
        return contar("SELECT COUNT(DISTINCT HASH_REGISTRO_DETALLE) FROM RIG_TMP_ARCHIVO_DETALLE "
                + "WHERE CODIGO_TMP_ARCHIVO_CABECERA = ?", codigoCabecera);
    }

    private long contar(String consultaSql, Object... parametros) {
        // COUNT always returns one row, so get(0) is defined. The Number cast accepts whatever
        // numeric type the driver returns.
        return ((Number) consultar(consultaSql, parametros).get(0)[0]).longValue();
    }

    private List<RigTmpArchivoDetalle> construirDetalles(List<Object[]> filas) {
        List<RigTmpArchivoDetalle> detalles = new ArrayList<RigTmpArchivoDetalle>();
        for (Object[] fila : filas) {
            RigTmpArchivoDetalle detalle = new RigTmpArchivoDetalle();
            detalle.setAtributoDetalle((String) fila[0]);
            detalle.setValorDetalle((String) fila[1]);
            // A NULL record number fails here with NullPointerException.
            detalle.setNumeroRegistroNivel(((Number) fila[2]).longValue());
            detalles.add(detalle);
        }
        return detalles;
    }

    private List<Object[]> consultar(String consultaSql, Object... parametros) {
        // The connection closes before the method returns. ConsultasJdbc has already copied the
        // rows into arrays, so the rows outlive it.
        try (Connection conexion = dataSource.getConnection()) {
            return ConsultasJdbc.consultar(conexion, consultaSql, parametros);
        } catch (SQLException e) {
            throw new RuntimeException("No se pudo ejecutar la consulta de las tablas temporales: " + consultaSql
                    + ", Mensaje de Error: " + e.getMessage(), e);
        }
    }
}
