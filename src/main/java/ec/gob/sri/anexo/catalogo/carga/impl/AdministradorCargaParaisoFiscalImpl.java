/*
 * Loads the tax-haven table into a map from haven code to the related country code, held by the
 * one shared instance per source. getMapa returns the map published by the last inicializar, which
 * is empty before the first load.
 */
package ec.gob.sri.anexo.catalogo.carga.impl;

import static ec.gob.sri.anexo.persistencia.dao.jdbc.impl.ConsultasJdbc.consultar;

import ec.gob.sri.anexo.catalogo.api.enums.FuenteEnum;
import ec.gob.sri.anexo.catalogo.api.excepciones.InstaciacionExcepcion;
import ec.gob.sri.anexo.catalogo.modelo.ParaisoFiscal;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Carga los paraísos fiscales (RIG_PARAISO_FISCAL) por su código.
 */
public class AdministradorCargaParaisoFiscalImpl extends AdministradorCarga {

    private volatile Map<Long, ParaisoFiscal> mapa = new HashMap<Long, ParaisoFiscal>();

    public static AdministradorCargaParaisoFiscalImpl getInstancia(FuenteEnum fuente) throws InstaciacionExcepcion {
        return obtenerInstancia(AdministradorCargaParaisoFiscalImpl.class, fuente);
    }

    public void inicializar(Connection conexion) throws SQLException {
        Map<Long, ParaisoFiscal> cargados = new HashMap<Long, ParaisoFiscal>();
        for (Object[] fila : consultar(conexion, "SELECT CODIGO_PARAISO_FISCAL, CODIGO_PAIS FROM RIG_PARAISO_FISCAL")) {
            // Both columns go through Number, so a NULL in either fails with NullPointerException.
            // A repeated haven code keeps the last row.
            cargados.put(((Number) fila[0]).longValue(), new ParaisoFiscal(((Number) fila[1]).longValue()));
        }
        mapa = cargados;
    }

    public Map<Long, ParaisoFiscal> getMapa() {
        return mapa;
    }
}
