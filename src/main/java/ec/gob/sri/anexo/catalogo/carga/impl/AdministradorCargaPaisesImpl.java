/*
 * Loads every country, sorted by code, into a list held by the one shared instance per source.
 * getListaPaises returns the list from the last inicializarPaises, which is empty before the first
 * load.
 */
package ec.gob.sri.anexo.catalogo.carga.impl;

import static ec.gob.sri.anexo.persistencia.dao.jdbc.impl.ConsultasJdbc.consultar;

import ec.gob.sri.anexo.catalogo.api.enums.FuenteEnum;
import ec.gob.sri.anexo.catalogo.api.excepciones.InstaciacionExcepcion;
import ec.gob.sri.anexo.catalogo.modelo.AdmPais;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Carga los países (ADM_PAIS).
 */
public class AdministradorCargaPaisesImpl extends AdministradorCarga {

    private volatile List<AdmPais> listaPaises = new ArrayList<AdmPais>();

    public static AdministradorCargaPaisesImpl getInstancia(FuenteEnum fuente) throws InstaciacionExcepcion {
        return obtenerInstancia(AdministradorCargaPaisesImpl.class, fuente);
    }

    public void inicializarPaises(Connection conexion) throws SQLException {
        // The list is filled aside and swapped in with one volatile write. Readers never see a
        // partial load, and a failing query leaves the previous list.
        List<AdmPais> cargados = new ArrayList<AdmPais>();
        for (Object[] fila : consultar(conexion, "SELECT CODIGO, DESCRIPCION FROM ADM_PAIS ORDER BY CODIGO")) {
            cargados.add(new AdmPais((String) fila[0], (String) fila[1]));
        }
        listaPaises = cargados;
    }

    public List<AdmPais> getListaPaises() {
        return listaPaises;
    }
}
