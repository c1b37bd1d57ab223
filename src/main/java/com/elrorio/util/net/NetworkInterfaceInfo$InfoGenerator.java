package com.elrorio.util.net;

import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.functor.UnaryFunction;

import java.net.NetworkInterface;
import java.util.Collection;

class NetworkInterfaceInfo$InfoGenerator extends UnaryFunction<NetworkInterface, NetworkInterfaceInfo> {
    @Override
    public NetworkInterfaceInfo evaluate(NetworkInterface ni) {
        Collection addresses = Algorithms.copy(TransformIterator.iterator(ni.getInetAddresses(), new NetworkInterfaceInfo$HostAddress()));
        return new NetworkInterfaceInfo(ni.getName(), ni.getDisplayName(), addresses);
    }
}
