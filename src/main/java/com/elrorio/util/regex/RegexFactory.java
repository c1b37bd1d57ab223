/*
 * Compiles a pattern text into a Regex, raising CreationException when it cannot.
 */
package com.elrorio.util.regex;

/**
 * Compiles regular expressions.
 */
public interface RegexFactory {

    Regex create(String pattern) throws CreationException;
}
