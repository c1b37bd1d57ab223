package com.elrorio.inet.r;

import com.elrorio.inet.ftp2.FtpException;

import java.net.Socket;

/**
 * The data connection of an FTP session: sends the transfer command on the control connection
 * and gives the socket that the file or listing comes through.
 */
interface DataChannel {

    /**
     * Sends the transfer command and returns the socket that the data runs over.
     */
    Socket acceptConnection(String command) throws FtpException;

    /**
     * May be called when no socket is open; then it does nothing.
     */
    void close();
}
