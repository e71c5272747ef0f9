package com.solbevia.ugmate;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts the stand-ins of stubs/ (java stubs/X.java) on 127.0.0.1 and stops them when the JVM
 * ends. Each prints "ready" once it listens.
 */
public class Stubs {

	/**
	 * Holds the processes that started and have not been stopped; only start adds to it and only
	 * stopAll clears it.
	 */
	private static final List<Process> running = new ArrayList<Process>();

	public static synchronized Process start(String file, String... args) {
		List<String> command = new ArrayList<String>();
		// Uses the java launcher of the running JVM, which can run a .java source file directly.
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-Dgmate.host=" + System.getProperty("gmate.host", "127.0.0.1"));
		command.add("stubs/" + file);
		for (String arg : args) {
			command.add(arg);
		}
		try {
			// Merges stderr into stdout, so one reader sees all output and the child never stalls
			// on a pipe nobody reads.
			final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			final CountDownLatch ready = new CountDownLatch(1);
			// Reads output on its own thread, so the caller can wait with a timeout. After "ready"
			// the thread keeps echoing lines, prefixed with the file name, until the stream ends.
			Thread reader = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
						String line;
						while ((line = in.readLine()) != null) {
							System.out.println("[" + file + "] " + line);
							if (line.trim().equals("ready")) {
								ready.countDown();
							}
						}
					} catch (IOException e) {
						// the stand-in has ended
					}
				}
			});
			// A daemon thread, so a child that keeps its output open does not keep the test JVM
			// alive.
			reader.setDaemon(true);
			reader.start();
			// If "ready" does not arrive within 60 s, the process is destroyed and never enters
			// the list.
			if (!ready.await(60, TimeUnit.SECONDS)) {
				process.destroy();
				throw new IllegalStateException(file + " did not start");
			}
			running.add(process);
			// A hook is added each time the list goes from empty to one process, so a start after
			// stopAll registers another hook.
			if (running.size() == 1) {
				Runtime.getRuntime().addShutdownHook(new Thread(Stubs::stopAll));
			}
			return process;
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the stand-in device with stubs/gmate-device.properties and lines added (a later key wins). */
	public static Process startDevice(String... lines) {
		try {
			// The temporary file is removed when the JVM exits, and each call creates a new one.
			Path props = Files.createTempFile("gmate-device", ".properties");
			props.toFile().deleteOnExit();
			String text = new String(Files.readAllBytes(Paths.get("stubs/gmate-device.properties"))) + "\n"
					+ String.join("\n", lines) + "\n";
			Files.write(props, text.getBytes());
			return start("GMateDevice.java", props.toString());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static synchronized void stopAll() {
		// Destroys every process before waiting on any, so they shut down together rather than one
		// after another.
		for (Process p : running) {
			p.destroy();
		}
		for (Process p : running) {
			try {
				p.waitFor(10, TimeUnit.SECONDS); // its ports are free again once it has ended
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		running.clear();
	}
}
