/*
 * A static, process-wide slot for a ConsentInitializer. It stays null until something assigns it.
 */
package com.project.mirrorcore;

/**
 * Keeps the consent callback of the last non-European init.
 */
public class RegionCallbackHolder {
    public static ConsentInitializer nonEuropeanCallback;
}
