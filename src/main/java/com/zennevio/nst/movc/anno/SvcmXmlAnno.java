/*
 * Annotation kept at runtime, for types and fields, that carries one required name so reflection
 * can read it for XML mapping.
 */
package com.zennevio.nst.movc.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @func 自定义一个注解，用于xml序列化和反序列化
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface SvcmXmlAnno {
    String name();
}
