package com.dravevo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the login reply's "vpns": a proxy that the browser uses for the listed hosts.
 */
public class VPNInfo implements Serializable {

    //"yspvpn" 为代理
    @SerializedName("vpnType")
    private String vpnType;
    @SerializedName("vpnAddress")
    private String vpnAddress;
    @SerializedName("vpnPort")
    private int vpnPort;
    @SerializedName("hosts")
    private List<String> hosts = new ArrayList<>();

    public String getVpnType() {
        return vpnType;
    }

    public String getVpnAddress() {
        return vpnAddress;
    }

    public int getVpnPort() {
        return vpnPort;
    }

    public List<String> getHosts() {
        if (hosts == null) {
            hosts = new ArrayList<>();
        }
        return hosts;
    }
}
