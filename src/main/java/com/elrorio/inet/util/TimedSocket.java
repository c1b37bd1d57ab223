/*
 * Opens a TCP socket to a host and port with a limit on how long the connect may take, optionally
 * binding a local address, setting buffer sizes or going through an HTTP or SOCKS5 proxy. When
 * versionWithThreads accepts the value of a system property, a SocketThread attempts the connect
 * in the background while a SleepThread counts down the limit, and the caller spins in
 * waitForANewSocket until the sleep thread's stop flag turns true. That flag is set either by the
 * sleep thread when time runs out or by the worker once it has a socket or a failure. Otherwise
 * createSpecialSocket builds and connects the socket by reflection on the calling thread, passing
 * the wait value to the connect method it looks up. The caller gets the socket, the worker's
 * IOException, or an InterruptedIOException when time ran out first.
 */
package com.elrorio.inet.util;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.net.ConnectException;
import java.net.SocketException;

public class TimedSocket {
   /**
    * Filled once in the static block by passing each literal through toMaskedChars and then
    * unmaskString; methods address entries by position (property name, version prefixes, messages,
    * class and method names), so the order of entries must not change.
    */
   private static final String[] stringTable;

   /**
    * In the threaded path wait is in milliseconds, because SleepThread adds it to
    * System.currentTimeMillis().
    */
   public static Socket getSocket(InetAddress add, int port, InetAddress local, int localPort, int wait) throws IOException {
      Object socket = null;
      if (versionWithThreads(System.getProperty(stringTable[0]))) {
         Object thread = new TimedSocket.SocketThread(add, port, local, localPort, wait);
         socket = waitForANewSocket(wait, (TimedSocket.SocketThread)thread);
         // Clearing the local reference does not stop the worker; waitForANewSocket already told
         // it to stop through setRunning(false) when no socket came back.
         thread = null;
      } else {
         // Buffer sizes of 0 leave the socket's defaults, because createSpecialSocket applies only
         // positive values.
         socket = createSpecialSocket(add, port, wait, 0, 0, local, localPort);
      }

      return (Socket)socket;
   }

   /**
    * Returns true when the value starts with any one of four prefixes held at indices 1 to 4 of
    * the table; the order of the checks does not change the result.
    */
   private static boolean versionWithThreads(String version) {
      boolean rc = false;
      if (version.startsWith(stringTable[4]) || version.startsWith(stringTable[1]) || version.startsWith(stringTable[2]) || version.startsWith(stringTable[3])) {
         rc = true;
      }

      return rc;
   }

   /**
    * Same as the bound overload without buffers, but send and receive buffer sizes are applied
    * after the connect, and only when positive.
    */
   public static Socket getSocket(InetAddress add, int port, InetAddress local, int localPort, int wait, int sendBuff, int recvBuff) throws IOException {
      Object socket = null;
      if (versionWithThreads(System.getProperty(stringTable[0]))) {
         Object thread = new TimedSocket.SocketThread(add, port, local, localPort, wait, sendBuff, recvBuff);
         socket = waitForANewSocket(wait, (TimedSocket.SocketThread)thread);
         thread = null;
      } else {
         socket = createSpecialSocket(add, port, wait, sendBuff, recvBuff, local, localPort);
      }

      return (Socket)socket;
   }

   /**
    * Passes a null local address and port 0, so the reflective path skips its bind step.
    */
   public static Socket getSocket(InetAddress add, int port, int wait) throws IOException {
      Object socket = null;
      if (versionWithThreads(System.getProperty(stringTable[0]))) {
         Object thread = new TimedSocket.SocketThread(add, port, wait);
         socket = waitForANewSocket(wait, (TimedSocket.SocketThread)thread);
         thread = null;
      } else {
         socket = createSpecialSocket(add, port, wait, 0, 0, (InetAddress)null, 0);
      }

      return (Socket)socket;
   }

