package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * The algorithm name-lists that one side of a connection offers in its key exchange init packet.
 */
public class AlgorithmList
{
    private AlgorithmSelector kexAlgorithms = new AlgorithmSelector(new String[0]);
    private AlgorithmSelector serverHostKeyAlgorithms = new AlgorithmSelector(new String[0]);
    private AlgorithmSelector clientServerEncryptionAlgorithms = new AlgorithmSelector(new String[0]);
    private AlgorithmSelector serverClientEncryptionAlgorithms = new AlgorithmSelector(new String[0]);
    private AlgorithmSelector clientServerMacAlgorithms = new AlgorithmSelector(new String[0]);
    private AlgorithmSelector serverClientMacAlgorithms = new AlgorithmSelector(new String[0]);
    private AlgorithmSelector clientServerCompressionAlgorithms = new AlgorithmSelector(new String[0]);
    private AlgorithmSelector serverClientCompressionAlgorithms = new AlgorithmSelector(new String[0]);
    private AlgorithmSelector clientServerLanguages = new AlgorithmSelector(new String[0]);
    private AlgorithmSelector serverClientLanguages = new AlgorithmSelector(new String[0]);

    public AlgorithmSelector getKexAlgorithms()
    {
        return kexAlgorithms;
    }

    public void setKexAlgorithms(AlgorithmSelector kexAlgorithms)
    {
        Assert.notNull(kexAlgorithms);
        this.kexAlgorithms = kexAlgorithms;
    }

    public AlgorithmSelector getServerHostKeyAlgorithms()
    {
        return serverHostKeyAlgorithms;
    }

    public void setServerHostKeyAlgorithms(AlgorithmSelector serverHostKeyAlgorithms)
    {
        Assert.notNull(serverHostKeyAlgorithms);
        this.serverHostKeyAlgorithms = serverHostKeyAlgorithms;
    }

    public AlgorithmSelector getClientServerEncryptionAlgorithms()
    {
        return clientServerEncryptionAlgorithms;
    }

    public void setClientServerEncryptionAlgorithms(AlgorithmSelector clientServerEncryptionAlgorithms)
    {
        Assert.notNull(clientServerEncryptionAlgorithms);
        this.clientServerEncryptionAlgorithms = clientServerEncryptionAlgorithms;
    }

    public AlgorithmSelector getServerClientEncryptionAlgorithms()
    {
        return serverClientEncryptionAlgorithms;
    }

    public void setServerClientEncryptionAlgorithms(AlgorithmSelector serverClientEncryptionAlgorithms)
    {
        Assert.notNull(serverClientEncryptionAlgorithms);
        this.serverClientEncryptionAlgorithms = serverClientEncryptionAlgorithms;
    }

    public AlgorithmSelector getClientServerMacAlgorithms()
    {
        return clientServerMacAlgorithms;
    }

    public void setClientServerMacAlgorithms(AlgorithmSelector clientServerMacAlgorithms)
    {
        Assert.notNull(clientServerMacAlgorithms);
        this.clientServerMacAlgorithms = clientServerMacAlgorithms;
    }

    public AlgorithmSelector getServerClientMacAlgorithms()
    {
        return serverClientMacAlgorithms;
    }

    public void setServerClientMacAlgorithms(AlgorithmSelector serverClientMacAlgorithms)
    {
        Assert.notNull(serverClientMacAlgorithms);
        this.serverClientMacAlgorithms = serverClientMacAlgorithms;
    }

    public AlgorithmSelector getClientServerCompressionAlgorithms()
    {
        return clientServerCompressionAlgorithms;
    }

    public void setClientServerCompressionAlgorithms(AlgorithmSelector clientServerCompressionAlgorithms)
    {
        Assert.notNull(clientServerCompressionAlgorithms);
        this.clientServerCompressionAlgorithms = clientServerCompressionAlgorithms;
    }

    public AlgorithmSelector getServerClientCompressionAlgorithms()
    {
        return serverClientCompressionAlgorithms;
    }

    public void setServerClientCompressionAlgorithms(AlgorithmSelector serverClientCompressionAlgorithms)
    {
        Assert.notNull(serverClientCompressionAlgorithms);
        this.serverClientCompressionAlgorithms = serverClientCompressionAlgorithms;
    }

    public AlgorithmSelector getClientServerLnguages()
    {
        return clientServerLanguages;
    }

    public void setClientServerLnguages(AlgorithmSelector clientServerLanguages)
    {
        Assert.notNull(clientServerLanguages);
        this.clientServerLanguages = clientServerLanguages;
    }

    public AlgorithmSelector getServerClientLanguages()
    {
        return serverClientLanguages;
    }

    public void setServerClientLanguages(AlgorithmSelector serverClientLanguages)
    {
        Assert.notNull(serverClientLanguages);
        this.serverClientLanguages = serverClientLanguages;
    }
}
