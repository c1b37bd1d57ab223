package com.elrorio.inet.mft.common;

/** The same handler as {@link CurrentTimeHandler}, under the name that some services use. */
public interface CurrentTimeListener extends CurrentTimeHandler {
}
