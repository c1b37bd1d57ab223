package com.elrorio.util.net;

class NetworkInterfaceInfo$1 {
}
