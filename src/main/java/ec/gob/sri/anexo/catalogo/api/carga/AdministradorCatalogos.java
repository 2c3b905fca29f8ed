package ec.gob.sri.anexo.catalogo.api.carga;

import ec.gob.sri.anexo.catalogo.api.enums.FuenteEnum;
import ec.gob.sri.anexo.catalogo.modelo.RigDetalleCatalogo;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Administrador de los catálogos (RIG_DETALLE_CATALOGO) de un anexo.
 */
public interface AdministradorCatalogos {

    /**
     * @param nemonico el nemónico del catálogo.
     * @param valor el valor del detalle.
     * @return el detalle del catálogo, o null si no existe.
     */
    RigDetalleCatalogo getValor(String nemonico, String valor);

    /**
     * Carga los catálogos del anexo desde la conexión.
     *
     * @param conexion la conexión, que no se cierra.
     * @param codigoOperativo el código operativo del anexo.
     * @param fuente la fuente de la conexión.
     * @throws SQLException si la consulta falla.
     */
    void inicializarCatalogosPorAnexo(Connection conexion, String codigoOperativo, FuenteEnum fuente)
            throws SQLException;
}
