package com.elrorio.inet;

import java.io.IOException;

/**
 * Raised when a transform filter cannot process its data.
 */
public class TransformException extends IOException {
}
