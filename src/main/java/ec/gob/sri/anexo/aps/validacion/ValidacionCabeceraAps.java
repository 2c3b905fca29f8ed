/*
 * Validates the header record of an APS annex before its detail levels are processed. It reads the
 * header fields by position from level 1, checks the month, the company type against the catalog,
 * the ownership percentages and the declaration type, and uses the catalog threshold date and the
 * 2024 period flag to pick which rules apply. The private validators only append to the one error
 * summary they are given, so nothing reaches the context until validarCabecera checks that list at
 * the end. On success it returns five header values; otherwise it throws
 * ExcepcionErroresExcedidos, or wraps any other failure in ValidacionAPSRuntimeException.
 */
package ec.gob.sri.anexo.aps.validacion;

import ec.gob.sri.anexo.aps.validacion.excepciones.ValidacionAPSRuntimeException;
import ec.gob.sri.anexo.catalogo.modelo.RigDetalleCatalogo;
import ec.gob.sri.anexo.exceptions.ExcepcionErroresExcedidos;
import ec.gob.sri.anexo.prepersistencia.modelo.RigTmpArchivoDetalle;
import ec.gob.sri.anexo.validacion.modelo.ContextoErrores;
import ec.gob.sri.anexo.validacion.modelo.ErrorDetalleAnexoValidacion;
import ec.gob.sri.anexo.validacion.modelo.ErrorValidacion;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Holds no per-call state: each call builds its own error summary and header array, so one
 * instance can serve repeated calls.
 */
public class ValidacionCabeceraAps {

    /**
     * Compared with the trimmed month text, so only the exact value "0" is rejected as a month;
     * "00" passes this check.
     */
    private static final String CERO = "0";
    private static final Logger logger = Logger.getLogger(ValidacionCabeceraAps.class);

