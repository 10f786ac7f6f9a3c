package com.dordatec.videoplayer;

/**
 * Lets threads wait on a shared lock until notified, or until forceNoWait disposes it for good.
 */
public class ConditionalWaitObject {

	private final Object mLock;
	
	private boolean mDisposed;
	
	public ConditionalWaitObject(){
		mLock = new Object();
	}

	/**
	 * Wait once if shouldWait() requires it
	 * @return false if the object was disposed
	 * @throws InterruptedException
	 */
	public boolean waitIfRequired() throws InterruptedException {
		synchronized (mLock) {
			if(mDisposed){
				return false;
			}
			// Waits once with no loop, so a wakeup does not re-check shouldWait; callers must
			// handle returning while the condition still holds.
			if(shouldWait())
				mLock.wait();
			// Reports disposal that happened during the wait.
			return !mDisposed;
		}
	}
	
	/**
	 * Notify waiting threads
	 */
	public void conditionChanged(){
		synchronized (mLock) {
			mLock.notifyAll();
		}
	}
	
	/**
	 * One-time operation, dispose object and ignore waiting
	 */
	public void forceNoWait(){
		synchronized (mLock) {
			mDisposed = true;
			mLock.notifyAll();
		}
	}
	
	protected Object getLock(){
		return mLock;
	}
	
	/**
	 * Subclasses override this to wait only under their own condition; the default always waits.
	 */
	protected boolean shouldWait(){
		return true;
	}

}
