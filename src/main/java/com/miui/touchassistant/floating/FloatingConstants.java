/*
 * Empty interface that declares no constants or methods.
 */
package com.miui.touchassistant.floating;

public interface FloatingConstants {
}
