package com.draneno.konnect;

import android.content.Context;
import android.util.Log;

import com.draneno.classfile.Config;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

/**
 * The phone's side of the device's config update. After the 0x52 datagram the device connects to
 * PORT and sends one line listing its config files as "name=MD5" pairs separated by blanks. Files
 * of AppManager.config_files whose MD5 on the phone differs are out of date: without a request
 * the server raises the update alert; with one it sends them through MyTCPClient, each as a line
 * "filename TAB filepath TAB filechmod TAB fileversion TAB length" followed by its bytes. The
 * device then connects again with its new list, and the update has succeeded when nothing is out
 * of date any more; a requested update of a device that is already current succeeds at once. A
 * device that does not come back within UPDATE_TIMEOUT fails it.
 */
public class MyTCPServer {

	public static final int PORT = 55553;
	static final long UPDATE_TIMEOUT = 30000;
	private static TCPServerThread thread;

	public MyTCPServer(Context context) {
	}

	/**
	 * Home calls this in every onCreate; the port is bound once per process, so a later call
	 * gets the thread already running.
	 */
	public TCPServerThread start(boolean requestUpdate) {
		synchronized (MyTCPServer.class) {
			if (thread == null || !thread.isAlive()) {
				thread = new TCPServerThread();
				thread.start();
			}
		}
		thread.setRequestUpdate(requestUpdate);
		return thread;
	}

	public static class TCPServerThread extends Thread {

		public interface updateAlertCallBack {
			void onUpdateAlertCallBack();
		}

		public interface updateFinishCallBack {
			void onUpdateFinishCallBack(boolean is_success);
		}

		private updateAlertCallBack alertCallBack;
		private updateFinishCallBack finishCallBack;
		private volatile boolean requestUpdate = false;
		private long sentAt = 0;

		public void setUpdateAlertCallBack(updateAlertCallBack callBack) {
			alertCallBack = callBack;
		}

		public void setUpdateFinishCallBack(updateFinishCallBack callBack) {
			finishCallBack = callBack;
		}

		public void setRequestUpdate(boolean requestUpdate) {
			this.requestUpdate = requestUpdate;
		}

		@Override
		public void run() {
			try {
				ServerSocket serverSocket = new ServerSocket();
				serverSocket.setReuseAddress(true);
				serverSocket.bind(new InetSocketAddress(PORT));
				serverSocket.setSoTimeout(1000);
				while (true) {
					try {
						handle(serverSocket.accept());
					} catch (SocketTimeoutException e) {
						if (sentAt != 0 && System.currentTimeMillis() - sentAt > UPDATE_TIMEOUT) {
							finish(false);
						}
					}
				}
			} catch (Exception e) {
				Log.i("", "MyTCPServer.error=" + e);
			}
		}

		private void handle(Socket socket) throws Exception {
			socket.setSoTimeout(5000);
			String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
			ArrayList<Config> outdated = outdated(line == null ? "" : line);
			byte[] reply = new byte[0];
			if (sentAt != 0 || (requestUpdate && outdated.isEmpty())) {
				finish(outdated.isEmpty());
			} else if (!outdated.isEmpty() && requestUpdate) {
				reply = files(outdated);
				sentAt = System.currentTimeMillis();
			} else if (!outdated.isEmpty() && alertCallBack != null) {
				alertCallBack.onUpdateAlertCallBack();
			}
			new MyTCPClient(socket.getInetAddress().getHostAddress(), socket.getPort(), reply, socket).start();
		}

		private void finish(boolean is_success) {
			sentAt = 0;
			requestUpdate = false;
			if (finishCallBack != null) {
				finishCallBack.onUpdateFinishCallBack(is_success);
			}
		}

		/**
		 * Only files the phone holds can be sent, so a file missing here never counts.
		 */
		static ArrayList<Config> outdated(String line) {
			ArrayList<Config> list = new ArrayList<>();
			for (Config config : AppManager.config_files) {
				if (config.getContent().length == 0) continue;
				if (!(" " + line + " ").contains(" " + config.filename + "=" + config.getmd5() + " ")) {
					list.add(config);
				}
			}
			return list;
		}

		static byte[] files(ArrayList<Config> configs) throws Exception {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (Config config : configs) {
				byte[] content = config.getContent();
				out.write((config.filename + "\t" + config.filepath + "\t" + config.filechmod + "\t"
						+ config.fileversion + "\t" + content.length + "\n").getBytes("UTF-8"));
				out.write(content);
			}
			return out.toByteArray();
		}
	}
}
