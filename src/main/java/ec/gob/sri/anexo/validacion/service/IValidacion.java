package ec.gob.sri.anexo.validacion.service;

import ec.gob.sri.anexo.exceptions.ExcepcionErroresExcedidos;

/**
 * Contrato de las validaciones que el motor de validación de anexos invoca.
 */
public interface IValidacion {

    /**
     * Valida el anexo.
     *
     * @param args secuencial del anexo, ambiente, (reservado), contexto de errores, código de cabecera temporal y,
     *            desde DIMM, los datos adicionales de cada bloque.
     * @throws ExcepcionErroresExcedidos cuando la validación detiene el proceso.
     */
    void validar(Object... args) throws ExcepcionErroresExcedidos;
}
