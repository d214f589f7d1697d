package com.obdenix.android.task;

import com.obdenix.android.task.model.Task;

class TaskWorker extends Thread {

	final TaskDispatcher dispatcher;
	private int index = -1;
	private boolean running = true;
	private boolean busy = true;

	public TaskWorker(TaskDispatcher dispatcher, int idx) {
		super();
		this.dispatcher = dispatcher;
		index = idx;
		start();
	}

	@Override
	public void run() {

		while (running) {
			Task task = null;
			synchronized (TaskDispatcher.queue) {
				while (TaskDispatcher.queue.isEmpty()) {
					try {
						TaskDispatcher.queue.wait(20);
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
				}
				task = TaskDispatcher.queue.removeLast();
			}

			if (task == null)
				continue;

			try {
				busy = false;
				task.onPrepare();
				if (task.isAsync())
					new Thread(task).start();
				else
					task.run();
				task.onComplete();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				synchronized (TaskDispatcher.queue) {
					TaskDispatcher.pendingKeys.remove(task.getKey());
				}
				busy = true;
				task.finish(index);
				if (!task.isAsync()) {
				}
			}

		}

	}
}
