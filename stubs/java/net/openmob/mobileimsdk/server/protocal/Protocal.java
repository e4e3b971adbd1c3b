// Stand-in for the MobileIMSDK client (not served; the IM server is absent).
package net.openmob.mobileimsdk.server.protocal;

public class Protocal {
}
