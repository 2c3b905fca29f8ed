/*
 * Loads the catalog details of one operative code into an in-memory map keyed by mnemonic and
 * value, and answers lookups from it. The shared instance per source comes from
 * AdministradorCarga. Lookups find nothing until inicializarCatalogosPorAnexo has run, and each
 * load replaces the whole map.
 */
package ec.gob.sri.anexo.catalogo.carga.impl;

import static ec.gob.sri.anexo.persistencia.dao.jdbc.impl.ConsultasJdbc.consultar;

import ec.gob.sri.anexo.catalogo.api.carga.AdministradorCatalogos;
import ec.gob.sri.anexo.catalogo.api.enums.FuenteEnum;
import ec.gob.sri.anexo.catalogo.api.excepciones.InstaciacionExcepcion;
import ec.gob.sri.anexo.catalogo.modelo.RigDetalleCatalogo;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Carga los detalles de los catálogos (RIG_DETALLE_CATALOGO) de un anexo.
 */
public class AdministradorCargaCatalogosImpl extends AdministradorCarga implements AdministradorCatalogos {

    /** Detalles por nemónico y valor. */
    private volatile Map<String, RigDetalleCatalogo> detalles = new HashMap<String, RigDetalleCatalogo>();

    public static AdministradorCargaCatalogosImpl getInstancia(FuenteEnum fuente) throws InstaciacionExcepcion {
        return obtenerInstancia(AdministradorCargaCatalogosImpl.class, fuente);
    }

    @Override
    public RigDetalleCatalogo getValor(String nemonico, String valor) {
        // Returns null when the pair was not loaded. For example, mnemonic "X" with value "1"
        // looks up the key "X|1".
        return detalles.get(nemonico + "|" + valor);
    }

    @Override
    public void inicializarCatalogosPorAnexo(Connection conexion, String codigoOperativo, FuenteEnum fuente)
            throws SQLException {
        // The new map is built apart and published by one volatile write at the end. Readers
        // therefore see either the old set or the complete new one, and a failing query leaves the
        // previous map in place.
        Map<String, RigDetalleCatalogo> cargados = new HashMap<String, RigDetalleCatalogo>();
        for (Object[] fila : consultar(conexion, "SELECT NEMONICO_CATALOGO, VALOR_DETALLE_CATALOGO, "
                + "NOMBRE_DETALLE_CATALOGO, FECHA_INICIO FROM RIG_DETALLE_CATALOGO WHERE CODIGO_OPERATIVO = ?",
                codigoOperativo)) {
            // A repeated mnemonic and value pair keeps the last row read. FECHA_INICIO must come
            // back as a java.util.Date or a subclass of it.
            cargados.put(fila[0] + "|" + fila[1], new RigDetalleCatalogo((String) fila[2], (Date) fila[3]));
        }
        detalles = cargados;
    }
}
