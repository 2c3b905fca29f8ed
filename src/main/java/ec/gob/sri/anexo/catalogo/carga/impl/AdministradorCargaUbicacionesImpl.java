/*
 * Loads the geographic locations sorted by code and splits them in two: a list of top-level
 * entries without a parent, and lists of children grouped under each parent code. Cantons and
 * parishes share one children map, so getCantonesPorProvincia and getParroquiasPorCanton run the
 * same lookup and differ only in the code passed. Each shared instance per source answers from
 * what the last inicializarUbicaciones published.
 */
package ec.gob.sri.anexo.catalogo.carga.impl;

import static ec.gob.sri.anexo.persistencia.dao.jdbc.impl.ConsultasJdbc.consultar;

import ec.gob.sri.anexo.catalogo.api.enums.FuenteEnum;
import ec.gob.sri.anexo.catalogo.api.excepciones.InstaciacionExcepcion;
import ec.gob.sri.anexo.catalogo.modelo.AdmUbicacionesGeograficas;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Carga las ubicaciones geográficas del Ecuador (ADM_UBICACIONES_GEOGRAFICAS): las provincias no tienen
 * padre, los cantones tienen por padre a su provincia y las parroquias a su cantón.
 */
public class AdministradorCargaUbicacionesImpl extends AdministradorCarga {

    private volatile List<AdmUbicacionesGeograficas> provincias = new ArrayList<AdmUbicacionesGeograficas>();

    /** Ubicaciones por código de su padre. */
    private volatile Map<String, List<AdmUbicacionesGeograficas>> hijos =
            new HashMap<String, List<AdmUbicacionesGeograficas>>();

    public static AdministradorCargaUbicacionesImpl getInstancia(FuenteEnum fuente) throws InstaciacionExcepcion {
        return obtenerInstancia(AdministradorCargaUbicacionesImpl.class, fuente);
    }

    public void inicializarUbicaciones(Connection conexion) throws SQLException {
        List<AdmUbicacionesGeograficas> provinciasCargadas = new ArrayList<AdmUbicacionesGeograficas>();
        Map<String, List<AdmUbicacionesGeograficas>> hijosCargados = new HashMap<String, List<AdmUbicacionesGeograficas>>();
        for (Object[] fila : consultar(conexion, "SELECT CODIGO, DESCRIPCION, CODIGO_PADRE "
                + "FROM ADM_UBICACIONES_GEOGRAFICAS ORDER BY CODIGO")) {
            AdmUbicacionesGeograficas ubicacion = new AdmUbicacionesGeograficas((String) fila[0], (String) fila[1]);
            // A NULL parent column marks a top-level entry. Any other row is filed under its
            // parent code, whether or not that parent was loaded.
            if (fila[2] == null) {
                provinciasCargadas.add(ubicacion);
            } else {
                // The child list is created the first time a parent is seen. Because rows arrive
                // ordered by code, each child list stays in code order: rows 0101 and 0102 under
                // parent 01 give [0101, 0102].
                if (!hijosCargados.containsKey(fila[2])) {
                    hijosCargados.put((String) fila[2], new ArrayList<AdmUbicacionesGeograficas>());
                }
                hijosCargados.get(fila[2]).add(ubicacion);
            }
        }
        // Both fields are assigned only after the loop, so a failing query keeps the previous
        // data.
        provincias = provinciasCargadas;
        hijos = hijosCargados;
    }

    public List<AdmUbicacionesGeograficas> getProvincias() {
        return provincias;
    }

    public List<AdmUbicacionesGeograficas> getCantonesPorProvincia(String codigoProvincia) {
        return obtenerHijos(codigoProvincia);
    }

    public List<AdmUbicacionesGeograficas> getParroquiasPorCanton(String codigoCanton) {
        return obtenerHijos(codigoCanton);
    }

    private List<AdmUbicacionesGeograficas> obtenerHijos(String codigoPadre) {
        List<AdmUbicacionesGeograficas> lista = hijos.get(codigoPadre);
        // An unknown or null parent code yields an immutable empty list rather than null.
        return lista == null ? Collections.<AdmUbicacionesGeograficas>emptyList() : lista;
    }
}
