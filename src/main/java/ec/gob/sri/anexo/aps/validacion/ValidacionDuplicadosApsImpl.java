/*
 * Checks the temporary detail rows of an APS annex for duplicated records and stops validation
 * when any are found. validar pulls the annex code, header code and error context out of its
 * positional arguments and passes an empty error summary to consultarDuplicados. That method runs
 * one grouped SQL query, walks the rows ordered by record hash, and adds one error per repeated
 * hash to the summary. Back in validar, a non-empty summary is attached to the context and an
 * ExcepcionErroresExcedidos ends the process.
 */
package ec.gob.sri.anexo.aps.validacion;

import ec.gob.sri.anexo.exceptions.ExcepcionErroresExcedidos;
import ec.gob.sri.anexo.validacion.modelo.ContextoErrores;
import ec.gob.sri.anexo.validacion.modelo.ErrorDetalleAnexoValidacion;
import ec.gob.sri.anexo.validacion.modelo.ErrorValidacion;
import ec.gob.sri.anexo.validacion.service.IValidacion;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Resource;
import javax.ejb.Stateless;
import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.jboss.ejb3.annotation.LocalBinding;

/**
 * Stateless session bean reached through the local JNDI name below; its only fields are the logger
 * and the injected data source.
 */
@Stateless
@LocalBinding(jndiBinding = "ValidacionDuplicadosAps/local")
public class ValidacionDuplicadosApsImpl implements IValidacion {

    private static final Logger logger = Logger.getLogger(ValidacionDuplicadosApsImpl.class);

    /**
     * Injected by the container from the mapped name; each query borrows a connection from it and
     * gives it back in the finally block.
     */
    @Resource(mappedName = "java:/RigDS")
    private DataSource dataSource;

    /**
     * Arguments are positional: index 0 is the annex code, index 3 the error context and index 4
     * the header code; indexes 1 and 2 are not read here. A null or non-Long value at index 0 or 4
     * fails on the unboxing cast.
     */
    @Override
    public void validar(Object... args) throws ExcepcionErroresExcedidos {

        //Recibir valores de la llamada al metodo
        long codigoAnexo = (Long) args[0];
        logger.info("ValidacionDuplicadosApsImpl --> validar() :: Validacion de Duplicados del anexo APS con codigo: " + codigoAnexo);
        long codigoCabecera = (Long) args[4];
        ContextoErrores ctxErrores = (ContextoErrores) args[3];
        //Se inicializa variable de resumen de errores
        ErrorDetalleAnexoValidacion resumenErr = new ErrorDetalleAnexoValidacion();
        // Fills resumenErr in place; an SQL failure surfaces as a RuntimeException rather than as
        // a validation error.
        consultarDuplicados(codigoCabecera, codigoAnexo, resumenErr);
        // A single duplicated detail is enough to abort: the summary goes into the shared context
        // under its heading and the exception stops further processing.
        if (!resumenErr.getListaErrores().isEmpty()) {
            ctxErrores.addErrorDetalleAnexoValidacion(resumenErr, "EL ANEXO APS PRESENTADO TIENE ERRORES DE DUPLICADOS:\n");
            //Se lanza la Excepcion para terminar el proceso
            throw new ExcepcionErroresExcedidos("[Errores de duplicados]");
        }
    }

