/*
 * Checks one shareholder-detail record, given as a map from field name to string value, against
 * the fixed values this structure demands. Each failing field adds one ERROR-severity
 * ErrorValidacion to the summary's error list. The public method runs seventeen private checks in
 * a fixed order. Each check reads its own keys and writes only to resumenErr's list, so errors
 * from checks that already ran stay recorded. An exception from any check (missing key, text that
 * will not parse as a number) is logged and turned into a single generic error, and the checks
 * after it are skipped.
 */
package ec.gob.sri.anexo.aps.validacion;

import ec.gob.sri.anexo.validacion.modelo.ErrorDetalleAnexoValidacion;
import ec.gob.sri.anexo.validacion.modelo.ErrorValidacion;
import ec.gob.sri.anexo.validacion.reglas.ValidacionesGlobales;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Clase encargada de concentrar la lógica de las validaciones para los campos del Detalle de Accionista en la estructura de
 * fideicomisosSimilaresExtranjeros.
 *
 */
public class ValidacionDetalleAccionista {

    /**
     * Used only in the catch block of the public method, at trace level.
     */
    private static final Logger LOGGER = Logger.getLogger(ValidacionDetalleAccionista.class);

    /**
     * Compared as a string with the paisResidenciaFiscal value, so only the exact text "593"
     * matches.
     */
    private static final String CODIGO_PAIS_ECUADOR = "593";

    /**
     * Validates one detail record and appends every failure to resumenErr, which is shared with
     * the caller and never cleared here. idInformante must be non-null, because the third check
     * calls equals on it. secuencialAnexo only labels the log message.
     */
    public void validarDetalleAccionistaParaFideicomisosSimilaresExtranjeros(ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle,
            String idInformante, long secuencialAnexo) {
        // Order matters because the first exception ends the sequence. For example, if
        // porcentajeAccionarioNoBolsaExt is "abc", the first ten checks run and may add errors,
        // the eleventh throws NumberFormatException, and the last six never run.
        try {
            //tipoSujeto
            validarTipoSujetoFideicomisosSimilaresExtranjeros(resumenErr, valoresPorDetalle);
            //tipoIdentificacion
            validarTipoIdentificacionFideicomisosSimilaresExtranjeros(resumenErr, valoresPorDetalle);
            //identificacionInformantePadre
            validarIdentificacionInformantePadreFideicomisosSimilaresExtranjeros(resumenErr, valoresPorDetalle, idInformante);
            //numeroIdentificacion
            validarNumeroIdentificacionFideicomisosSimilaresExtranjeros(resumenErr, valoresPorDetalle);
            //validar nombres o razón social
            validarRazonSocialFideicomisosSimilaresExtranjeros(resumenErr, valoresPorDetalle);
            //tipoSociedadExt
            validarTipoSociedadExtFideicomisosSimilaresExtranjeros(resumenErr, valoresPorDetalle);
            //figuraJuridicaExt
            validarFiguraJuridicaExtFideicomisosSimilaresExtranjeros(resumenErr, valoresPorDetalle);
            //figuraJuridicaOtroExt
            validarFiguraJuridicaOtroExtFideicomisosSimilaresExtranjeros(resumenErr, valoresPorDetalle);
            //esSociedadPublicaExt
            validarEsSociedadPublicaExtFideicomisosSimilaresExtranjeros(resumenErr, valoresPorDetalle);
            //Menor10porc
            validarMenor10porcFideicomisosSimilaresExtranjeros(resumenErr, valoresPorDetalle);
            //porcentajeAccionarioNoBolsaExt
            validarPorcentajeAccionarioNoBolsaExtFideicomisosSimilaresExtranjeros(resumenErr, valoresPorDetalle);
            //porcentajeAccionarioBolsaExt
            validarPorcentajeAccionarioBolsaExtFideicomisosSimilaresExtranjeros(resumenErr, valoresPorDetalle);
            //esBeneficiarioFinal
            validarEsBeneficiarioFinalFideicomisosSimilaresExtranjeros(resumenErr, valoresPorDetalle);
            //codigoNivel
            validarCodigoNivelFideicomisosSimilaresExtranjeros(resumenErr, valoresPorDetalle);
            //tipoRelacionadoSociedad
            validarTipoRelacionadoSociedadFideicomisosSimilaresExtranjeros(resumenErr, valoresPorDetalle);
            //porcentajeParticipacion
            validarPorcentajeParticipacionFideicomisosSimilaresExtranjeros(resumenErr, valoresPorDetalle);
            //paisResidenciaFiscal
            validarPaisResidenciaFiscalFideicomisosSimilaresExtranjeros(resumenErr, valoresPorDetalle);

        } catch (Exception ex) {
            // The stack trace is logged at trace level only, so the record's sequence number is
            // the only link between this log entry and the generic error added below.
            LOGGER.trace("Error en detalle de accionista Fideicomisos Similares Extranjeros " + secuencialAnexo, ex);
            // This generic error is added on top of any specific errors already appended before
            // the exception.
            resumenErr.getListaErrores().add(new ErrorValidacion(
                    "Señor contribuyente, el detalle de accionista contiene campos vacíos o con formato incorrecto.",
                    ErrorValidacion.Severidad.ERROR
            ));
        }
    }

