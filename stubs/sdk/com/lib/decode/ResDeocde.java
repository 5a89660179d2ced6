// Stand-in declaration for the app's native decoder wrapper (libDecode.so, loaded by com.download.ResourceUtils). Declaration only.
package com.lib.decode;

public class ResDeocde {
    public static native byte[] decoceWithArray(byte[] src, int len);
}
