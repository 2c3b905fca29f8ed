/*
 * Exercises the identification check for runs and sequences. Four equal consecutive characters
 * fail while three pass, four ascending digits fail and descending digits pass. A letter-only
 * sequence passes, and existenDigitos is false for it.
 */
package ec.gob.sri.anexo.aps.validacion;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilitarioCaracteresRepetidosYSecuenciasTest {

    @Test
    public void identificacionSinRepeticionesNiSecuenciasEsValida() {
        assertTrue(new UtilitarioCaracteresRepetidosYSecuencias("AB12CD35").validar());
        assertTrue(new UtilitarioCaracteresRepetidosYSecuencias("XYZAAAB").validar());
    }

    @Test
    public void caracterRepetidoCuatroVecesEsInvalido() {
        assertFalse(new UtilitarioCaracteresRepetidosYSecuencias("XYZAAAA").validar());
        assertFalse(new UtilitarioCaracteresRepetidosYSecuencias("A1777719").validar());
    }

    @Test
    public void cuatroDigitosAscendentesSonInvalidosSoloSiHayDigitos() {
        assertFalse(new UtilitarioCaracteresRepetidosYSecuencias("ES56789X").validar());
        // 5679 breaks between 7 and 9, and 4321 descends, so this string has no ascending run of
        // four.
        assertTrue(new UtilitarioCaracteresRepetidosYSecuencias("ES5679X4321").validar());
        assertTrue(new UtilitarioCaracteresRepetidosYSecuencias("ABCDEFG").validar());
        assertFalse(new UtilitarioCaracteresRepetidosYSecuencias("ABCDEFG").existenDigitos());
    }
}
