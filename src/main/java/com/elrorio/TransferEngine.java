package com.elrorio;

import com.elrorio.util.event.Event;

import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.event.EventListenerList;

public class TransferEngine {

   // -------------------------------------------------------------------------
   // Constants. 
   // -------------------------------------------------------------------------
   
   public static final int LEVEL_HIGH = 2;
   public static final int LEVEL_MEDIUM = 1;
   public static final int LEVEL_LOW = 0;
   
   public static final int OPTION_NONE = 0;

   public static final int OPTION_ONE = 1;

   public static final int OPTION_TWO = 2;

   // -------------------------------------------------------------------------
   // Settings. 
   // -------------------------------------------------------------------------
   
   private String host = null;
   
   private String remoteDirectory = null;
   
   private String localDirectory = null;

   boolean debug = false;
   
   PrintStream logStream = System.out;
   
   private boolean verbose = true;
   
   private boolean recursive = false;
   
   private int maxRetries = 3;
   
   private int transferMode = OPTION_TWO;
   
   private int threadCount = 1;

   private int connectionMode = 0;
   
   // -------------------------------------------------------------------------
   // Working vars. 
   // -------------------------------------------------------------------------
   
   private EventListenerList listeners = new EventListenerList();
   
   private boolean enabled = true;

   private FileSyncThread worker = null;   
   
   private TransferMonitor monitor = null;
   
   // -------------------------------------------------------------------------
   // Implementation. 
   // -------------------------------------------------------------------------
   
   private void runTransfer(ConnectionProfile profile, File localDir, 
      int transferMode) throws GeneralException {
      
      monitor = new TransferMonitor();
      worker = new FileSyncThread(monitor, this, profile, localDir, transferMode);
      monitor.setWorker(worker);
      worker.start();
      monitor.awaitCompletion();
   }   
   
   /**
    * Runs a transfer of mode 0 for the given local directory and connection
    * profile, and waits for it to complete.
    * 
    * @param localPath the local directory.
    * @param profile the connection profile.
    */
   public void download(File localPath, ConnectionProfile profile) throws GeneralException {

      runTransfer(profile, localPath, 0);
   }
   
   /**
    * Runs a transfer of mode 1 for the given connection profile and local
    * directory, and waits for it to complete.
    * 
    * @param profile the connection profile.
    * @param localPath the local directory.
    */
   public void upload(ConnectionProfile profile, File localPath) throws GeneralException {
      
      runTransfer(profile, localPath, 1);
   }
   
   /**
    * Fires a status message.
    */
   public synchronized void fireMessage(MessageEvent2 me) {
   
      int flag = guard;
      Object listenerList[] = null;
      log(strings[3]);
      listenerList = listeners.getListeners(TransferListener.class);
      for (int i = 0; i < listenerList.length; i++) {

         ((TransferListener) listenerList[i]).onStatus(me);      
         
         if (flag != 0) break;
      }
      
   }

   /**
    * Fires a notification indicating a file transfer.
    */
   public synchronized void fireTransferResult(ChannelInfo i) {
   
      int flag = guard;
      Object listenerList[] = null;
      
      int type = i.getType();
      if (type == 1) {
         log(strings[2] + i.getName() + strings[1] +
             i.getPath());
      }
      if (type != 1 || flag != 0) {
         log(strings[0] + i.getName() + strings[1] +
             i.getPath());
      }
      
      listenerList = listeners.getListeners(TransferListener.class);
      for (int j = 0; j < listenerList.length; j++) {
      
         ((TransferListener) listenerList[j]).transfer(i);
         
         if (flag != 0) break;
      }
      
   }
   
   /**
    * Logs a file transfer error.
    */
   public synchronized void fireError(TransferInfo info) {
      
      if (info.getMode() == 0) {
         log(strings[15] + info.getSize() + strings[14] + 
             info.getModified() + strings[17] + info.getPath() + strings[12] + info.getName());
         if (guard == 0) {
            return;
         }
      }
      log(strings[16] + info.getSize() + strings[14] +
          info.getModified() + strings[17] + info.getName() + strings[13] + info.getPath());
   }
   
