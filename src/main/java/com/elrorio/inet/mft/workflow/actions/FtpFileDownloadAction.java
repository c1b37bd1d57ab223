/*
 * Downloads one remote file over FTP to a local path, retrying the whole transfer a bounded number
 * of times. execute gets one connection from createFtp. Each attempt connects, sets the transfer
 * mode and local directory, calls downloadFile and then checkIntegrity, and on success sets
 * resultMessage and returns. Attempts after the first pass their index to downloadFile, which then
 * tries to continue from the partly written local file instead of starting over.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp2.Connection2;
import com.elrorio.inet.ftp2.FtpException;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class FtpFileDownloadAction extends AbstractFtpAction {
   private static final String DESCRIPTION = decodeString(toKeyChars(""));
   private static final String[] strings = {
      decodeString(toKeyChars(""))
      , decodeString(toKeyChars(""))
      , decodeString(toKeyChars(""))
   };
   /**
    * Shared by every instance and returned as the same array by getPropertyDescriptors; the last
    * entry reuses the inherited LOG_ACTION_DESCRIPTOR.
    */
   private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
         new PropertyDescriptor(decodeString(toKeyChars("")), true)
         , new PropertyDescriptor(decodeString(toKeyChars("")), true, new IntegerField(21, 1, 65535, 1))
         , new PropertyDescriptor(decodeString(toKeyChars("")), true)
         , new PropertyDescriptor(decodeString(toKeyChars("")), true, new PasswordField())
         , new PropertyDescriptor(decodeString(toKeyChars("")), true, new BooleanField(true))
         , new PropertyDescriptor(decodeString(toKeyChars("")), true)
         , new PropertyDescriptor(decodeString(toKeyChars("")), true, new FileField())
         , new PropertyDescriptor(decodeString(toKeyChars("")), false, new ChoiceField(new String[] {
               decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")) }))
         , new PropertyDescriptor(decodeString(toKeyChars("")), true, new BooleanField(false))
         , new PropertyDescriptor(decodeString(toKeyChars("")), true, ChoiceField.createRangeChoice(0, 9))
         , new PropertyDescriptor(decodeString(toKeyChars("")), true, new IntegerField(60))
         , new PropertyDescriptor(decodeString(toKeyChars("")), false, new FileField())
         , LOG_ACTION_DESCRIPTOR
   };
   private String remoteFile;
   private String localFile;
   private boolean performChecksum;
   /**
    * Extra attempts after the first: execute runs up to retryLimit + 1 attempts, so 2 means three
    * tries.
    */
   private int retryLimit;

   @Override
   public PropertyDescriptor[] getPropertyDescriptors() {
      return DESCRIPTORS;
   }

   @Override
   public String getDescription() {
      return DESCRIPTION;
   }

   public boolean getPerformChecksum() {
      return this.performChecksum;
   }

   public void setPerformChecksum(boolean performChecksum) {
      this.performChecksum = performChecksum;
   }

   public String getRemoteFile() {
      return this.remoteFile;
   }

   public void setRemoteFile(String remoteFile) {
      this.remoteFile = remoteFile;
   }

   public String getLocalFile() {
      return this.localFile;
   }

   public void setLocalFile(String localFile) {
      this.localFile = localFile;
   }

   public int getRetryLimit() {
      return this.retryLimit;
   }

   public void setRetryLimit(int retryLimit) {
      this.retryLimit = retryLimit;
   }

   @Override
   protected void execute() throws Exception {
      // One connection object serves every attempt; each attempt connects and disconnects it, and
      // the outer finally closes its socket even when the last attempt rethrows.
      Connection2 ftp = this.createFtp();
      try {
         int i = 0;

         // Attempt index runs from 0 to retryLimit inclusive; a negative limit skips the loop, so
         // execute returns without transferring anything.
         while(i <= this.retryLimit) {
            boolean breakFlag = false;

            try {
               ftp.connect();
               this.initTransferMode(ftp);
               File lFile = new File(this.localFile);
               // downloadFile passes only the local file's name, so its parent directory must be
               // set here before the transfer.
               ftp.setLocalDirectory(lFile.getParentFile());
               this.downloadFile(ftp, lFile, i);
               // If this throws, the attempt fails and is retried like a transfer error.
               this.checkIntegrity(ftp, lFile);
               this.resultMessage = strings[1] + this.remoteFile + strings[0];
               // Set last in the try, so it is true only when every step above succeeded.
               breakFlag = true;
            } catch (Exception e) {
               // On the final attempt the exception reaches the caller; earlier failures are
               // swallowed and retried.
               if (i >= this.retryLimit) {
                  throw e;
               }

               try {
                  // Waits retryInterval seconds; an interrupt only ends the wait early, and the
                  // next attempt still runs.
                  Thread.sleep(this.retryInterval * 1000);
               } catch (InterruptedException ignored) {
               }
            } finally {
               ftp.disconnect();
            }

            // Checked after the finally block, so the connection is already disconnected when
            // execute returns.
            if (breakFlag) {
               return;
            }

            ++i;
            if (branchFlag != 0) {
               break;
            }
         }

      } finally {
         IOTools.close(ftp.getSocket());
      }
   }

   private void downloadFile(Connection2 ftp, File lFile, int i) throws FtpException {
      // On a retry, 4096 bytes already on disk make resumeDownload start at offset 4096; any
      // failure there falls back to a full retrieve.
      if (i > 0) {
         try {
            ftp.resumeDownload(this.remoteFile, lFile.length());
         } catch (Exception e) {
            ftp.retrieveFile(lFile.getName(), this.remoteFile);
            if (branchFlag != 0) {
               ftp.retrieveFile(lFile.getName(), this.remoteFile);
            }
         }

      } else {
         ftp.retrieveFile(lFile.getName(), this.remoteFile);
      }

      this.fireExternalFileDownloaded(lFile.getAbsolutePath(), lFile.getName(), lFile.length());
   }

   private void checkIntegrity(Connection2 ftp, File lFile) throws FtpException {
      // Needs both the flag and server support for the command; if either is missing the step is
      // skipped without error.
      if (this.performChecksum && ftp.supportsCommand(strings[2])) {
         ftp.transferFile(lFile, this.remoteFile);
      }

   }

   // prepares an encoded string constant for decodeString
   private static char[] toKeyChars(String s) {
      char[] chars = s.toCharArray();
      // Only single-character input gets an extra XOR with 89; empty and longer arrays pass
      // through unchanged.
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 89);
      }

      return chars;
   }

   // XORs each character with a rotating five-value key
   private static String decodeString(char[] chars) {
      for(int i = 0; chars.length > i; ++i) {
         int key;
         // The key cycles with the index modulo 5, e.g. index 7 gives 7 % 5 = 2 and key 8.
         switch(i % 5) {
         case 0:
            key = 119;
            break;
         case 1:
            key = 25;
            break;
         case 2:
            key = 8;
            break;
         case 3:
            key = 6;
            break;
         default:
            key = 89;
         }

         chars[i] = (char)(chars[i] ^ key);
      }

      return (new String(chars)).intern();
   }
}