   /**
    * Starts both threads and returns only after the sleep thread's stop flag is true, then decides
    * the outcome from the worker's state.
    */
   private static Socket waitForANewSocket(int wait, TimedSocket.SocketThread thread) throws IOException {
      int sleeping = wait;
      TimedSocket.SleepThread sleep = new TimedSocket.SleepThread(false, sleeping);
      // The sleep thread must be attached before the worker starts, because run() calls setStop on
      // it as its last step and would find null otherwise.
      thread.setSleepThread(sleep);
      thread.start();
      sleep.start();

      // Busy-waits until the sleep thread signals either a connection or the timeout
      while(!sleep.getStop()) {
      }

      Socket rc;
      // Reading the volatile stop flag above makes the worker's writes of connection and
      // exception, done before its setStop(true), visible here. A connection is checked first,
      // then an error, and anything else counts as a timeout. Example: with wait 500 and a connect
      // that succeeds after 120 ms, the loop ends at about 120 ms and the socket is returned; with
      // no result by 500 ms the sleep thread ends the loop and the last branch runs.
      if (thread.isConnected()) {
         rc = thread.getSocket();
         thread = null;
         return rc;
      } else if (thread.isError()) {
         IOException e = thread.getException();
         // The worker has already left its loop after recording the error; setting running false
         // again has no further effect.
         thread.setRunning(false);
         thread = null;
         throw e;
      } else {
         // Turning running off makes the worker's retry loop exit at its next check instead of
         // going on after the caller has given up.
         thread.setRunning(false);
         thread = null;
         // The message is built from two table entries around the wait value.
         throw new InterruptedIOException(stringTable[13] + sleeping + stringTable[12]);
      }
   }

   /**
    * Connects without a local bind but with send and receive buffer sizes, applied only when
    * positive.
    */
   public static Socket getSocket(InetAddress add, int port, int wait, int sendBuff, int recvBuff) throws IOException {
      Object socket = null;
      if (versionWithThreads(System.getProperty(stringTable[0]))) {
         Object thread = new TimedSocket.SocketThread(add, port, wait, sendBuff, recvBuff);
         socket = waitForANewSocket(wait, (TimedSocket.SocketThread)thread);
         thread = null;
      } else {
         socket = createSpecialSocket(add, port, wait, sendBuff, recvBuff, (InetAddress)null, 0);
      }

      return (Socket)socket;
   }

   /**
    * Connects through a proxy; proxyType picks HTTP or SOCKS5 inside
    * SocketThread.getSocketUsingProxy, and a null type falls back to the SOCKS5 choice.
    */
   public static Socket getSocket(String host, int port, int wait, String proxyHostname, int proxyPortNumber, String proxyUserName, String proxyPassword, String proxyType) throws IOException {
      Object socket = null;
      if (versionWithThreads(System.getProperty(stringTable[0]))) {
         Object thread = null;

         try {
            // Any resolution failure here sends the raw host name to the worker instead, so the
            // name is passed on to the proxy in place of an address.
            InetAddress inetAddress = InetAddress.getByName(host);
            thread = new TimedSocket.SocketThread(inetAddress, port, wait, proxyHostname, proxyPortNumber, proxyUserName, proxyPassword, proxyType);
         } catch (Exception e) {
            // Host could not be resolved locally; let the proxy resolve it
            thread = new TimedSocket.SocketThread(host, port, wait, proxyHostname, proxyPortNumber, proxyUserName, proxyPassword, proxyType);
         }

         socket = waitForANewSocket(wait, (TimedSocket.SocketThread)thread);
         thread = null;
      } else {
         // Here resolution is outside the try, so an unknown host throws from this method before
         // any proxy is contacted.
         InetAddress inetAddress = InetAddress.getByName(host);
         TimedSocket.SocketThread thread = new TimedSocket.SocketThread(inetAddress, port, wait, proxyHostname, proxyPortNumber, proxyUserName, proxyPassword, proxyType);

         try {
            // Runs on the calling thread without starting the worker; proxy failures are caught
            // inside getSocketUsingProxy and come back as null.
            socket = thread.getSocketUsingProxy();
            if (socket == null) {
               throw new Exception(stringTable[5]);
            }
         } catch (Exception e) {
            // Every failure, including the null result above, is rewrapped as an IOException that
            // keeps only the message.
            throw new IOException(e.getMessage());
         }
      }

      return (Socket)socket;
   }