   /**
    * Fires a file deleted status notification.
    */
   public synchronized void fireStatus(FileDeletedEvent fde) {
   
      int flag = guard;
      Object listenerList[] = null;
      
      log(strings[6] + fde.getFileName());
      listenerList = listeners.getListeners(TransferListener.class);
      for (int i = 0; i < listenerList.length; i++) {
      
         ((TransferListener) listenerList[i]).onProgress(fde);
         
         if (flag != 0) break;
      }
      
   }
   
   /**
    * Fires a session/elapsed time update notification.
    */
   public synchronized void fireElapsedTime(SessionInfo ti) {
   
      int flag = guard;
      Object listenerList[] = null;
      
      long divider = 1000;
      long seconds = 0;
      long minutes = 0;
      long hours = 0;
      
      hours = ti.getSize() / (divider * 60 * 60);
      minutes = (ti.getSize()) / (divider * 60) - (hours * 60);
      seconds = (ti.getSize()) / divider - (minutes * 60) - (hours * 60 * 60);
      
      log(strings[8]
            + hours
            + strings[11]
            + minutes
            + strings[9]
            + seconds
            + strings[10]);
   
      listenerList = listeners.getListeners(TransferListener.class);
      for (int i = 0; i < listenerList.length; i++) {
      
         ((TransferListener) listenerList[i]).onSession(ti);
         
         if (flag != 0) {
            Event.counter++;
            break;
         }
      }
      
   }

   /**
    * Fires a response code notification.
    */
   public void fireProgress(ResponseCode rc) {
   
      int flag = guard;
      Object listenerList[] = null;
      
      listenerList = listeners.getListeners(TransferListener.class);
      for (int i = 0; i < listenerList.length; i++) {
         
         ((TransferListener) listenerList[i]).onCode(rc);
         
         if (flag != 0) break;
      }
   
   }

   /**
    * Sends a text status message to the log stream, if enabled.
    * 
    * @param s string to be sent to the log stream.
    */
   public synchronized void log(String s) {
   
      if (getDebug() && logStream != null) {
         
         String DATETIME_FORMATTED = SimpleDateFormat.getDateTimeInstance().format(
               new Date(System.currentTimeMillis()));
         
         logStream.print(DATETIME_FORMATTED);
         logStream.print(" ");
         logStream.println(s);
      }
   }

   /**
    * Toggles enabled/disabled state.
    * 
    * @param b true for enabled, or false for disabled.
    */
   public void setEnabled(boolean b) {
      
      enabled = b;
   }
   
   /**
    * Determines whether the engine is enabled or not. Default is enabled 
    * (i.e. true).
    * 
    * @return true if the tranfer engine is enabled, or false otherwise.
    */
   public boolean getEnabled() {
   
      return enabled;
   }

   /**
    * Assigns a host name or IP address.
    * 
    * @param s remote host name or IP address.
    */
   public void setHost(String s) {
   
      host = s;
   }

   /**
    * Returns the current host name or IP address.
    * 
    * @return host name or IP address.
    */
   public String getHost() {
   
      return host;
   }
   
   /**
    * Sets the remote directory.
    * 
    * @param s the remote directory.
    */
   public void setRemoteDirectory(String s) {
   
      remoteDirectory = s;
   }

   /**
    * Retrieves the remote directory. 
    * 
    * @return remote directory.
    */
   public String getRemoteDirectory() {
   
      return remoteDirectory;
   }
   
   /**
    * Assigns whether to send debug info to the log stream. Default is disabled
    * (i.e. false).
    * 
    * @param b debug flag - true for enabled, and false for disabled.
    */
   public void setDebug(boolean b) {
   
      debug = b;
   }

   /**
    * Retrieves current debug setting.
    * 
    * @return current debug setting - true for enabled, or false for disabled.
    */
   public boolean getDebug() {
   
      return debug;
   }

   /**
    * Assigns a stream to use when logging transfer activity. By default,
    * <code>System.out</code> is used.
    * 
    * @param p print stream to use for logging.
    */   
   public void setLogStream(PrintStream p) {
   
      logStream = p;
   }

   /**
    * Retrieves current log stream.
    * 
    * @return the current log stream.
    */
   public PrintStream getLogStream() {
   
      return logStream;
   }
   
   /**
    * Assigns the verbose setting. Default is true (i.e. enabled).
    */
   public void setVerbose(boolean b) {
   
      verbose = b;
   }

   /**
    * Retrieves verbose setting.
    * 
    * @return verbose flag.
    */
   public boolean getVerbose() {
   
      return verbose;
   }
   
