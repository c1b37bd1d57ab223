package com.elrorio.inet;

/**
 * The algorithm names that a session handler offers in its key exchange, in order of preference.
 */
public interface NegotiationSettings {

    String[] getCommandNames();

    void setCommandNames(String[] names);

    String[] getResponseNames();

    void setResponseNames(String[] names);

    String[] getErrorNames();

    void setErrorNames(String[] names);

    String[] getEventNames();

    void setEventNames(String[] names);

    String[] getStatusNames();

    void setStatusNames(String[] names);
}
