/*
 * Holds process-wide executors and a Timer in a lazily created singleton, and offers static
 * helpers to check, cancel or interrupt AsyncTasks and threads. execute hands work to the cached
 * pool, which starts a new thread when none is idle.
 */
package com.dormero.cleaner.util;

import android.os.AsyncTask;
import android.os.AsyncTask.Status;

import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @desc 统一线程控制
 */
public class ThreadManager  {
	private static ThreadManager instance;
	private Timer timer;
	private ExecutorService cachedExecutor;				//缓存线程池
	/**
	 * Runs its tasks one at a time in submission order.
	 */
	private ExecutorService singleExecutor;
	
	private ThreadManager() {
		timer = new Timer();
		cachedExecutor = Executors.newCachedThreadPool();
		singleExecutor = Executors.newSingleThreadExecutor(); 
	}
	
	public static ThreadManager getInstance() {
		if(instance == null) {
			instance = new ThreadManager();
		}
		return instance;
	}
	
	public ExecutorService getCachedExecutor() {
		return cachedExecutor;
	}
	
	public void execute(Runnable task) {
		cachedExecutor.execute(task);
		return ;
	}
	
	public static boolean isTaskRunning(AsyncTask<?, ?, ?> task) {
		// PENDING counts as running, so a task not yet started returns true.
		if(task!=null && task.getStatus()!=Status.FINISHED) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * cancel a task, even if it is running
	 * @param task
	 */
	public static void cancelTask(AsyncTask<?, ?, ?> task, boolean interrupt) {
		if(task!=null && task.getStatus()!=Status.FINISHED)
			task.cancel(interrupt);
	}
	
	public static void interruptThread(Thread thread) {
		try {
			if(thread!=null) {
				// Thread.interrupted tests and clears the calling thread's own flag; if the caller
				// was interrupted, the target thread is left alone.
				if(thread==null || Thread.interrupted()) {
					return;
				} else {
					thread.interrupt();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
