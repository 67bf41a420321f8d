// Stands in for Firebase Performance Monitoring's URL connection wrapper. Plain stand-in: nothing
// is measured; the connection is returned as it is.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