   /**
    * Assigns whether to recursively synchronize subdirectories. Default is
    * false.
    * 
    * @param b true to enable recursion, or false to disable.
    */
   public void setRecursive(boolean b) {
   
      recursive = b;
   }

   /**
    * Determines whether recursion into subdirectories is enabled. Default is
    * false.
    * 
    * @return true for recursion, or false otherwise.
    */
   public boolean getRecursive() {
   
      return recursive;
   }
   
   /**
    * Assigns the maximum number of retry attempts. Default is three.
    * 
    * @param i maximum number of retry attempts.
    */
   public void setMaxRetries(int i) {
   
      maxRetries = i;
   }

   /**
    * Retrieves maximum number of retry attempts.
    * 
    * @return maximum number of retry attempts.
    */
   public int getMaxRetries() {
   
      return maxRetries;
   }
   
   /**
    * Assigns the local directory to be used by the transfer engine.
    * 
    * @param s the local directory to be used by the transfer engine.
    */
   public void setLocalDirectory(String s) {
   
      localDirectory = s;
   }
   
   /**
    * Retrieves the local directory.
    * 
    * @return local directory.
    */
   public String getLocalDirectory() {
   
      return localDirectory;
   }
   
   /**
    * Assigns the transfer mode. By default, OPTION_TWO is used.
    * 
    * @param i one of the OPTION_XXX constants.
    */
   public void setTransferMode(int i) {
   
      if (!(i == OPTION_TWO || i == OPTION_ONE || i == OPTION_NONE)) {
         throw new WrappedException(this, strings[4] + i + strings[5]);
      }
      transferMode = i;
   }

   /**
    * Retrieves the transfer mode.
    * 
    * @return one of the OPTION_XXX constants.
    */
   public int getTransferMode() {
   
      return transferMode;
   }
   
   /**
    * Assigns the number of threads to be used. By default, one thread is used.
    * 
    * @param i	the number 1 thru 10 indicating number of threads to be used.
    */
   public void setThreadCount(int i) {
   
      if (i > 0 && i < 11) {
         threadCount = i;
         if (guard == 0) {
            return;
         }
      }
      throw new WrappedException(this, strings[7] + i + strings[5]);
   }

   /**
    * Retrieves the number of threads to be used.
    * 
    * @return thread count.
    */
   public int getThreadCount() {
   
      return threadCount;
   }   
   
   /**
    * Assigns the connection mode: 0, 1 or 2. Default is 0.
    * 
    * @param i the connection mode.
    */
   public void setConnectionMode(int i) {
   
      if (!(i == 1 || i == 0 || i == 2)) {
         throw new WrappedException(this, strings[18] + i + strings[5]);
      }
      connectionMode = i;
   }

   /**
    * Retrieves the connection mode.
    * 
    * @return the connection mode: 0, 1 or 2.
    */
   public int getConnectionMode() {
   
      return connectionMode;
   }
      
   public void cancel() {
      
      if (monitor != null) {
         monitor.interrupt();
      }
      
   }
   
   // -------------------------------------------------------------------------
   // TransferListener bean methods. 
   // -------------------------------------------------------------------------
   
   public void addListener(TransferListener tl) {
   
      listeners.add(TransferListener.class, tl);
   }

   public void removeListener(TransferListener tl) {
   
      listeners.remove(TransferListener.class, tl);
   }
   
   // -------------------------------------------------------------------------
   // Encrypted string constants. 
   // -------------------------------------------------------------------------

   private static char[] decodeChars(String s) {
      char[] chars = s.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 0x7E);
      }
      return chars;
   }
   
   private static String decodeString(char[] chars) {
      int n = chars.length;
      for (int i = 0; i < n; i++) {
         switch (i % 5) {
            case 0: chars[i] = (char)(chars[i] ^ 0x69); break;
            case 1: chars[i] = (char)(chars[i] ^ 0x22); break;
            case 2: chars[i] = (char)(chars[i] ^ 0x4C); break;
            case 3: chars[i] = (char)(chars[i] ^ 0x1C); break;
            default: chars[i] = (char)(chars[i] ^ 0x7E);
         }
      }
      return new String(chars).intern();
   }
   
   public static int guard = 0;
   private static final String[] strings = new String[] {
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
   };      

}
