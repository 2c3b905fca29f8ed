/*
 * Reemplazo (stub) de la anotación org.jboss.ejb3.annotation.LocalBinding de JBoss AS 5
 * (jboss-ejb3-ext-api 1.0.0, que Maven Central no puede resolver). Solo declara el nombre JNDI
 * local del bean; fuera del servidor nadie lo lee.
 */
package org.jboss.ejb3.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LocalBinding {

    String jndiBinding();
}
