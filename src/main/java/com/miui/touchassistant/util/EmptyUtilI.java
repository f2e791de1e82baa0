/*
 * Declares an empty abstract class with no fields, constructors or methods.
 */
package com.miui.touchassistant.util;

public abstract class EmptyUtilI {
}
