package com.draneno.classfile;

/**
 * Implemented by CameraActivity. It declares nothing: the scanner uses its Intent keys
 * ("SCAN_MODES", "ERROR_INFO", "code") as literals.
 */
public interface ZBarConstants {
}
