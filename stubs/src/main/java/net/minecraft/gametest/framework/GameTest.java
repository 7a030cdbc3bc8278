/*
 * Stand-in for Minecraft's @GameTest annotation: marks an in-world test method. No game engine here
 * runs them.
 */
package net.minecraft.gametest.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** An in-world test. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GameTest {
    String template();

    String batch();

    int timeoutTicks() default 100;
}
