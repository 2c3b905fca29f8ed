/*
 * Loads the countries that have no matching row in the tax-haven table, keyed by country code,
 * into the one shared instance per source. getMapa returns the map published by the last
 * inicializar, which is empty before the first load.
 */
package ec.gob.sri.anexo.catalogo.carga.impl;

import static ec.gob.sri.anexo.persistencia.dao.jdbc.impl.ConsultasJdbc.consultar;

import ec.gob.sri.anexo.catalogo.api.enums.FuenteEnum;
import ec.gob.sri.anexo.catalogo.api.excepciones.InstaciacionExcepcion;
import ec.gob.sri.anexo.catalogo.modelo.PaisSinParaiso;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Carga los países que no son paraísos fiscales: los de ADM_PAIS cuyo código no está en RIG_PARAISO_FISCAL.
 */
public class AdministradorCargaPaisesSinParaisosImpl extends AdministradorCarga {

    private volatile Map<String, PaisSinParaiso> mapa = new HashMap<String, PaisSinParaiso>();

    public static AdministradorCargaPaisesSinParaisosImpl getInstancia(FuenteEnum fuente)
            throws InstaciacionExcepcion {
        return obtenerInstancia(AdministradorCargaPaisesSinParaisosImpl.class, fuente);
    }

    public void inicializar(Connection conexion) throws SQLException {
        Map<String, PaisSinParaiso> cargados = new HashMap<String, PaisSinParaiso>();
        // NOT EXISTS compares the country code with the tax-haven code column, so a country drops
        // out only when its code appears in that column.
        for (Object[] fila : consultar(conexion, "SELECT P.CODIGO, P.DESCRIPCION FROM ADM_PAIS P WHERE NOT EXISTS "
                + "(SELECT 1 FROM RIG_PARAISO_FISCAL F WHERE F.CODIGO_PARAISO_FISCAL = P.CODIGO)")) {
            // A repeated code keeps the last row. The map is swapped in whole after the loop.
            cargados.put((String) fila[0], new PaisSinParaiso((String) fila[0], (String) fila[1]));
        }
        mapa = cargados;
    }

    public Map<String, PaisSinParaiso> getMapa() {
        return mapa;
    }
}
