package com.jalmelin.sword.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.util.Log;

import com.jalmelin.sword.utils.SwordLogger;

import java.util.Iterator;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * session manager是一个优先级队列（PrioryQueue），所有的request都进队列，然后
 * 这里统一处理，用户也可以制定request的优先级，以此来判断多个会话
 * 哪个线程先分配运行
 * 
 */
class SessionManager extends Thread {
	static final String COOKIE = "cookie";
	private PriorityBlockingQueue<Request<?>> queue;
	private boolean quit = false;
	private Context context;
	
	public SessionManager(Context context) {
		this.context = context;
		this.queue = new PriorityBlockingQueue<Request<?>>(10);
	}
	
	/**
	 * 虽说优先级队列可以按照优先级先进先出，但是不能按照不同优先级进行线程调度，
	 * 所有在分线程的过程种，还是可以多运行几个thread
	 */
	public void run() {
		super.run();
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		
		while(true) {
			Request<?> request = null;
			try {
				// Blocks until a request arrives. An interrupt ends the loop only after close has
				// set quit; otherwise the loop waits again.
				request = queue.take();
			} catch (InterruptedException e) {
				if(quit) {
					SwordLogger.printLog(Log.DEBUG, "sword is over");
					/**
					 * 把队列中没有来得及处理的request都标记为取消并清空
					 */
					this.clearRequests();
					break;
				}
				continue;
			}

			// One new thread per request with no upper limit. Priority only decides the order in
			// which threads are started.
			if(!request.isCancel()) {
				Session session = new Session(context, request);
				Thread thread = new Thread(session);
				thread.start();
			}
		}
	}
	
	/**
	 * Marks queued requests as canceled before dropping them, so a caller still holding a Request
	 * can see it will never run.
	 */
	private void clearRequests() {
		Iterator<Request<?>> it = queue.iterator();
		while(it.hasNext()) {
			Request<?> mr = it.next();
			if(!mr.isCancel()) {
				mr.setCanceled(true);
			}
		}
		queue.clear();
	}
	
	/**
	 * put a new request to the Session queue.
	 * 
	 * @param request
	 */
	public void addRequest(Request<?> request) {
		this.queue.add(request);
	}
	
	/**
	 * close the session manager 
	 * when call this method NetworkConnector is not be used.
	 */
	public void close() {
		// quit must be set before the interrupt, because the run loop reads it only when take is
		// interrupted.
		this.quit = true;
		this.interrupt();
	}
	
	/**
	 * get the number of requests waiting in the queue.
	 * 
	 * @return
	 */
	public int getQueueCount() {
		return this.queue.size();
	}
	
	/**
	 * clear the saved cookie.
	 */
	public void clearCookie() {
		synchronized(this) {
			SharedPreferences pref = context.getSharedPreferences(
					SessionManager.COOKIE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.clear();
			editor.commit();
			
			// The empty string, not null, makes the next Session reload from preferences, which
			// are now empty.
			Session.cookie = "";
		}
	}
}
