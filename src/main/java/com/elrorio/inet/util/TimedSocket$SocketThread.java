package com.elrorio.inet.util;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

class TimedSocket$SocketThread extends Thread {
   private volatile Socket connection = null;
   private InetAddress inet = null;
   private int port = 0;
   private IOException exception = null;
   private int timeout = 0;
   private InetAddress local = null;
   private int localPort = 0;
   private boolean running = false;
   private int sendBuffer = -1;
   private int receiveBuffer = -1;
   private boolean useProxy = false;
   private String proxyHostname;
   private int proxyPort = 1080;
   private String proxyUsername;
   private String proxyPassword;
   private String proxyType;
   private String host;
   private TimedSocket$SleepThread sleepThread;
   private static final String[] stringTable;

   public TimedSocket$SocketThread(InetAddress add, int port, int wait) {
      this.proxyType = stringTable[0];
      this.host = null;
      this.sleepThread = null;
      this.inet = add;
      this.port = port;
      this.timeout = wait;
   }

   public TimedSocket$SocketThread(String host, int port, int wait) {
      this.proxyType = stringTable[0];
      this.host = null;
      this.sleepThread = null;
      this.host = host;
      this.port = port;
      this.timeout = wait;
   }

   public TimedSocket$SocketThread(InetAddress add, int port, int wait, int send, int receive) {
      this.proxyType = stringTable[0];
      this.host = null;
      this.sleepThread = null;
      this.inet = add;
      this.port = port;
      this.timeout = wait;
      this.sendBuffer = send;
      this.receiveBuffer = receive;
   }

   public TimedSocket$SocketThread(InetAddress add, int port, InetAddress local, int localPort, int wait) {
      this.proxyType = stringTable[0];
      this.host = null;
      this.sleepThread = null;
      this.inet = add;
      this.port = port;
      this.local = local;
      this.localPort = localPort;
      this.timeout = wait;
   }

   public TimedSocket$SocketThread(InetAddress add, int port, InetAddress local, int localPort, int wait, int send, int receive) {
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

   public TimedSocket$SocketThread(InetAddress add, int port, int wait, String proxyHostname, int proxyPortNumber, String proxyUserName, String proxyPassword, String proxyType) {
      this(add, port, wait);
      this.useProxy = true;
      this.proxyHostname = proxyHostname;
      this.proxyUsername = proxyUserName;
      this.proxyPort = proxyPortNumber;
      this.proxyPassword = proxyPassword;
      this.proxyType = proxyType;
   }

   public TimedSocket$SocketThread(String host, int port, int wait, String proxyHostname, int proxyPortNumber, String proxyUserName, String proxyPassword, String proxyType) {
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
      while(this.running) {
         try {
            if (this.local == null) {
               if (!this.useProxy) {
                  socket = new Socket(this.inet, this.port);
               } else {
                  socket = this.getSocketUsingProxy();
               }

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
            continue;
         } catch (IOException e) {
            this.exception = e;
            this.running = false;
         } catch (Exception e) {
            e.printStackTrace();
            this.exception = new IOException(e.getMessage());
            this.running = false;
         }
         break;
      }

      this.connection = (Socket)socket;
      this.sleepThread.setStop(true);
   }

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
      return this.connection == null ? false : true;
   }

   public boolean isRunning() {
      return this.running;
   }

   public void setRunning(boolean state) {
      this.running = state;
   }

   public boolean isError() {
      return this.exception != null;
   }

   public Socket getSocket() {
      return this.connection;
   }

   public IOException getException() {
      return this.exception;
   }

   private void setBufferSizes(Socket socket) throws SocketException {
      if (this.sendBuffer > 0) {
         socket.setSendBufferSize(this.sendBuffer);
      }

      if (this.receiveBuffer > 0) {
         socket.setReceiveBufferSize(this.receiveBuffer);
      }

   }

   void setSleepThread(TimedSocket$SleepThread sleep) {
      this.sleepThread = sleep;
   }

   static {
      stringTable = new String[]{unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")), unmaskString(toMaskedChars(""))};
   }

   // First step of decoding a string table entry
   private static char[] toMaskedChars(String str) {
      char[] buff = str.toCharArray();
      if (buff.length < 2) {
         buff[0] = (char)(buff[0] ^ 65);
      }

      return buff;
   }

   // Second step of decoding: XOR with a repeating five-value key
   private static String unmaskString(char[] buff) {
      char[] cArr = buff;
      int length = buff.length;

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
