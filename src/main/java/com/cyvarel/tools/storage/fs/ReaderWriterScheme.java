/*
 * Gates reads and writes with a readers-writer lock whose counters are static, so every instance
 * shares one gate. Callers bracket each read with beforeQuery and afterQuery, and each write with
 * beforeModification and afterModification. Queries run together, a modification runs alone, and a
 * waiting modification blocks new queries.
 */
package com.cyvarel.tools.storage.fs;

public class ReaderWriterScheme {

	/**
	 * These counters are changed only inside blocks synchronized on waiter.
	 */
	protected static int activeQueries=0;
	protected static int activeModifications=0;
	protected static int waitingQueries=0;
	protected static int waitingModifications=0;

	private static Object waiter = new Object();
	
	public void printVar() {
		System.out.print("activeQueries:"+activeQueries);
		System.out.print(" activeModifications:"+activeModifications);
		System.out.print(" waitingQueries:"+waitingQueries);
		System.out.println(" waitingModifications:"+waitingModifications);
	}

	/*
	 * rule: "Multiple Queries (readers) allowed, Queries are allowed if no modifications are pending, only one modification allowed, modifications are not in progress when a query waits or is in progress";
	 */
	private boolean allowQuery() {
		// Counting waiting modifications here keeps a steady flow of queries from holding off a
		// writer.
		if ((waitingModifications==0) && (activeModifications==0)) {
			return true;
		}
		return false;
	}

	private boolean allowModification() {
		if ((activeQueries==0) && (activeModifications==0)) {
			return true;
		}
		return false;
	}

	public boolean isUsed() {
		synchronized (waiter) {
			if ((activeQueries + activeModifications + waitingQueries + waitingModifications) > 0) {
				return true;
			}
			return false;
		}
	}
	
	public void beforeQuery() {
		synchronized (waiter) {
			waitingQueries++;
			// After every wake-up the condition is tested again; an interrupt is printed and the
			// wait goes on.
			while (!allowQuery()) {	
				try {
					waiter.wait();
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
			waitingQueries--;
			activeQueries++;
		}
	}
	
	public void afterQuery() {
		synchronized (waiter) {
			activeQueries--;
			// notifyAll is used because queries and modifications both wait on this one monitor.
			waiter.notifyAll();
		}
	}

	public void beforeModification() {
		synchronized (waiter) {
			waitingModifications++;
			while (!allowModification()) {			
				try {
					waiter.wait();
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
			waitingModifications--;
			activeModifications++;
		}
	}
	
	public void afterModification() {
		synchronized (waiter) {
			activeModifications--;
			waiter.notifyAll();
		}	
	}
}