    /**
     * Validar todos los datos de la cabecera teniendo en cuenta el tipo de
     * sociedad y la fecha de registro de la norma
     *
     * @param ctxErrores contexto general de errores
     * @param detallesPorNivel detallePorNivel el detalle por niveles
     * @param source origen del archivo
     * @return datos de cabecera
     * @throws ExcepcionErroresExcedidos cuando la cabecera presenta errores
     */
    public String[] validarCabecera(ContextoErrores ctxErrores, Map<Integer, List<RigTmpArchivoDetalle>> detallesPorNivel,
    String source) throws ExcepcionErroresExcedidos {
        logger.info("validarCabecera() :: Se procede a validar la cabecera de Anexo APS, con source:" + source);
        // Fixed output order: 0 company type, 1 non-listed percentage, 2 identification, 3 year, 4
        // month; the identification type, listed percentage and declaration type are not returned.
        String[] datosCab = new String[5];
        // Declared outside the try so both catch blocks can log it; it is still null if the
        // failure happens before it is read.
        String tipoIdentificacion = null;
        try {
            ErrorDetalleAnexoValidacion resumenErr = new ErrorDetalleAnexoValidacion();
            // Level 1 holds the header fields in positional order. A missing level or fewer than
            // six entries throws inside the try and ends as ValidacionAPSRuntimeException, not as
            // a validation error.
            List<RigTmpArchivoDetalle> data = detallesPorNivel.get(1);//<<<level = 1
            tipoIdentificacion = data.get(0).getValorDetalle().trim();
            String identificacion = data.get(1).getValorDetalle().trim();
            String tipoSociedad = data.get(2).getValorDetalle().trim();
            String anio = data.get(3).getValorDetalle().trim();
            String mes = data.get(4).getValorDetalle().trim();
            String porcentajeAccionarioNoBolsa = data.get(5).getValorDetalle().trim();
            // Both stay null when the record is too short. A null listed percentage counts as "not
            // entered" for type 02, and a null declaration type skips validarTipoDeclaracion
            // entirely.
            String porcentajeAccionarioBolsa = null;
            String tipoDeclaracion = null;
            //Nuevos campos
            if (data.size() > 7) {
                // Indexes 6 and 8 are never read; index 7 needs at least 8 entries and index 9 at
                // least 10.
                porcentajeAccionarioBolsa = data.get(7).getValorDetalle().trim();
            }
            if (data.size() > 9) {
                tipoDeclaracion = data.get(9).getValorDetalle().trim();
            }
            datosCab[0] = tipoSociedad;
            datosCab[1] = porcentajeAccionarioNoBolsa;
            datosCab[2] = identificacion;
            datosCab[3] = anio;
            datosCab[4] = mes;

            // Stays null when the month is "0", which skips the whole company-type block below, so
            // that case reports the month error and at most a declaration-type error.
            DateTime fechaDeclaracion = null;
            //Valido mes diferente de cero
            if (CERO.equals(mes)) {
                resumenErr.getListaErrores().add(new ErrorValidacion(
                        "Señor contribuyente, debe ingresar un Mes válido",
                        ErrorValidacion.Severidad.ERROR));
            } else {
                fechaDeclaracion = UtilValidacion.crearInstancia().obtenerFechaDeclaracion(anio, mes);
            }

            //fecha registro norma
            RigDetalleCatalogo valor = UtilValidacion.crearInstancia().obtenerValorDetalleCatalogo("FECHA_MIN_VAL", "fechaInicioValidacion");
            // Threshold date for type 02: declarations on or after it must also carry the listed
            // percentage and meet the sum check. It is read even when the month is invalid.
            DateTime fechaInicioValidacion = new DateTime(valor.getFechaIncio());

            //Validar si el anexo es de un periodo 2024 o anterior
            boolean esPeriodoDesde2024 = UtilValidacion.crearInstancia().esAnexoDesdePeriodo2024(anio, mes);

            // The type is never null here because trim() already produced it, so the effective
            // guard is a parsed declaration date.
            if (tipoSociedad != null && fechaDeclaracion != null) {

                // A non-blank description marks a known code and enables the percentage and period
                // checks.
                String descripTipoSociedad = UtilValidacion.crearInstancia().obtenerNombreDetalleCatalogo("TIPOSOC", tipoSociedad);

                logger.info("ValidacionCabeceraAps --> validarCabecera() :: Datos de Cabecera --> tipoIdentificacion" + tipoIdentificacion
                        + ", identificacion:" + identificacion
                        + ", tipoSociedad:" + tipoSociedad
                        + ", descripTipoSociedad:" + descripTipoSociedad
                        + ",porcentajeAccionarioNoBolsa:" + porcentajeAccionarioNoBolsa
                );

                if (descripTipoSociedad != null && !descripTipoSociedad.trim().isEmpty()) {
                    //Si todo esta ok, recupero el calculo de la validacion
                    validarTipoSociedad(tipoSociedad, porcentajeAccionarioNoBolsa,
                            porcentajeAccionarioBolsa, resumenErr, descripTipoSociedad,
                            fechaDeclaracion, fechaInicioValidacion);

                    validarTipoSociedadParaPeriodoAnterior(tipoSociedad, resumenErr, descripTipoSociedad, esPeriodoDesde2024);

                } else {
                    // Second lookup against the plain list of codes, ignoring case. A code in that
                    // list but without a description gets neither checks nor an error.
                    if (!existeSociedad("TIPOSOC", tipoSociedad)) {
                        resumenErr.getListaErrores().add(new ErrorValidacion(
                                "Señor contribuyente, debe ingresar un Tipo de Sociedad válido: " + tipoSociedad,
                                ErrorValidacion.Severidad.ERROR));
                    }
                }
            }

            //Validar tipoDeclaracion
            if (tipoDeclaracion != null) {
                // Runs even when the month or company type was rejected, so those errors can
                // appear together with declaration-type errors.
                validarTipoDeclaracion(tipoSociedad, resumenErr, tipoDeclaracion, esPeriodoDesde2024);
            }
            // All checks have run by now, so every header error is reported as a single entry
            // under one heading before throwing.
            if (!resumenErr.getListaErrores().isEmpty()) {
                ctxErrores.addErrorDetalleAnexoValidacion(resumenErr, "--> LA CABECERA DEL ANEXO REBEFICS PRESENTA LOS SIGUIENTES ERRORES:");
                throw new ExcepcionErroresExcedidos("[Cabecera No Válida]");
            }

            return datosCab;

        } catch (ExcepcionErroresExcedidos ex) {
            logger.debug("validarCabecera() --> ExcepcionErroresExcedidos:: Errores excedidos al validar la cabecera del anexo APS del informante::" + tipoIdentificacion, ex);
            // Rethrown unchanged so callers can tell a rejected header from a processing failure.
            throw ex;
        } catch (Exception ex) {
            logger.debug("validarCabecera() --> Exception:: Error al validar la cabecera del anexo APS del informante::" + tipoIdentificacion, ex);
            // Only the message of the original exception is carried over, inside the text of the
            // new one.
            throw new ValidacionAPSRuntimeException("Error al validar la cabecera del anexo APS del informante:" + tipoIdentificacion
                    + ", Mensage Error:" + ex.getMessage());
        }
    }

