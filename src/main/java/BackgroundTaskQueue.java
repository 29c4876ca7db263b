import java.util.Vector;

final class BackgroundTaskQueue implements Runnable {

	private Thread worker;

	private Vector tasks;

	private boolean running;

	public BackgroundTaskQueue() {

		tasks = new Vector();

		this.running = true;

		worker = new Thread(this);

		worker.start();
	}

	public final void run() {
		Runnable runnable;
		while (running) {
			try {
				if ((runnable = this.takeTask()) != null) {
					runnable.run();
				} else {
					tasks.removeElement(runnable);
				}
				// A pause between passes, so that polling the writers does not take a whole core.
				Thread.sleep(10);
			} catch (Exception e) {
			}
		}
	}

	public final void stop() {
		running = false;
	}

	public final void submit(Runnable runnable) {
		try {
			synchronized (tasks) {
				if (tasks != null) {
					tasks.addElement(runnable);
				}
			}
		} catch (Exception e) {
		}
	}

	// takes the first task and puts it back at the end of the queue
	private Runnable takeTask() {
		Runnable task = null;
		try {
			synchronized (tasks) {
				if (tasks.size() > 0) {
					task = (Runnable) tasks.elementAt(0);
					tasks.removeElementAt(0);
					submit(task);
				}
			}
		} catch (Exception e) {
		}
		return task;
	}
}