    private void validarTipoSujetoFideicomisosSimilaresExtranjeros(ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle) {
        // Putting the constant first means a missing key (null) simply fails equals and adds an
        // error instead of throwing; "2" or " 02" also fail.
        if (!"02".equals(valoresPorDetalle.get("tipoSujeto"))) {
            resumenErr.getListaErrores().add(new ErrorValidacion(
                    "Señor contribuyente, el campo [tipoSujeto] es incorrecto para el Tipo de Sociedad ingresado.",
                    ErrorValidacion.Severidad.ERROR
            ));
        }
    }

    private void validarTipoIdentificacionFideicomisosSimilaresExtranjeros(ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle) {
        // Only the exact uppercase "E" passes; a missing or lowercase value is reported here but
        // still reaches the later checks that read this key.
        if (!"E".equals(valoresPorDetalle.get("tipoIdentificacion"))) {
            resumenErr.getListaErrores().add(new ErrorValidacion(
                    "Señor contribuyente, el campo [tipoIdentificacion] es incorrecto para el Tipo de Sociedad ingresado.",
                    ErrorValidacion.Severidad.ERROR
            ));
        }
    }

    private void validarIdentificacionInformantePadreFideicomisosSimilaresExtranjeros(ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle,
            String idInformante) {
        // Here the call runs the other way round, so a null idInformante throws
        // NullPointerException and ends up as the generic error. A missing map value is just a
        // mismatch.
        if (!idInformante.equals(valoresPorDetalle.get("identificacionInformantePadre"))) {
            resumenErr.getListaErrores().add(new ErrorValidacion(
                    "Señor contribuyente, la Identificación Informante Padre debe ser igual a la Identificación del Informante.",
                    ErrorValidacion.Severidad.ERROR
            ));
        }
    }

    private void validarNumeroIdentificacionFideicomisosSimilaresExtranjeros(ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle) {
        // The helper can throw if tipoIdentificacion is missing or empty, and that exception
        // propagates to the public method's catch.
        if (esIdentificacionInvalida(valoresPorDetalle)) {
            resumenErr.getListaErrores().add(new ErrorValidacion(
                    "Señor contribuyente, debe ingresar un número de identificación válido.",
                    ErrorValidacion.Severidad.ERROR
            ));
        }
    }

    private void validarRazonSocialFideicomisosSimilaresExtranjeros(ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle) {
        // Fails when the company name is literally "NA" or when any of the four personal-name
        // parts is not "NA". A missing name part counts as not "NA" and fails, while a missing
        // nombresRazonSocial (null) does not trip the first test. For example, nombresRazonSocial
        // "ABC" with all four parts "NA" passes.
        if ("NA".equals(valoresPorDetalle.get("nombresRazonSocial"))
                || !"NA".equals(valoresPorDetalle.get("primerNombre"))
                || !"NA".equals(valoresPorDetalle.get("segundoNombre"))
                || !"NA".equals(valoresPorDetalle.get("primerApellido"))
                || !"NA".equals(valoresPorDetalle.get("segundoApellido"))) {
            resumenErr.getListaErrores().add(new ErrorValidacion(
                    "Señor contribuyente, debe ingresar la razón social y no ingresar los apellidos y nombres para el Tipo de Sociedad ingresado.",
                    ErrorValidacion.Severidad.ERROR
            ));
        }
    }

