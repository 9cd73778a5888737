/*
 * Runs the accept loop: while the shared listening flag is set, each accepted socket gets its own
 * WebListener thread.
 */
package com.pridemex.slingswap;

import java.io.IOException;

class ListenerWorker implements Runnable {
	/**
	 * Holds only the most recently started request thread, because each accept overwrites it.
	 */
	Thread requestThread;
	@Override
	public void run() {
		while(Slingswap.serverListening) {
      try {
        WebListener serverListener = new WebListener(Slingswap.serverConnect.accept());
        requestThread = new Thread(serverListener);
        requestThread.start();
      } catch (IOException e) {
        Slingswap.Err("IOException on port " + Slingswap.PORT + ": " + e.getMessage());
      }
		}
	}
}
