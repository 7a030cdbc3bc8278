/*
 * Stand-in for NeoForge's @PrefixGameTestTemplate annotation: whether template names get the class
 * name as prefix.
 */
package net.neoforged.neoforge.gametest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Template naming of a class's game tests. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PrefixGameTestTemplate {
    boolean value() default true;
}
