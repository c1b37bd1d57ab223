/*
 * Maps the HTTP status codes used in WebDAV answers to their reason phrases, through a static
 * lookup; the private constructor leaves nothing to instantiate.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

/**
 * The reason phrases of the HTTP status codes that WebDAV answers show.
 */
class Status {

    private Status() {
    }

    static String getStatusText(int code) {
        switch (code) {
            case 200: return "OK";
            case 201: return "Created";
            case 204: return "No Content";
            case 207: return "Multi-Status";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 409: return "Conflict";
            case 412: return "Precondition Failed";
            case 423: return "Locked";
            case 500: return "Internal Server Error";
            case 501: return "Not Implemented";
            case 507: return "Insufficient Storage";
            // Codes not listed give an empty string, e.g. 400 returns "".
            default: return "";
        }
    }
}
