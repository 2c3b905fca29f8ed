/*
 * Keeps one shared instance of each catalog loader class per source, created lazily by reflection
 * and cached in a static map. Each subclass's getInstancia returns the same object for the same
 * source, so a load done through it is seen by every caller.
 */
package ec.gob.sri.anexo.catalogo.carga.impl;

import ec.gob.sri.anexo.catalogo.api.enums.FuenteEnum;
import ec.gob.sri.anexo.catalogo.api.excepciones.InstaciacionExcepcion;

import java.util.HashMap;
import java.util.Map;

/**
 * Base de los administradores de carga de catálogos: una instancia de cada administrador por fuente, que
 * guarda lo último que cargó.
 */
abstract class AdministradorCarga {

    private static final Map<String, AdministradorCarga> INSTANCIAS = new HashMap<String, AdministradorCarga>();

    /**
     * Synchronized on the class, so concurrent first calls for a key create and register only one
     * instance.
     */
    static synchronized <T extends AdministradorCarga> T obtenerInstancia(Class<T> clase, FuenteEnum fuente)
            throws InstaciacionExcepcion {
        // Joining the class name with the source keeps the DIMM and SERVIDOR instances of one
        // loader as separate entries.
        String clave = clase.getName() + "-" + fuente;
        AdministradorCarga instancia = INSTANCIAS.get(clave);
        if (instancia == null) {
            try {
                // A missing or inaccessible no-argument constructor surfaces as
                // InstaciacionExcepcion.
                instancia = clase.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new InstaciacionExcepcion("No se pudo crear el administrador " + clase.getSimpleName()
                        + " para la fuente " + fuente, e);
            }
            INSTANCIAS.put(clave, instancia);
        }
        return clase.cast(instancia);
    }
}
