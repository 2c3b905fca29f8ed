package ec.gob.sri.anexo.prepersistencia.dao.service;

import ec.gob.sri.anexo.prepersistencia.modelo.RigTmpArchivoCabecera;
import ec.gob.sri.anexo.prepersistencia.modelo.RigTmpArchivoDetalle;

import java.util.List;

/**
 * Consultas de las tablas temporales en las que la prepersistencia deja el anexo cargado.
 */
public interface IPrepersistenciaDao {

    /**
     * @param secuencialAnexo el secuencial del anexo.
     * @return la cabecera temporal del anexo, o null si no existe.
     */
    RigTmpArchivoCabecera obtenerCabeceraPorAnexo(long secuencialAnexo);

    /**
     * @param codigoCabecera el código de la cabecera temporal.
     * @return los registros de la cabecera del XML, en el orden de llegada.
     */
    List<RigTmpArchivoDetalle> obtenerDetallesNivelUno(long codigoCabecera);

    /**
     * @param codigoCabecera el código de la cabecera temporal.
     * @param ruta la ruta de la sección.
     * @return el número de registros de la sección.
     */
    long obtenerNumeroRegistrosTotalPorNivel(long codigoCabecera, String ruta);

    /**
     * @param codigoCabecera el código de la cabecera temporal.
     * @param ruta la ruta de la sección.
     * @param desde el primer número de registro.
     * @param hasta el último número de registro.
     * @return los datos de los registros de la sección entre desde y hasta, ordenados por registro y llegada.
     */
    List<RigTmpArchivoDetalle> obtenerDetallesPorCabeceraRutaCodOperativo(long codigoCabecera, String ruta, long desde,
            long hasta);

    /**
     * @param codigoCabecera el código de la cabecera temporal.
     * @return el número de hash distintos del anexo (la cabecera cuenta uno).
     */
    long obtenerNumeroDeHashDiferentesPorCabeceraAnexo(long codigoCabecera);
}
