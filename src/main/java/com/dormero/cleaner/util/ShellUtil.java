package com.dormero.cleaner.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

public class ShellUtil {
	
	/**
	 * exitCode is -1 for empty input, timeout or failure. output keeps one '\n' per line, while
	 * error lines are joined with no separator.
	 */
	public static class ShellResult {
		public int exitCode;
		public String output;
		public String error;
		public ShellResult(int exitCode, String output, String error) {
			this.exitCode = exitCode;
			this.output = output;
			this.error = error;
		}
	}
	
	/**
	 * execute single shell command, capturing its output
	 * @param command command line to run
	 * @param asRoot run through su instead of sh
	 * @param preventShellLoop wait for the shell to exit and return its exit status
	 * @return result of the command
	 */
	public static ShellResult runCommand(String command, boolean asRoot, boolean preventShellLoop) {
		// Always captures output.
		return runCommands(new String[]{command}, asRoot, true, preventShellLoop);
	}
	
	/**
	 * execute shell commands, giving up after 3 seconds
	 * @param commands command lines to run
	 * @param asRoot run through su instead of sh
	 * @param captureOutput read stdout and stderr into the result
	 * @param preventShellLoop wait for the shell to exit and return its exit status
	 * @return result of the commands
	 */
	public static ShellResult runCommands(final String[] commands, final boolean asRoot, final boolean captureOutput, final boolean preventShellLoop) {
		
		// Each call gets its own one-thread pool. On timeout the shell is destroyed and shutdownNow
		// in finally interrupts the task, so a command past the timeout does not keep running.
		ExecutorService pool = Executors.newFixedThreadPool(1);
		final AtomicReference<Process> shell = new AtomicReference<Process>();
        //创建Callable接口对象
		Callable<ShellResult> call = new Callable<ShellResult>() {
			@Override
			public ShellResult call() throws Exception {
				return execute();
			}
			
			public ShellResult execute() {
				int exitCode = -1;
				ShellResult shellResult = null;
				// Null or empty commands give -1 with null output and error, without starting a
				// shell.
				if (commands == null || commands.length == 0)
					shellResult = new ShellResult(-1, null, null);
				else {
					
					Process process = null;
					DataOutputStream os = null;
					
					StringBuilder result = null;
					StringBuilder errorMsg = null;
					BufferedReader successReader = null;
					BufferedReader errorReader = null;
					
					try {
						// su needs a rooted device. If exec fails, output and error stay null.
						process = Runtime.getRuntime().exec(asRoot ? "su" : "sh");
						shell.set(process);
						os = new DataOutputStream(process.getOutputStream());
						// Output that is not captured is discarded by the shell, so it cannot fill a
						// pipe that nobody reads.
						if (!captureOutput)
							os.writeBytes("exec >/dev/null 2>&1\n");
						
						for (String command : commands) {
							// Null entries are skipped, and every other command is sent followed
							// by a newline.
							if (command == null) {
								continue;
							}
							os.write(command.getBytes());
							os.writeBytes("\n");
							os.flush();
						}
						
						// exit ends the shell after the last command so stdout and stderr reach
						// EOF. Without it the readLine loops below would wait.
						os.writeBytes("exit\n");
						os.flush();
						
						if (captureOutput) {
							String line = null;
							result = new StringBuilder();
							errorMsg = new StringBuilder();
							
							successReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
							errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
							// stderr is read on a thread of its own while stdout is read, so neither
							// pipe fills up and blocks the shell.
							final BufferedReader errors = errorReader;
							final StringBuilder errorText = errorMsg;
							Thread errorDrain = new Thread() {
								@Override
								public void run() {
									try {
										String errorLine;
										while ((errorLine = errors.readLine()) != null) {
											errorText.append(errorLine);
										}
									} catch (IOException ex) {
										ex.printStackTrace();
									}
								}
							};
							errorDrain.start();
							while ((line = successReader.readLine()) != null) {
								result.append(line).append('\n');
								// Any stdout line sets exitCode to 0; with preventShellLoop waitFor
								// below replaces it.
								exitCode = 0;
							}
							errorDrain.join();
						}
						
						// With this flag the exit status comes from waitFor, called once the output
						// is read so a full pipe cannot block the shell. Without it, exitCode stays
						// -1 unless stdout produces a line.
						if(preventShellLoop)
							exitCode = process.waitFor();
					} catch (IOException ex) {
						ex.printStackTrace();
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						try {
							if (os != null) 	{os.close(); }
							if (successReader != null) {successReader.close(); }
							if (errorReader != null) {errorReader.close(); }
						} catch (IOException ex) {
							ex.printStackTrace();
						}
						// destroy runs after the streams are closed, even when an exception was
						// thrown.
						if (process != null) {process.destroy(); }
					}
					shellResult = new ShellResult(exitCode, result == null ? null : result.toString(), errorMsg == null ? null : errorMsg.toString());
				}
				return shellResult;
			}
		};
		ShellResult result;
		try {
			 //执行任务并获取Future对象
	         Future<ShellResult> f = pool.submit(call);
	         //从Future对象上获取任务的返回值，并设置超时

	         result = f.get(3000, TimeUnit.MILLISECONDS);
	         System.out.println("任务成功返回:" + result);
		} catch (TimeoutException ex) {
            System.out.println("处理超时啦....");
            ex.printStackTrace();
            if (shell.get() != null) {
                shell.get().destroy();
            }
            result = new ShellResult(-1,null,"error");
        } catch (Exception e) {
            System.out.println("处理失败.");
            e.printStackTrace();
            result = new ShellResult(-1,null,"error");
        } finally {
        	pool.shutdownNow(); //关闭线程池
        }
		
		return result;
	}
}
