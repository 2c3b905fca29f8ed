/*
 * Loads the foreign legal figures into a list of identifiers and into a map from country code plus
 * figure code to identifier. Both are held by the one shared instance per source. Both getters
 * return whatever the last inicializarFiguraJuridica published, and both are empty before the
 * first load.
 */
package ec.gob.sri.anexo.catalogo.carga.impl;

import static ec.gob.sri.anexo.persistencia.dao.jdbc.impl.ConsultasJdbc.consultar;

import ec.gob.sri.anexo.catalogo.api.enums.FuenteEnum;
import ec.gob.sri.anexo.catalogo.api.excepciones.InstaciacionExcepcion;
import ec.gob.sri.anexo.catalogo.modelo.RigFiguraJuridica;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Carga las figuras jurídicas extranjeras (RIG_FIGURA_JURIDICA) de cada país.
 */
public class AdministradorCargaFiguraJuridicaImpl extends AdministradorCarga {

    private volatile List<RigFiguraJuridica> listaFiguraJuridica = new ArrayList<RigFiguraJuridica>();

    /** Identificador de la figura por código de país seguido del código de la figura. */
    private volatile Map<String, String> mapaPaisFiguraJuridica = new HashMap<String, String>();

    public static AdministradorCargaFiguraJuridicaImpl getInstancia(FuenteEnum fuente) throws InstaciacionExcepcion {
        return obtenerInstancia(AdministradorCargaFiguraJuridicaImpl.class, fuente);
    }

    public void inicializarFiguraJuridica(Connection conexion) throws SQLException {
        List<RigFiguraJuridica> lista = new ArrayList<RigFiguraJuridica>();
        Map<String, String> mapa = new HashMap<String, String>();
        for (Object[] fila : consultar(conexion, "SELECT IDENTIFICADOR_FIGURA_JURIDICA, CODIGO_PAIS, "
                + "CODIGO_FIGURA_JURIDICA FROM RIG_FIGURA_JURIDICA")) {
            // Reading through Number lets any numeric JDBC type serve for the identifier and the
            // country code.
            Long identificador = ((Number) fila[0]).longValue();
            lista.add(new RigFiguraJuridica(identificador));
            // The key concatenates the country code's digits with the figure code and no
            // separator, so country 593 with figure "AB" gives "593AB". The identifier is stored
            // as text.
            mapa.put(((Number) fila[1]).longValue() + (String) fila[2], identificador.toString());
        }
        // Both fields are replaced only after the loop, so a failing query keeps the previous list
        // and map.
        listaFiguraJuridica = lista;
        mapaPaisFiguraJuridica = mapa;
    }

    public List<RigFiguraJuridica> obtenerListaFiguraJuridica() {
        return listaFiguraJuridica;
    }

    public Map<String, String> obtenerMapaFigurasJuridicasConIndicePaisFiguraJuridica() {
        return mapaPaisFiguraJuridica;
    }
}