    private void validarTipoSociedadExtFideicomisosSimilaresExtranjeros(ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle) {
        // The comparison is exact and case-sensitive, so "na" or a missing key is reported.
        if (!"NA".equals(valoresPorDetalle.get("tipoSociedadExt"))) {
            resumenErr.getListaErrores().add(new ErrorValidacion(
                    "Señor contribuyente, el campo [tipoSociedadExt] es incorrecto para el Tipo de Sociedad ingresado.",
                    ErrorValidacion.Severidad.ERROR
            ));
        }
    }

    private void validarFiguraJuridicaExtFideicomisosSimilaresExtranjeros(ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle) {
        // Same exact "NA" rule as tipoSociedadExt.
        if (!"NA".equals(valoresPorDetalle.get("figuraJuridicaExt"))) {
            resumenErr.getListaErrores().add(new ErrorValidacion(
                    "Señor contribuyente, el campo [figuraJuridicaExt] es incorrecto para el Tipo de Sociedad ingresado.",
                    ErrorValidacion.Severidad.ERROR
            ));
        }
    }

    private void validarFiguraJuridicaOtroExtFideicomisosSimilaresExtranjeros(ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle) {
        // Same exact "NA" rule; the value is not checked against figuraJuridicaExt.
        if (!"NA".equals(valoresPorDetalle.get("figuraJuridicaOtroExt"))) {
            resumenErr.getListaErrores().add(new ErrorValidacion(
                    "Señor contribuyente, el campo [figuraJuridicaOtroExt] es incorrecto para el Tipo de Sociedad ingresado.",
                    ErrorValidacion.Severidad.ERROR
            ));
        }
    }

    private void validarEsSociedadPublicaExtFideicomisosSimilaresExtranjeros(ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle) {
        // Unlike its neighbours, this field must be "NO" rather than "NA".
        if (!"NO".equals(valoresPorDetalle.get("esSociedadPublicaExt"))) {
            resumenErr.getListaErrores().add(new ErrorValidacion(
                    "Señor contribuyente, el campo [esSociedadPublicaExt] es incorrecto para el Tipo de Sociedad ingresado.",
                    ErrorValidacion.Severidad.ERROR
            ));
        }
    }

    private void validarMenor10porcFideicomisosSimilaresExtranjeros(ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle) {
        // The map lookup is case-sensitive, so the key must be spelled with the capital M exactly
        // as here.
        if (!"NA".equals(valoresPorDetalle.get("Menor10porc"))) {
            resumenErr.getListaErrores().add(new ErrorValidacion(
                    "Señor contribuyente, el campo [Menor10porc] es incorrecto para el Tipo de Sociedad ingresado.",
                    ErrorValidacion.Severidad.ERROR
            ));
        }
    }

    private void validarPorcentajeAccionarioNoBolsaExtFideicomisosSimilaresExtranjeros(ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle) {
        // Double.parseDouble throws NullPointerException when the key is missing and
        // NumberFormatException for non-numeric text. Both are caught by the caller. "0", "0.00"
        // and "-0" all pass, because -0.0 != 0 is false.
        if (Double.parseDouble(valoresPorDetalle.get("porcentajeAccionarioNoBolsaExt")) != 0) {
            resumenErr.getListaErrores().add(new ErrorValidacion(
                    "Señor contribuyente, el campo [porcentajeAccionarioNoBolsaExt] es incorrecto para el Tipo de Sociedad ingresado.",
                    ErrorValidacion.Severidad.ERROR
            ));
        }
    }

    private void validarPorcentajeAccionarioBolsaExtFideicomisosSimilaresExtranjeros(ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle) {
        // Same zero rule and the same exception paths as porcentajeAccionarioNoBolsaExt.
        if (Double.parseDouble(valoresPorDetalle.get("porcentajeAccionarioBolsaExt")) != 0) {
            resumenErr.getListaErrores().add(new ErrorValidacion(
                    "Señor contribuyente, el campo [porcentajeAccionarioBolsaExt] es incorrecto para el Tipo de Sociedad ingresado.",
                    ErrorValidacion.Severidad.ERROR
            ));
        }
    }

