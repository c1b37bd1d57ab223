package com.elrorio.inet.mft.management.install;

/**
 * The installer's sleep action; its callers here read and bump only its counter.
 */
public final class SleepAction {

   /**
    * Static and unsynchronized: one count shared by every caller in the process.
    */
   public static int counter;
}
