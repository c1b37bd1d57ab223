/*
 * Empty package-private class, used only as a parameter type in AuthFailureException.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor;

class AuthMarker { }
