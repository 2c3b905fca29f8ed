package ec.gob.sri.anexo.catalogo.api.enums;

/**
 * Fuente de la que se cargan los catálogos: la base del servidor o la conexión que entrega el DIMM.
 */
public enum FuenteEnum {
    DIMM, SERVIDOR
}