    /**
     * Adds one ErrorValidacion to resumenErr for each HASH_REGISTRO_DETALLE of the given header
     * that is stored more than once, reading only the four identifying attributes.
     */
    private void consultarDuplicados(long codigoCabecera, long codigoAnexo, ErrorDetalleAnexoValidacion resumenErr) {

        PreparedStatement ps = null;
        ResultSet rs = null;
        Connection connection = null;
        Map<String, String> valoresPorDetalle = null;
        long vecesRepetido = 0;
        int conta = 0;

        logger.info("consultarDuplicados() :: Se consultara los detalles duplicados del anexo:" + codigoAnexo);
        // Groups by hash, attribute and value, so each output row is one attribute of a repeated
        // record. VECES_REPETIDO counts the extra copies: a hash stored three times gives a count
        // of 3 and VECES_REPETIDO 2. Ordering by hash keeps all rows of one record adjacent, which
        // the loop below relies on.
        String consultaSql = " select HASH_REGISTRO_DETALLE, ATRIBUTO_DETALLE, VALOR_DETALLE, count(HASH_REGISTRO_DETALLE)-1 as VECES_REPETIDO from rig_tmp_archivo_detalle where CODIGO_TMP_ARCHIVO_CABECERA=? "
                + "and (atributo_detalle='tipoIdentificacion' or atributo_detalle='numeroIdentificacion' or atributo_detalle='identificacionInformantePadre' or atributo_detalle='pais') "
                + "group by hash_registro_detalle,ATRIBUTO_DETALLE,valor_detalle having COUNT(HASH_REGISTRO_DETALLE)>1 order by HASH_REGISTRO_DETALLE";
        try {

            connection = dataSource.getConnection();
            ps = connection.prepareStatement(consultaSql);
            ps.setLong(1, codigoCabecera);
            rs = ps.executeQuery();

            // Collects the attribute values of the record currently being read, keyed by attribute
            // name, and is cleared whenever the hash changes.
            valoresPorDetalle = new TreeMap<String, String>();
            String hashActual = null;
            String hashAnterior = null;
            while (rs.next()) {
                conta++;
                hashActual = rs.getString("HASH_REGISTRO_DETALLE");

                String atDetalle = rs.getString("ATRIBUTO_DETALLE");
                String valDetalle = rs.getString("VALOR_DETALLE");
                vecesRepetido = rs.getLong("VECES_REPETIDO");

                // The same hash as the previous row, or the first row, means this row belongs to
                // the record being collected. A new hash means the previous record is complete, so
                // it is reported before collection restarts with this row.
                if (hashActual.equalsIgnoreCase(hashAnterior) || hashAnterior == null) {

                    if ("tipoIdentificacion".equals(atDetalle)) {
                        valoresPorDetalle.put("tipoIdentificacion", valDetalle.trim());
                    } else if ("numeroIdentificacion".equals(atDetalle)) {
                        valoresPorDetalle.put("numeroIdentificacion", valDetalle.trim());
                    } else if ("identificacionInformantePadre".equals(atDetalle)) {
                        valoresPorDetalle.put("identificacionInformantePadre", valDetalle.trim());
                    } else if ("pais".equals(atDetalle)) {
                        valoresPorDetalle.put("pais", valDetalle.trim());
                    }
                    // HAVING keeps only counts above one, so this holds for every returned row;
                    // the value overwrites any earlier one for the same record.
                    if (vecesRepetido > 0) {
                        valoresPorDetalle.put("vecesRepetido", String.valueOf(vecesRepetido));
                    }
                } else {
                    //Cambio de detalle: se registra el error del detalle anterior
                    resumenErr.getListaErrores().add(new ErrorValidacion("El siguiente detalle con: "
                            + " \n\tTipoIdentificacion:" + valoresPorDetalle.get("tipoIdentificacion")
                            + ", NumeroIdentificacion:" + valoresPorDetalle.get("numeroIdentificacion")
                            + ", IdentificacionInformantePadre:" + valoresPorDetalle.get("identificacionInformantePadre")
                            + ", Pais:" + valoresPorDetalle.get("pais")
                            + " se está duplicando [" + valoresPorDetalle.get("vecesRepetido")
                            + "] veces.\n", ErrorValidacion.Severidad.ERROR));
                    // Cleared after the message is built so values of the finished record do not
                    // carry over into the next one.
                    valoresPorDetalle.clear();

                    if ("tipoIdentificacion".equals(atDetalle)) {
                        valoresPorDetalle.put("tipoIdentificacion", valDetalle.trim());
                    } else if ("numeroIdentificacion".equals(atDetalle)) {
                        valoresPorDetalle.put("numeroIdentificacion", valDetalle.trim());
                    } else if ("identificacionInformantePadre".equals(atDetalle)) {
                        valoresPorDetalle.put("identificacionInformantePadre", valDetalle.trim());
                    } else if ("pais".equals(atDetalle)) {
                        valoresPorDetalle.put("pais", valDetalle.trim());
                    }
                    if (vecesRepetido > 0) {
                        valoresPorDetalle.put("vecesRepetido", String.valueOf(vecesRepetido));
                    }

                }
                hashAnterior = hashActual;
            }
            // The row count divided by four gives the logged number of records, counting one row
            // per filtered attribute.
            logger.info("consultarDuplicados() :: Se consultaron:[" + conta / 4 + "] detalle(s) duplicado(s) para el anexo:" + codigoAnexo);
            // The last record never meets a hash change inside the loop, so it is reported here.
            // When no rows are returned the map stays empty and nothing is added.
            if (!valoresPorDetalle.isEmpty()) {
                resumenErr.getListaErrores().add(new ErrorValidacion("El siguiente detalle con: "
                        + " \n\tTipoIdentificacion:" + valoresPorDetalle.get("tipoIdentificacion")
                        + ", NumeroIdentificacion:" + valoresPorDetalle.get("numeroIdentificacion")
                        + ", IdentificacionInformantePadre:" + valoresPorDetalle.get("identificacionInformantePadre")
                        + ", Pais:" + valoresPorDetalle.get("pais")
                        + " se está duplicando [" + valoresPorDetalle.get("vecesRepetido")
                        + "] veces.\n", ErrorValidacion.Severidad.ERROR));
                valoresPorDetalle.clear();
            }

        } catch (SQLException e) {
            // The SQL error is logged with its stack trace and rethrown unchecked, carrying the
            // query text and the driver message.
            logger.error("No se pudo consultar los detalles duplicados, Anexo:" + codigoAnexo, e);
            throw new RuntimeException("consultarDuplicados() --> No se pudo consultar los detalles duplicados :: "
                    + "Error al ejecutar la sentencia SQL: " + consultaSql
                    + ", Mensage de Error:" + e.getMessage());
        } finally {
            // Each resource is closed in its own try, so a failure on one is only logged and the
            // others still close. The connection is returned even when the query failed.
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {
                    logger.warn("consultarDuplicados() --> Error al cerrar PreparedStatement", e);
                }
            }
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    logger.warn("consultarDuplicados() --> Error al cerrar ResultSet", e);
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    logger.error("consultarDuplicados() --> NO se ha podido cerrar la conexion");
                }
            }
        }

    }
}
