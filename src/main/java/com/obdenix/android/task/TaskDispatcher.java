package com.obdenix.android.task;

import com.obdenix.android.task.model.Task;

import java.util.HashMap;
import java.util.LinkedList;

public class TaskDispatcher {
	private static TaskDispatcher instance = null;
	private static int poolSize = 4;
	
	/**
	 * 待执行任务队列，配合 pendingKeys 索引避免同一任务重复入队
	 */
	static LinkedList<Task> queue = new LinkedList<Task>();
	
	static HashMap<String,String> pendingKeys = new HashMap<String,String>();
	
	private TaskDispatcher(){
		for(int i = 0; i< workers.length; i++){
			workers[i] = new TaskWorker(this, i);
		}
	}
	private TaskWorker[] workers = new TaskWorker[poolSize];
	
	public static synchronized TaskDispatcher getInstance(){
		if(instance == null) instance = new TaskDispatcher();
		return instance;
	}
	public void enqueue(Task task){
		synchronized(queue){
			if(!pendingKeys.containsKey(task.getKey())){
				pendingKeys.put(task.getKey(), task.getKey());
				queue.addLast(task);
				queue.notifyAll();
			}
		}
	}
	public void enqueueAll(Task[] task){
		if(task == null || task.length == 0) return;

		synchronized(queue){
			for(int i = 0; i< task.length; i++){
				if(task[i] != null && !pendingKeys.containsKey(task[i].getKey())){					
					pendingKeys.put(task[i].getKey(), task[i].getKey());
					queue.addLast(task[i]);
				}
			}
			queue.notifyAll();
		}
	}
}
