// Stand-in for the MarsDaemon library (not served by any registry); the app never starts the daemon.
package com.marswin89.marsdaemon;

public class DaemonClient {
}