    /**
     * Validar Tipo Declaración
     *
     * @param tipoSociedad codigo de la sociedad
     * @param resumenErr errores del resumen
     * @param tipoDeclaracion tipo de declaración
     * @param esPeriodoDesde2024 periodo posterior a octubre 2024
     */
    private void validarTipoDeclaracion(String tipoSociedad, ErrorDetalleAnexoValidacion resumenErr, String tipoDeclaracion,
            boolean esPeriodoDesde2024) {
        // From the 2024 period on, types 01–07 require "01" and types 08–10 require "02"; any
        // other type code is not checked. Example: type "09" with declaration "01" adds the "must
        // be 02" error. Before that period only "NA" is accepted, for any type.
        if (esPeriodoDesde2024) {
            if ("01".equals(tipoSociedad) || "02".equals(tipoSociedad) || "03".equals(tipoSociedad)
                    || "04".equals(tipoSociedad) || "05".equals(tipoSociedad) || "06".equals(tipoSociedad)
                    || "07".equals(tipoSociedad)) {
                if (!"01".equals(tipoDeclaracion)) {
                    resumenErr.getListaErrores().add(new ErrorValidacion(
                            "Señor contribuyente, para el código Tipo de Sociedad " + tipoSociedad + " el campo Tipo de Declaración debe ser 01.",
                            ErrorValidacion.Severidad.ERROR));
                }
            } else if ("08".equals(tipoSociedad) || "09".equals(tipoSociedad) || "10".equals(tipoSociedad)) {
                if (!"02".equals(tipoDeclaracion)) {
                    resumenErr.getListaErrores().add(new ErrorValidacion(
                            "Señor contribuyente, para el código Tipo de Sociedad " + tipoSociedad + " el campo Tipo de Declaración debe ser 02.",
                            ErrorValidacion.Severidad.ERROR));
                }
            }
        } else {
            if (!"NA".equals(tipoDeclaracion)) {
                resumenErr.getListaErrores().add(new ErrorValidacion(
                        "Señor contribuyente, no debe reportar el campo Tipo de Declaración para un periodo anterior a octubre 2024.",
                        ErrorValidacion.Severidad.ERROR));
            }
        }
    }

    /**
     * Validar sociedad
     *
     * @param nemonico codigo mnemonico dentro del catalogo
     * @param tipoSociedad codigo de la sociedad
     * @return exite la sociedad o no
     */
    private boolean existeSociedad(String nemonico, String tipoSociedad) {
        // Linear scan that stops at the first match; an empty catalog list returns false.
        // tipoSociedad is non-null because the caller trimmed it.
        boolean existe = false;
        List<String> tiposSociedad = UtilValidacion.crearInstancia().obtenerTiposSociedad(nemonico);
        for (String tipoBDD : tiposSociedad) {
            if (tipoSociedad.equalsIgnoreCase(tipoBDD)) {
                existe = true;
                break;
            }
        }
        return existe;
    }

