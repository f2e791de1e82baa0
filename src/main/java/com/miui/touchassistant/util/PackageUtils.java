/*
 * Declares an empty utility class with no fields or methods.
 */
package com.miui.touchassistant.util;

public class PackageUtils {
}
