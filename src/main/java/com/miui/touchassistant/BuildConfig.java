package com.miui.touchassistant;

public final class BuildConfig {
}