    /**
     * Validar el Tipo de sociedad, el porcentaje de bolsa opcional
     */
    private void validarTipoSociedad(String tipoSociedad, String porcentajeAccionarioNoBolsa, String porcentajeAccionarioBolsa,
            ErrorDetalleAnexoValidacion resumenErr, String descripTipoSociedad, DateTime fechaDeclaracion, DateTime fechaInicioValidacion) {
        Double dPorcentajeAccionarioBolsa = null;

        if (porcentajeAccionarioBolsa == null) {
            dPorcentajeAccionarioBolsa = null;
        } else {
            // Text that is not numeric throws NumberFormatException here, which validarCabecera
            // turns into ValidacionAPSRuntimeException instead of a listed error.
            dPorcentajeAccionarioBolsa = Double.parseDouble(porcentajeAccionarioBolsa);
        }
        // Type 02 is the only type that must report percentages; every other type must leave both
        // at zero or below, or leave the listed one absent.
        if ("02".equals(tipoSociedad)) {
            // The range is inclusive: 0 and 100 pass, 100.5 fails.
            if ((Double.parseDouble(porcentajeAccionarioNoBolsa) < 0 || Double.parseDouble(porcentajeAccionarioNoBolsa) > 100)) {
                //Si el valor ingresado esta fuera del rango de cero a 100
                resumenErr.getListaErrores().add(new ErrorValidacion("Señor contribuyente, para el Tipo de Sociedad ["
                        + descripTipoSociedad + "] debe ingresar un porcentaje accionario de la sociedad que no cotiza en bolsa de valores, entre 0% y 100% ",
                        ErrorValidacion.Severidad.ERROR));
            }

            // An on-or-after comparison. Before the threshold, only the non-listed range above
            // applies to type 02.
            if (fechaDeclaracion.isEqual(fechaInicioValidacion) || fechaDeclaracion.isAfter(fechaInicioValidacion)) {
                // Null means the field was not present in the record.
                if (dPorcentajeAccionarioBolsa == null
                        || dPorcentajeAccionarioBolsa < 0
                        || dPorcentajeAccionarioBolsa > 100) {
                    //Si el valor no se ingresa o esta fuera del rango de cero a 100
                    resumenErr.getListaErrores().add(new ErrorValidacion("Señor contribuyente, para el Tipo de Sociedad ["
                            + descripTipoSociedad + "] debe ingresar el porcentaje accionario de la sociedad que cotiza en bolsa de valores, entre 0% y 100% ",
                            ErrorValidacion.Severidad.ERROR));
                }

                // The listed value is passed even when null or already out of range, so a range
                // error and a sum error can both be added for the same record.
                if (UtilValidacion.crearInstancia().sumaNoEs100(Double.parseDouble(porcentajeAccionarioNoBolsa), dPorcentajeAccionarioBolsa)) {
                    resumenErr.getListaErrores().add(new ErrorValidacion("Señor contribuyente, para el Tipo de Sociedad ["
                            + descripTipoSociedad + "] la suma de los valores del porcentaje accionario de la sociedad que no cotiza en bolsa de valores mas el porcentaje accionario de la sociedad que cotiza en bolsa de valores debe ser igual al 100% ",
                            ErrorValidacion.Severidad.ERROR));
                }
            }

        } else {
            // Only positive values are rejected: "0" and "-3" pass, "5" adds the error.
            if (Double.parseDouble(porcentajeAccionarioNoBolsa) > 0) {
                resumenErr.getListaErrores().add(new ErrorValidacion("Señor contribuyente, para el tipo de sociedad ["
                        + descripTipoSociedad + "] NO debe ingresar el porcentaje accionario de la sociedad que no cotiza en bolsa. ",
                        ErrorValidacion.Severidad.ERROR));
            }
            // The null check comes first, so an absent listed percentage is accepted for these
            // types.
            if (dPorcentajeAccionarioBolsa != null && dPorcentajeAccionarioBolsa > 0) {
                resumenErr.getListaErrores().add(new ErrorValidacion("Señor contribuyente, para el tipo de sociedad ["
                        + descripTipoSociedad + "] NO debe ingresar el porcentaje accionario de la sociedad que cotiza en bolsa. ",
                        ErrorValidacion.Severidad.ERROR));
            }
        }
    }

    /**
     * Validar tipo de sociedad para un periodo anterior a octubre 2024
     *
     * @param tipoSociedad tipo de sociedad
     * @param resumenErr resumen de errores
     * @param descripTipoSociedad descripción del tipo de sociedad
     * @param esPeriodoDesde2024 periodo posterior a octubre 2024
     */
    private void validarTipoSociedadParaPeriodoAnterior(String tipoSociedad, ErrorDetalleAnexoValidacion resumenErr, String descripTipoSociedad,
            boolean esPeriodoDesde2024) {

        // Runs only for types that have a catalog description. Types 08–10 are rejected before the
        // 2024 period, and from that period on nothing is checked here.
        if (!esPeriodoDesde2024) {
            if ("08".equals(tipoSociedad) || "09".equals(tipoSociedad) || "10".equals(tipoSociedad)) {
                resumenErr.getListaErrores().add(new ErrorValidacion("Señor contribuyente, el Tipo de Sociedad ["
                        + descripTipoSociedad + "] no puede registrarse para un periodo anterior a octubre 2024.",
                        ErrorValidacion.Severidad.ERROR));
            }
        }

    }

}
