// Stand-in for Fabric Loader's EnvType: which side a class or the running game is (client or dedicated server).
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}