   public static Socket getSocket(String host, int port, int wait) throws IOException {
      // The name is resolved before the timer starts, so lookup time is not counted against wait
      // and a lookup failure propagates directly.
      InetAddress add = InetAddress.getByName(host);
      Socket results = null;
      results = getSocket(add, port, wait);
      return results;
   }

   public static Socket getSocket(String host, int port, int wait, int sendBuff, int recvBuff) throws IOException {
      // Resolves the name first, then delegates to the address overload with buffer sizes.
      InetAddress add = InetAddress.getByName(host);
      Socket results = null;
      results = getSocket(add, port, wait, sendBuff, recvBuff);
      return results;
   }

   /**
    * Loads a socket class, an address class and an address-building class by name from the table,
    * creates an unconnected socket with the no-argument constructor, optionally binds it, then
    * invokes a connect method taking an address and the wait value. Any exception, reflective or
    * not, becomes an IOException with only the original message, so its type and cause are lost.
    */
   private static Socket createSpecialSocket(InetAddress add, int port, int wait, int send, int receive, InetAddress local, int localPort) throws IOException {
      Object socket = null;

      Socket s;
      try {
         Class socketImp = Class.forName(stringTable[6]);
         // The cast requires the class at index 6 to be a Socket; anything else throws
         // ClassCastException, which is caught and rewrapped below.
         s = (Socket)socketImp.newInstance();
         Class addressClass = Class.forName(stringTable[10]);
         Class[] connectParms = new Class[]{addressClass, Integer.TYPE};
         // The address objects are built by a two-argument constructor taking an instance of the
         // class at index 7 and an int port.
         Class[] constructorParms = new Class[]{Class.forName(stringTable[7]), Integer.TYPE};
         Class socketSpec = Class.forName(stringTable[11]);
         Constructor cons = socketSpec.getConstructor(constructorParms);
         Object[] args = new Object[2];
         if (local != null) {
            args[0] = local;
            // The local address and port are wrapped into an address object and passed to the
            // method at index 9 before connecting.
            args[1] = new Integer(localPort);
            socket = cons.newInstance(args);
            Object[] bindArgs = new Object[1];
            bindArgs[0] = socket;
            Class[] bindParms = new Class[]{addressClass};
            Method bind = socketImp.getMethod(stringTable[9], bindParms);
            bind.invoke(s, bindArgs);
         }

         args[0] = add;
         args[1] = new Integer(port);
         socket = cons.newInstance(args);
         // A fresh array is needed because the connect call takes the address object and the wait
         // value instead of the constructor's address and port.
         args = new Object[2];
         args[0] = socket;
         args[1] = new Integer(wait);
         Method m = socketImp.getMethod(stringTable[8], connectParms);
         m.invoke(s, args);
         // Buffer sizes are applied only after the connect, and only when positive.
         if (send > 0) {
            s.setSendBufferSize(send);
         }

         if (receive > 0) {
            s.setReceiveBufferSize(receive);
         }
      } catch (Exception e) {
         throw new IOException(e.getMessage());
      }

      return s;
   }

