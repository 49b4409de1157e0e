/*
 * Declares an abstract class with no fields or methods.
 */
package nl.bratabex.ladidaar.utils;

public abstract class Parser {
}
