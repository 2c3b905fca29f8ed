package ec.gob.sri.anexo.aps.validacion;

import ec.gob.sri.anexo.exceptions.ExcepcionErroresExcedidos;
import ec.gob.sri.anexo.prepersistencia.dao.service.IPrepersistenciaDao;
import ec.gob.sri.anexo.validacion.modelo.ContextoErrores;
import ec.gob.sri.anexo.validacion.modelo.ErrorDetalleAnexoValidacion;
import ec.gob.sri.anexo.validacion.modelo.ErrorValidacion;
import ec.gob.sri.anexo.validacion.service.IValidacion;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;
import org.jboss.ejb3.annotation.LocalBinding;

/**
 * Stateless EJB that rejects an APS annex whose header has no information modules.
 */
@Stateless
@LocalBinding(jndiBinding = "ValidacionCargaCeroAps/local")
public class ValidacionCargaCeroApsImpl implements IValidacion {

    private static final int NINGUNO = 1;
    private static final String TEST = "TEST";

    private static final Logger LOGGER = Logger.getLogger(ValidacionCargaCeroApsImpl.class);

    @EJB(mappedName = "PrepersistenciaDaoLocal")
    private IPrepersistenciaDao preService;

    @Override
    public void validar(Object... args) throws ExcepcionErroresExcedidos {
        // Expected args: [0] Long codigoAnexo, [1] String ambiente, [3] ContextoErrores, [4] Long
        // codigoCabecera. Index 2 is not read. A null Long or a wrong type throws here.
        long codigoAnexo = ((Long) args[0]);

        LOGGER.info("ValidacionCargaCeroApsImpl --> validar() Carga en CERO anexo APS, codigo: " + codigoAnexo);
        long codigoCabecera = (Long) args[4];
        ContextoErrores ctxErrores = (ContextoErrores) args[3];
        String ambiente = (String) args[1];

        LOGGER.info("ValidacionCargaCeroApsImpl --> validar() ambiente: " + ambiente);

        ErrorDetalleAnexoValidacion resumenErr = new ErrorDetalleAnexoValidacion();
        // A non-positive code or a null context skips the check, with no error and no exception.
        if (codigoAnexo > 0 && codigoCabecera > 0 && ctxErrores != null) {

            boolean anexoConModulos = existenModulosAnexo(codigoCabecera, ambiente);
            LOGGER.info("ValidacionCargaCeroApsImpl --> validar() anexoConModulos: " + anexoConModulos);

            validarExistenciaDetalles(anexoConModulos, resumenErr, ctxErrores);
        }

    }

    /**
     * Permite verificar si cabecera de anexo APS tiene Modulos de Informacion.
     *
     * @param codigoCabecera codigo de cabecera de anexo
     * @param ambiente pruebas o producción
     * @return {@code true} indica si tiene modulos, caso contrario, es false
     */
    private boolean existenModulosAnexo(long codigoCabecera, String ambiente) {
        long numeroHashDiferentes = 0L;
        // In TEST the count is fixed to NINGUNO. tieneModulos then returns false, so
        // validarExistenciaDetalles always throws in this environment.
        if (TEST.equals(ambiente)) {
            numeroHashDiferentes = NINGUNO; //PARA TEST
            //VALOR ENQUEMADO PARA TEST
        } else {
            numeroHashDiferentes = preService.obtenerNumeroDeHashDiferentesPorCabeceraAnexo(codigoCabecera);
            LOGGER.info("ValidacionCargaCeroApsImpl --> validar() numeroHashDiferentes: " + numeroHashDiferentes);

        }

        return tieneModulos(numeroHashDiferentes);
    }

    /**
     * Wrapper de verdadero o falso
     *
     * @param numeroHashDiferentes numero de hash que deberia existir
     * @return {@code true} indica si tiene hash, caso contrario es false
     */
    private boolean tieneModulos(long numeroHashDiferentes) {
        boolean respuesta = true;

        // Exactly one distinct hash means no modules. Both 0 and 2 or more count as having
        // modules: for example, 3 gives true and 0 gives true.
        if (numeroHashDiferentes == NINGUNO) {
            respuesta = false;
        }
        return respuesta;
    }

    /**
     * Permite validar si el anexo tiene modulos o no
     *
     * @param anexoConModulos si tiene o no los modulos
     * @param resumenErr resumen de error
     * @param ctxErrores contexto de errores
     * @throws ExcepcionErroresExcedidos excepcion de transporte
     */
    private void validarExistenciaDetalles(boolean anexoConModulos,
            ErrorDetalleAnexoValidacion resumenErr, ContextoErrores ctxErrores) throws ExcepcionErroresExcedidos {
        LOGGER.info("ValidacionCargaCeroApsImpl --> validar() anexoConModulos::: " + anexoConModulos);
        if (!anexoConModulos) {
            resumenErr.getListaErrores().add(new ErrorValidacion("Estimado Contribuyente, el anexo no tiene detalles de ACCIONISTA o BENEFICIARIO",
                    ErrorValidacion.Severidad.ERROR));
        }

        // resumenErr is created fresh by validar(), so it is non-empty only when the check above
        // added its error.
        if (!resumenErr.getListaErrores().isEmpty()) {
            ctxErrores.addErrorDetalleAnexoValidacion(resumenErr, "EN EL ANEXO REBEFICS, PRESENTA LOS "
                    + "SIGUIENTES ERRORES:\n");
            throw new ExcepcionErroresExcedidos("Anexo APS|REBEFICS sin detalles");
        }
    }
}
