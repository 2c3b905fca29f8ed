/*
 * Exercises the static identification checks: the accepted type letters, cédulas, three RUC groups
 * and free-form passport or foreign identifiers. Each case pairs a valid value with variants that
 * change one part of it.
 */
package ec.gob.sri.anexo.validacion.reglas;

import static ec.gob.sri.anexo.validacion.reglas.ValidacionesGlobales.validaIdentificacion;
import static ec.gob.sri.anexo.validacion.reglas.ValidacionesGlobales.validaTipoIdentificacion;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidacionesGlobalesTest {

    @Test
    public void tiposDeIdentificacion() {
        assertTrue(validaTipoIdentificacion('R') && validaTipoIdentificacion('C') && validaTipoIdentificacion('P')
                && validaTipoIdentificacion('E'));
        assertFalse(validaTipoIdentificacion('X'));
        // An unknown type fails even with a number that passes as a cédula.
        assertFalse(validaIdentificacion('X', "1710034065"));
    }

    @Test
    public void cedulaConProvinciaTercerDigitoYVerificadorModulo10() {
        assertTrue(validaIdentificacion('C', "1710034065"));
        assertTrue(validaIdentificacion('C', "0926687856"));
        // Each rejected cédula changes one thing from 1710034065: the last digit, the first two
        // digits (25), the third digit (6), or the length (nine digits).
        assertFalse(validaIdentificacion('C', "1710034066"));
        assertFalse(validaIdentificacion('C', "2510034065"));
        assertFalse(validaIdentificacion('C', "1760034065"));
        assertFalse(validaIdentificacion('C', "171003406"));
    }

    @Test
    public void rucDePersonaNaturalSociedadPublicaYPrivada() {
        // Each RUC group gives a valid number, one with a digit in the first ten changed, and one
        // ending 000 instead of 001.
        assertTrue(validaIdentificacion('R', "1710034065001"));
        assertFalse(validaIdentificacion('R', "1710034065000"));
        assertFalse(validaIdentificacion('R', "1710034066001"));

        // Third digit 6 is accepted here, although the cédula with third digit 6 was rejected
        // above.
        assertTrue(validaIdentificacion('R', "1760001550001"));
        assertFalse(validaIdentificacion('R', "1760001560001"));
        assertFalse(validaIdentificacion('R', "1760001550000"));

        assertTrue(validaIdentificacion('R', "1790011674001"));
        assertFalse(validaIdentificacion('R', "1790011675001"));
        assertFalse(validaIdentificacion('R', "1790011674000"));
        // Third digit 8 is rejected for the last group.
        assertFalse(validaIdentificacion('R', "1780011674001"));
    }

    @Test
    public void pasaporteEIdentificacionDelExteriorAlfanumericos() {
        // Letters and digits pass, while a lone blank or a hyphen fails.
        assertTrue(validaIdentificacion('P', "AB123456"));
        assertTrue(validaIdentificacion('E', "X9Y8Z7"));
        assertFalse(validaIdentificacion('P', " "));
        assertFalse(validaIdentificacion('E', "AB-12"));
    }
}
