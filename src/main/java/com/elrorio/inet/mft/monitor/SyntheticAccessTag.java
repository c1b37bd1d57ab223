/*
 * Empty marker passed as an ignored extra argument to the package-visible constructors of
 * OldFileFilter and UnlimitedDirectoryQuota.
 */
package com.elrorio.inet.mft.monitor;

class SyntheticAccessTag {

}