    private void validarEsBeneficiarioFinalFideicomisosSimilaresExtranjeros(ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle) {
        // Exact "NA" match required; a missing key is reported rather than thrown.
        if (!"NA".equals(valoresPorDetalle.get("esBeneficiarioFinal"))) {
            resumenErr.getListaErrores().add(new ErrorValidacion(
                    "Señor contribuyente, el campo [esBeneficiarioFinal] es incorrecto para el tipo de sociedad ingresado.",
                    ErrorValidacion.Severidad.ERROR
            ));
        }
    }

    private void validarCodigoNivelFideicomisosSimilaresExtranjeros(ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle) {
        // Integer.parseInt accepts "1" and "01" (both give 1). "1.0", an empty value or a missing
        // key throw NumberFormatException, which becomes the generic error.
        if (Integer.parseInt(valoresPorDetalle.get("codigoNivel")) != 1) {
            resumenErr.getListaErrores().add(new ErrorValidacion(
                    "Señor contribuyente, el campo [codigoNivel] es incorrecto para el Tipo de Sociedad ingresado.",
                    ErrorValidacion.Severidad.ERROR
            ));
        }
    }

    private void validarTipoRelacionadoSociedadFideicomisosSimilaresExtranjeros(ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle) {
        // Only the exact text "12" passes; "012" fails, because this is a string comparison and
        // not a numeric one.
        if (!"12".equals(valoresPorDetalle.get("tipoRelacionadoSociedad"))) {
            resumenErr.getListaErrores().add(new ErrorValidacion(
                    "Señor contribuyente, el campo [tipoRelacionadoSociedad] es incorrecto para el Tipo de Sociedad ingresado.",
                    ErrorValidacion.Severidad.ERROR
            ));
        }
    }

    private void validarPorcentajeParticipacionFideicomisosSimilaresExtranjeros(ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle) {
        // Zero is required here as well, and the same parse exceptions apply as for the other
        // percentage fields.
        if (Double.parseDouble(valoresPorDetalle.get("porcentajeParticipacion")) != 0) {
            resumenErr.getListaErrores().add(new ErrorValidacion(
                    "Señor contribuyente, el campo [porcentajeParticipacion] es incorrecto para el Tipo de Sociedad ingresado.",
                    ErrorValidacion.Severidad.ERROR
            ));
        }
    }

    private void validarPaisResidenciaFiscalFideicomisosSimilaresExtranjeros(ErrorDetalleAnexoValidacion resumenErr, Map<String, String> valoresPorDetalle) {
        // A missing paisResidenciaFiscal skips this check entirely, so this is the one rule in the
        // sequence that tolerates an absent key.
        String paisResidenciaFiscal = valoresPorDetalle.get("paisResidenciaFiscal");
        if (null != paisResidenciaFiscal) {
            // Reports only when both conditions hold. If tipoIdentificacion is not "E", this stays
            // silent because that field was already reported earlier. With "E" and "593" one error
            // is added; with "E" and any other code, nothing is added.
            if ("E".equals(valoresPorDetalle.get("tipoIdentificacion"))
                    && CODIGO_PAIS_ECUADOR.equals(paisResidenciaFiscal)) {
                resumenErr.getListaErrores().add(new ErrorValidacion(
                        "Señor contribuyente, el país ECUADOR no está permitido para el tipo de identificación: [E] Identificación del exterior",
                        ErrorValidacion.Severidad.ERROR
                ));
            }
        }
    }

    // Devuelve true cuando la identificación NO supera la validación global
    private boolean esIdentificacionInvalida(Map<String, String> valores) {
        // Only the first character of tipoIdentificacion is passed, so "E" and "EXT" both give
        // 'E'. A null value throws NullPointerException, and an empty one throws
        // StringIndexOutOfBoundsException.
        return !ValidacionesGlobales.validaIdentificacion(valores.get("tipoIdentificacion").charAt(0),
                valores.get("numeroIdentificacion"));
    }
}
