package com.elrorio.util;

/**
 * The components' check under another name: see {@link LicenseCheck}.
 */
public class Validator extends LicenseCheck {
}
