/*
 * Uploads one local file over FTP into a remote directory, retrying the whole transfer a bounded
 * number of times. execute gets one connection from createFtp. Each attempt connects, changes to
 * remoteDirectory, sets the transfer mode, calls uploadFile and then checkIntegrity, and on
 * success sets resultMessage and returns. Attempts after the first pass their index to uploadFile,
 * which then tries a transfer to the resolved remote name before falling back to a plain store.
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

public class FtpFileUploadAction extends AbstractFtpAction {
   private static final String DESCRIPTION = decodeString(toKeyChars(""));
   private static final String[] strings = {
      decodeString(toKeyChars(""))
      , decodeString(toKeyChars(""))
      , decodeString(toKeyChars(""))
   };
   /**
    * Shared by every instance and returned as the same array by getPropertyDescriptors; the final
    * element reuses the inherited LOG_ACTION_DESCRIPTOR.
    */
   private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
         new PropertyDescriptor(decodeString(toKeyChars("")), true)
         , new PropertyDescriptor(decodeString(toKeyChars("")), true, new IntegerField(21, 1, 65535, 1))
         , new PropertyDescriptor(decodeString(toKeyChars("")), true)
         , new PropertyDescriptor(decodeString(toKeyChars("")), true, new PasswordField())
         , new PropertyDescriptor(decodeString(toKeyChars("")), true, new BooleanField(true))
         , new PropertyDescriptor(decodeString(toKeyChars("")), true, new FileField())
         , new PropertyDescriptor(decodeString(toKeyChars("")), true)
         , new PropertyDescriptor(decodeString(toKeyChars("")), false, new ChoiceField(new String[] {
               decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")) }))
         , new PropertyDescriptor(decodeString(toKeyChars("")), true, new BooleanField(false))
         , new PropertyDescriptor(decodeString(toKeyChars("")), true, ChoiceField.createRangeChoice(0, 9))
         , new PropertyDescriptor(decodeString(toKeyChars("")), true, new IntegerField(60))
         , new PropertyDescriptor(decodeString(toKeyChars("")), false, new FileField())
         , LOG_ACTION_DESCRIPTOR
   };
   private String localFile;
   private String remoteDirectory;
   private boolean performChecksum;
   /**
    * Extra attempts after the first, so 0 means a single try with no wait and 1 means at most two.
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

   public String getLocalFile() {
      return this.localFile;
   }

   public void setLocalFile(String localFile) {
      this.localFile = localFile;
   }

   public String getRemoteDirectory() {
      return this.remoteDirectory;
   }

   public void setRemoteDirectory(String remoteDirectory) {
      this.remoteDirectory = remoteDirectory;
   }

   public boolean getPerformChecksum() {
      return this.performChecksum;
   }

   public void setPerformChecksum(boolean performChecksum) {
      this.performChecksum = performChecksum;
   }

   public int getRetryLimit() {
      return this.retryLimit;
   }

   public void setRetryLimit(int retryLimit) {
      this.retryLimit = retryLimit;
   }

   @Override
   protected void execute() throws Exception {
      // The same connection is connected and disconnected once per attempt; the outer finally
      // closes its socket after the loop, whether it returns or throws.
      Connection2 ftp = this.createFtp();
      try {
         int i = 0;

         while(i <= this.retryLimit) {
            boolean breakFlag = false;

            try {
               ftp.connect();
               // The directory is changed on every attempt because each attempt starts from a
               // fresh connect.
               ftp.changeRemoteDirectory(this.remoteDirectory);
               this.initTransferMode(ftp);
               File lFile = new File(this.localFile);
               this.uploadFile(ftp, lFile, i);
               // Any exception here fails the attempt just as an upload error would.
               this.checkIntegrity(ftp, lFile);
               this.resultMessage = strings[2] + this.localFile + strings[1];
               // Reached only after every step above returned normally.
               breakFlag = true;
            } catch (Exception e) {
               // The last attempt rethrows its exception; earlier ones fall through to the wait
               // and loop again.
               if (i >= this.retryLimit) {
                  throw e;
               }

               try {
                  // Pause of retryInterval seconds between attempts; an interrupt is ignored and
                  // the loop continues.
                  Thread.sleep(this.retryInterval * 1000);
               } catch (InterruptedException ignored) {
               }
            } finally {
               ftp.disconnect();
            }

            // Tested after finally, so disconnect has already run before execute returns.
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

   private void uploadFile(Connection2 ftp, File lFile, int i) throws FtpException {
      // Retries first call transferFile with the name resolveRemoteName gives for the local file;
      // if that throws, storeFile sends the file from the start.
      if (i > 0) {
         try {
            ftp.transferFile(lFile, ftp.resolveRemoteName(lFile.getName()));
         } catch (Exception e) {
            ftp.storeFile(lFile);
            if (branchFlag != 0) {
               ftp.storeFile(lFile);
            }
         }

      } else {
         ftp.storeFile(lFile);
      }

      // Fired only when a transfer call returned normally, with the local file's current size.
      this.fireExternalFileUploaded(lFile.getAbsolutePath(), lFile.getName(), lFile.length());
   }

   private void checkIntegrity(Connection2 ftp, File lFile) throws FtpException {
      // Skipped without error unless the flag is set and the server reports support for the
      // command.
      if (this.performChecksum && ftp.supportsCommand(strings[0])) {
         ftp.transferFile(lFile, lFile.getName());
      }

   }

   // prepares an encoded string constant for decodeString
   private static char[] toKeyChars(String s) {
      char[] chars = s.toCharArray();
      // Only single-character input is XORed with 66 here; other lengths are returned unchanged.
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 66);
      }

      return chars;
   }

   // XORs each character with a rotating five-value key
   private static String decodeString(char[] chars) {
      for(int i = 0; chars.length > i; ++i) {
         int key;
         // The key depends on the index modulo 5, e.g. index 6 gives 6 % 5 = 1 and key 26.
         switch(i % 5) {
         case 0:
            key = 4;
            break;
         case 1:
            key = 26;
            break;
         case 2:
            key = 75;
            break;
         case 3:
            key = 18;
            break;
         default:
            key = 66;
         }

         chars[i] = (char)(chars[i] ^ key);
      }

      // Interning makes equal decoded values share one String instance.
      return (new String(chars)).intern();
   }
}
