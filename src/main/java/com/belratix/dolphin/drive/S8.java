/*
 * Keeps one shared record of a chosen main thread and checks other threads against it by identity.
 */
package com.belratix.dolphin.drive;

public class S8 {

	public static S8 instance = new S8();
	
	Thread mainThread = null;

	public void setMainThread(Thread thread) {
		this.mainThread = thread;
	}
	
	public boolean isMainThread(Thread thread) {
		return thread == this.mainThread;
	}
}
