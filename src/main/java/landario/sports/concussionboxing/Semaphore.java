package landario.sports.concussionboxing;

/**
 * Counting semaphore built on the object monitor; counter never goes below zero.
 */
public class Semaphore {
	
	private int counter = 0;
	
	public Semaphore() {
	}
	public Semaphore(int permits) {
		if (permits < 0)
			throw new IllegalArgumentException(permits+" < 0");
		counter = permits;
	}
	
	public synchronized void release() {
		// Each permit wakes a waiter, so releases in quick succession reach as many waiters.
		notify(); 
		counter++;
	}
	/**
	 * Waits once: a timeout or wakeup without a permit returns false.
	 */
	public synchronized boolean acquire(long t) throws InterruptedException {
		while (counter == 0) {
			wait(t);
			if (counter == 0)
				return false;
		}
		counter--;
		return true;
	}
}
