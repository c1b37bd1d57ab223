/*
 * Downloads every remote file in remoteDirectory that the listing for regularExpression returns
 * into localDirectory, retrying the batch a bounded number of times. execute lists the files once
 * through initFileList, then takes entries from the end of the list, downloading and checking each
 * before removing it. The list lives outside the retry loop, so a later attempt carries on with
 * only the entries not yet finished. Each attempt reconnects and resets the local and remote
 * directories and the transfer mode before touching the list.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp2.Connection2;
import com.elrorio.inet.ftp2.FtpException;
import com.elrorio.inet.ftp2.FtpListingEntry;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FtpRegexFileDownloadAction extends AbstractFtpAction {
   private static final String DESCRIPTION = decodeString(toKeyChars(""));
   private static final String[] strings = {
      decodeString(toKeyChars(""))
      , decodeString(toKeyChars(""))
      , decodeString(toKeyChars(""))
   };
   /**
    * Shared by every instance and handed out as the same array by getPropertyDescriptors; the last
    * element is the inherited LOG_ACTION_DESCRIPTOR.
    */
   private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
         new PropertyDescriptor(decodeString(toKeyChars("")), true)
         , new PropertyDescriptor(decodeString(toKeyChars("")), true, new IntegerField(21, 1, 65535, 1))
         , new PropertyDescriptor(decodeString(toKeyChars("")), true)
         , new PropertyDescriptor(decodeString(toKeyChars("")), true, new PasswordField())
         , new PropertyDescriptor(decodeString(toKeyChars("")), true, new BooleanField(true))
         , new PropertyDescriptor(decodeString(toKeyChars("")), true)
         , new PropertyDescriptor(decodeString(toKeyChars("")), true)
         , new PropertyDescriptor(decodeString(toKeyChars("")), true, new DirectoryField())
         , new PropertyDescriptor(decodeString(toKeyChars("")), false, new ChoiceField(new String[] {
               decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars(""))
         }))
         , new PropertyDescriptor(decodeString(toKeyChars("")), true, new BooleanField(false))
         , new PropertyDescriptor(decodeString(toKeyChars("")), true, ChoiceField.createRangeChoice(0, 9))
         , new PropertyDescriptor(decodeString(toKeyChars("")), true, new IntegerField(60))
         , new PropertyDescriptor(decodeString(toKeyChars("")), false, new FileField())
         , LOG_ACTION_DESCRIPTOR
   };
   private String regularExpression;
   private boolean performChecksum;
   /**
    * Extra attempts after the first, so the batch is tried up to retryLimit + 1 times.
    */
   private int retryLimit;
   private String localDirectory;
   private String remoteDirectory;

   @Override
   public PropertyDescriptor[] getPropertyDescriptors() {
      return DESCRIPTORS;
   }

   @Override
   public String getDescription() {
      return DESCRIPTION;
   }

   public String getLocalDirectory() {
      return this.localDirectory;
   }

   public void setLocalDirectory(String localDirectory) {
      this.localDirectory = localDirectory;
   }

   public void setPerformChecksum(boolean performChecksum) {
      this.performChecksum = performChecksum;
   }

   public boolean getPerformChecksum() {
      return this.performChecksum;
   }

   public void setRegularExpression(String regularExpression) {
      this.regularExpression = regularExpression;
   }

   public String getRegularExpression() {
      return this.regularExpression;
   }

   public void setRemoteDirectory(String remoteDirectory) {
      this.remoteDirectory = remoteDirectory;
   }

   public String getRemoteDirectory() {
      return this.remoteDirectory;
   }

   public void setRetryLimit(int retryLimit) {
      this.retryLimit = retryLimit;
   }

   public int getRetryLimit() {
      return this.retryLimit;
   }

   @Override
   protected void execute() throws Exception {
      // Copied once before the loops, so both loops test the value read here.
      int guard = branchFlag;
      Connection2 ftp = this.createFtp();
      // Stays null until the first successful listing; initFileList reuses a non-null list, so
      // retries never list the server again.
      List entries = null;

      try {
         int i = 0;

         // Attempt index runs from 0 to retryLimit inclusive; a negative limit skips the loop and
         // nothing is transferred.
         while(i <= this.retryLimit) {
            boolean breakFlag = false;

            try {
               ftp.connect();
               ftp.setLocalDirectory(new File(this.localDirectory));
               ftp.changeRemoteDirectory(this.remoteDirectory);
               this.initTransferMode(ftp);
               // Fails the attempt if listing throws; entries stays null, so the next attempt
               // lists again.
               entries = this.initFileList(ftp, entries);

               // An empty list, whether no matches or everything filtered out, skips the loop and
               // still records success.
               while(!entries.isEmpty()) {
                  // Working from the end makes each removal cheap and keeps the unfinished entry
                  // at the end for a retry.
                  FtpListingEntry lFile = (FtpListingEntry)entries.get(entries.size() - 1);
                  File jFile = new File(this.localDirectory + "" + lFile.getName());
                  // On a retry every remaining entry goes through the resume path, not only the
                  // interrupted one; an entry with no local file resumes from length 0, since
                  // File.length returns 0 for a missing file.
                  this.downloadFile(ftp, lFile, jFile, i);
                  this.checkIntegrity(ftp, lFile, jFile);
                  // drop the entry only once it is done, so a retry resumes it
                  entries.remove(entries.size() - 1);
                  if (guard != 0) {
                     break;
                  }
               }

               this.resultMessage = strings[0] + this.regularExpression + strings[1];
               breakFlag = true;
            } catch (Exception e) {
               // The last attempt rethrows; earlier failures wait and loop with the remaining
               // entries kept.
               if (i >= this.retryLimit) {
                  throw e;
               }

               try {
                  // Waits retryInterval seconds; an interrupt ends the wait early and the next
                  // attempt still runs.
                  Thread.sleep(this.retryInterval * 1000);
               } catch (InterruptedException ignored) {
               }
            } finally {
               // Runs on success and failure, so each attempt starts from a fresh connect.
               ftp.disconnect();
            }

            if (breakFlag) {
               return;
            }

            ++i;
            if (guard != 0) {
               break;
            }
         }

      } finally {
         IOTools.close(ftp.getSocket());
      }
   }

   /**
    * Lists and filters only when entries is null; a non-null list, even an empty one, is returned
    * as it is.
    */
   private List initFileList(Connection2 ftp, List entries) throws FtpException {
      if (entries == null) {
         entries = Collections.list(ftp.listFiles(this.regularExpression));
         Iterator it = entries.iterator();
         while(it.hasNext()) {
            FtpListingEntry entry = (FtpListingEntry)it.next();
            // Drops unsafe names through the iterator, which removes them without breaking the
            // iteration.
            if (!isPlainFileName(entry.getName())) {
               it.remove();
            }
         }
      }

      return entries;
   }

   /**
    * Accepts only a bare name: "report.csv" passes, while null, "", ".", "..", "a/b.txt",
    * "a\\b.txt" or any name holding the platform separator fail.
    */
   private static boolean isPlainFileName(String name) {
      return name != null && name.length() > 0 && !name.equals(".") && !name.equals("..")
            && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf(File.separatorChar) < 0;
   }

   private void downloadFile(Connection2 ftp, FtpListingEntry lFile, File jFile, int i) throws FtpException {
      // If resuming throws, the whole file is fetched again under its listed name.
      if (i > 0) {
         try {
            ftp.resumeDownload(lFile.getName(), jFile.length());
         } catch (Exception e) {
            ftp.retrieveFile(lFile.getName(), lFile.getName());
            if (branchFlag != 0) {
               ftp.retrieveFile(lFile.getName(), lFile.getName());
            }
         }

      } else {
         ftp.retrieveFile(lFile.getName(), lFile.getName());
      }

      // Fired only after a transfer call returns normally, with the local file's current length.
      this.fireExternalFileDownloaded(jFile.getAbsolutePath(), jFile.getName(), jFile.length());
   }

   private void checkIntegrity(Connection2 ftp, FtpListingEntry lFile, File jFile) throws FtpException {
      // Skipped without error unless the flag is set and the server supports the command.
      if (this.performChecksum && ftp.supportsCommand(strings[2])) {
         ftp.transferFile(jFile, lFile.getName());
      }

   }

   // prepares an encoded string constant for decodeString
   private static char[] toKeyChars(String s) {
      char[] chars = s.toCharArray();
      // Only single-character input is XORed with 125; other lengths pass through unchanged.
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 125);
      }

      return chars;
   }

   // XORs each character with a rotating five-value key
   private static String decodeString(char[] chars) {
      for(int i = 0; chars.length > i; ++i) {
         int key;
         // The key follows the index modulo 5, e.g. index 8 gives 8 % 5 = 3 and key 93.
         switch(i % 5) {
         case 0:
            key = 119;
            break;
         case 1:
            key = 23;
            break;
         case 2:
            key = 58;
            break;
         case 3:
            key = 93;
            break;
         default:
            key = 125;
         }

         chars[i] = (char)(chars[i] ^ key);
      }

      return (new String(chars)).intern();
   }
}
