/*
 * Checks that ContextoErrores stores each heading followed by its messages in call order. It also
 * checks that going past the maximum given to the constructor throws ExcepcionErroresExcedidos.
 */
package ec.gob.sri.anexo.validacion.modelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import ec.gob.sri.anexo.exceptions.ExcepcionErroresExcedidos;

import java.util.Arrays;

import org.junit.Test;

public class ContextoErroresTest {

    @Test
    public void guardaEncabezadosYErroresEnOrdenYLanzaAlPasarElMaximo() throws ExcepcionErroresExcedidos {
        ContextoErrores contexto = new ContextoErrores(2);
        // Two messages with a maximum of 2 must not throw.
        contexto.addErrorDetalleAnexoValidacion(detalle("uno", "dos"), "DETALLE 1:");
        try {
            contexto.addErrorDetalleAnexoValidacion(detalle("tres"), "DETALLE 2:");
            fail("Debió superar el máximo de errores");
        } catch (ExcepcionErroresExcedidos ex) {
            // The entries of the call that threw are still in the list, so nothing it added is
            // lost.
            assertEquals(Arrays.asList("DETALLE 1:", "uno", "dos", "DETALLE 2:", "tres"), contexto.getErrores());
        }
    }

    /**
     * Adds each message with ERROR severity to the list returned by getListaErrores.
     */
    private static ErrorDetalleAnexoValidacion detalle(String... mensajes) {
        ErrorDetalleAnexoValidacion detalle = new ErrorDetalleAnexoValidacion();
        for (String mensaje : mensajes) {
            detalle.getListaErrores().add(new ErrorValidacion(mensaje, ErrorValidacion.Severidad.ERROR));
        }
        return detalle;
    }
}