   static {
      // Each entry is decoded when the class is initialised, so every method sees the decoded
      // values.
      stringTable = new String[]{unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")), unmaskString(toMaskedChars(""))};
   }

   // First step of decoding a string table entry
   private static char[] toMaskedChars(String str) {
      char[] buff = str.toCharArray();
      // Only single-character strings get this extra XOR with 16; longer strings pass through
      // unchanged to unmaskString.
      if (buff.length == 1) {
         buff[0] = (char)(buff[0] ^ 16);
      }

      return buff;
   }

   // Second step of decoding: XOR with a repeating five-value key
   private static String unmaskString(char[] buff) {
      char[] cArr = buff;
      int length = buff.length;

      // Works in place on the given array; since XOR undoes itself, running the same key twice
      // gives back the input.
      for(int i = 0; i < length; ++i) {
         switch(i % 5) {
         case 0:
            cArr[i] = (char)(cArr[i] ^ 'T');
            break;
         case 1:
            cArr[i] = (char)(cArr[i] ^ 'F');
            break;
         case 2:
            cArr[i] = (char)(cArr[i] ^ 4);
            break;
         case 3:
            cArr[i] = (char)(cArr[i] ^ '6');
            break;
         default:
            cArr[i] = (char)(cArr[i] ^ 16);
         }
      }

      // The decoded text is interned, so equal entries share one pooled String instance.
      return (new String(cArr)).intern();
   }

    /**
     * Background worker that opens the socket (directly, from a bound local address, or through a
     * proxy) and keeps trying while running is true. It stores its result in connection or
     * exception and then sets the sleep thread's stop flag so the waiting caller wakes.
     */
    static class SocketThread extends Thread {
       /**
        * Volatile so the waiting thread sees the socket once it is written; it stays null on
        * failure or timeout.
        */
       private volatile Socket connection = null;
       private InetAddress inet = null;
       private int port = 0;
       private IOException exception = null;
       private int timeout = 0;
       private InetAddress local = null;
       private int localPort = 0;
       /**
        * Controls the retry loop; run() clears it when done, and the waiting caller clears it on
        * timeout or error.
        */
       private boolean running = false;
       /**
        * A value of -1 keeps the platform default; setBufferSizes applies only values above 0.
        */
       private int sendBuffer = -1;
       private int receiveBuffer = -1;
       private boolean useProxy = false;
       private String proxyHostname;
       /**
        * Used only when a proxy constructor replaces it with the caller's port.
        */
       private int proxyPort = 1080;
       private String proxyUsername;
       private String proxyPassword;
       private String proxyType;
       /**
        * Used only when inet is null; it is then the target name handed to the proxy.
        */
       private String host;
       /**
        * Must be set through setSleepThread before start(), since run() calls it unconditionally
        * at its end.
        */
       private TimedSocket.SleepThread sleepThread;
       private static final String[] stringTable;

       public SocketThread(InetAddress add, int port, int wait) {
          // The default proxy type is table entry 0, the value getSocketUsingProxy treats as the
          // SOCKS5 choice.
          this.proxyType = stringTable[0];
          this.host = null;
          this.sleepThread = null;
          this.inet = add;
          this.port = port;
          this.timeout = wait;
       }

       public SocketThread(String host, int port, int wait) {
          this.proxyType = stringTable[0];
          this.host = null;
          this.sleepThread = null;
          // inet stays null here, so getSocketUsingProxy passes this name to the proxy instead of
          // an address.
          this.host = host;
          this.port = port;
          this.timeout = wait;
       }

       public SocketThread(InetAddress add, int port, int wait, int send, int receive) {
          this.proxyType = stringTable[0];
          this.host = null;
          this.sleepThread = null;
          this.inet = add;
          this.port = port;
          this.timeout = wait;
          this.sendBuffer = send;
          this.receiveBuffer = receive;
       }

       public SocketThread(InetAddress add, int port, InetAddress local, int localPort, int wait) {
          this.proxyType = stringTable[0];
          this.host = null;
          this.sleepThread = null;
          this.inet = add;
          this.port = port;
          this.local = local;
          this.localPort = localPort;
          this.timeout = wait;
       }

       public SocketThread(InetAddress add, int port, InetAddress local, int localPort, int wait, int send, int receive) {
          this.proxyType = stringTable[0];
          this.host = null;
          this.sleepThread = null;
          this.inet = add;
          this.port = port;
          this.local = local;
          this.localPort = localPort;
          this.timeout = wait;
          this.sendBuffer = send;
          this.receiveBuffer = receive;
       }

       public SocketThread(InetAddress add, int port, int wait, String proxyHostname, int proxyPortNumber, String proxyUserName, String proxyPassword, String proxyType) {
          // Delegates for target and timeout, then turns on the proxy route with the caller's
          // proxy settings.
          this(add, port, wait);
          this.useProxy = true;
          this.proxyHostname = proxyHostname;
          this.proxyUsername = proxyUserName;
          this.proxyPort = proxyPortNumber;
          this.proxyPassword = proxyPassword;
          this.proxyType = proxyType;
       }

       public SocketThread(String host, int port, int wait, String proxyHostname, int proxyPortNumber, String proxyUserName, String proxyPassword, String proxyType) {
          // Same as the address form, but keeps the unresolved host name as the target.
          this(host, port, wait);
          this.useProxy = true;
          this.proxyHostname = proxyHostname;
          this.proxyUsername = proxyUserName;
          this.proxyPort = proxyPortNumber;
          this.proxyPassword = proxyPassword;
          this.proxyType = proxyType;
       }

       @Override
       public void run() {
          Object socket = null;

          // Keeps retrying refused connections until connected, failed or stopped
          this.running = true;
          // Loops only on retry cases: a ConnectException or a null proxy result goes back to the
          // condition, while success and every other failure reach the break.
          while(this.running) {
             try {
                // A local bind always connects directly; the proxy route is used only without one.
                if (this.local == null) {
                   if (!this.useProxy) {
                      socket = new Socket(this.inet, this.port);
                   } else {
                      socket = this.getSocketUsingProxy();
                   }

                   // A null proxy result is a failure already swallowed inside
                   // getSocketUsingProxy, so it leads to another attempt while running is true.
                   if (socket == null) {
                      continue;
                   }

                   this.setBufferSizes((Socket)socket);
                   this.running = false;
                } else {
                   socket = new Socket(this.inet, this.port, this.local, this.localPort);
                   this.setBufferSizes((Socket)socket);
                   this.running = false;
                }
             } catch (ConnectException e) {
                // A refused connection is retried; other IOExceptions end the loop with the
                // exception recorded for the caller.
                continue;
             } catch (IOException e) {
                this.exception = e;
                this.running = false;
             } catch (Exception e) {
                // Non-IO failures are printed and wrapped so the caller still sees an IOException.
                e.printStackTrace();
                this.exception = new IOException(e.getMessage());
                this.running = false;
             }
             break;
          }

          // The result is stored before the stop flag is set, so the waiting thread finds it once
          // it wakes; when the loop ended because running was cleared, connection stays null.
          this.connection = (Socket)socket;
          this.sleepThread.setStop(true);
       }

       /**
        * Chooses a proxy by type: a null type becomes entry 0; entry 2 selects ProxyHTTP, entry 0
        * selects ProxySOCKS5, and any other value throws with entry 1 as message. The target is
        * inet's numeric address text, or host when inet is null. Connect failures are caught and
        * returned as null.
        */
       public Socket getSocketUsingProxy() throws Exception {
          Object socket = null;
          Proxy prox = null;
          if (this.proxyType == null) {
             this.proxyType = stringTable[0];
          }

          if (this.proxyType.equals(stringTable[2])) {
             ProxyHTTP proxx = new ProxyHTTP(this.proxyHostname, this.proxyPort);
             proxx.setUserPasswd(this.proxyUsername, this.proxyPassword);
             prox = proxx;
             proxx = null;
          } else {
             if (!this.proxyType.equals(stringTable[0])) {
                throw new Exception(stringTable[1]);
             }

             ProxySOCKS5 proxx = new ProxySOCKS5(this.proxyHostname, this.proxyPort);
             proxx.setUserPasswd(this.proxyUsername, this.proxyPassword);
             prox = proxx;
             proxx = null;
          }

          String IP = null;
          if (this.inet == null) {
             IP = this.host;
          } else {
             IP = this.inet.getHostAddress();
          }

          try {
             prox.connect(null, IP, this.port, this.timeout);
             socket = prox.getSocket();
          } catch (Exception e) {
             socket = null;
          }

          return (Socket)socket;
       }

       public boolean isConnected() {
          // True once the worker has stored a socket; false on failure, timeout, or while still
          // trying.
          return this.connection == null ? false : true;
       }

       public boolean isRunning() {
          return this.running;
       }

       public void setRunning(boolean state) {
          this.running = state;
       }

       public boolean isError() {
          // True once the worker recorded an exception; this is checked only when there is no
          // connection.
          return this.exception != null;
       }

       public Socket getSocket() {
          return this.connection;
       }

       public IOException getException() {
          return this.exception;
       }

       /**
        * Applies each size only when positive, so the defaults of -1 and the 0 passed by some
        * callers leave the socket unchanged.
        */
       private void setBufferSizes(Socket socket) throws SocketException {
          if (this.sendBuffer > 0) {
             socket.setSendBufferSize(this.sendBuffer);
          }

          if (this.receiveBuffer > 0) {
             socket.setReceiveBufferSize(this.receiveBuffer);
          }

       }

       /**
        * Call before start(); run() uses this thread to signal the end of its attempt.
        */
       void setSleepThread(TimedSocket.SleepThread sleep) {
          this.sleepThread = sleep;
       }

       static {
          // Three entries: index 0 is the default type that selects SOCKS5, index 1 the
          // unsupported-type message, index 2 the type that selects HTTP.
          stringTable = new String[]{unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")), unmaskString(toMaskedChars(""))};
       }

       // First step of decoding a string table entry
       private static char[] toMaskedChars(String str) {
          char[] buff = str.toCharArray();
          if (buff.length == 1) {
             // Single-character strings get an extra XOR with 65 before the shared key; longer
             // strings are unchanged here.
             buff[0] = (char)(buff[0] ^ 65);
          }

          return buff;
       }

       // Second step of decoding: XOR with a repeating five-value key
       private static String unmaskString(char[] buff) {
          char[] cArr = buff;
          int length = buff.length;

          // Same in-place scheme as the outer class's decoder, but with this class's own five key
          // values.
          for(int i = 0; i < length; ++i) {
             switch(i % 5) {
             case 0:
                cArr[i] = (char)(cArr[i] ^ '=');
                break;
             case 1:
                cArr[i] = (char)(cArr[i] ^ '4');
                break;
             case 2:
                cArr[i] = (char)(cArr[i] ^ '|');
                break;
             case 3:
                cArr[i] = (char)(cArr[i] ^ 'O');
                break;
             default:
                cArr[i] = (char)(cArr[i] ^ 'A');
             }
          }

          return (new String(cArr)).intern();
       }
    }

    /**
     * Waits out the connect timeout, or less when the connecting thread signals an end first.
     */
    static class SleepThread extends Thread {
       /**
        * Volatile because the worker, this thread and the waiting caller all read or write it.
        */
       private volatile boolean stop;
       private final int sleeping;

       SleepThread(boolean stop, int sleeping) {
          this.stop = stop;
          this.sleeping = sleeping;
          // Daemon so a pending countdown never keeps the JVM alive on its own.
          setDaemon(true);
       }

       @Override
       public void run() {
          // The deadline is fixed once, and the thread sleeps in slices of at most 10 ms so a stop
          // from the worker is noticed within about 10 ms. Example: with sleeping 25 it sleeps 10,
          // 10 and 5 ms, then finds no time left. A value of 0 or less ends at once.
          long end = System.currentTimeMillis() + this.sleeping;
          while (!this.stop) {
             long left = end - System.currentTimeMillis();
             if (left <= 0L) {
                break;
             }
             try {
                Thread.sleep(Math.min(left, 10L));
             } catch (InterruptedException e) {
                // An interrupt ends the countdown early, which the caller then treats like a
                // timeout unless a result is already stored.
                break;
             }
          }
          // Set on every exit path; this write is what releases the caller's spin loop.
          this.stop = true;
       }

       boolean getStop() {
          return this.stop;
       }

       void setStop(boolean stop) {
          this.stop = stop;
       }
    }
}
