/*
 * Runs one VioTaskEntity's request as a raw socket exchange on its own thread and reports back
 * through the Handler. It opens a TLS or plain socket, writes the task's postdada, reads until the
 * peer closes, and stores the text on the task. It then posts one message whose obj is that same
 * task, and it closes the socket on every path.
 */
package com.calbedor.plugin.violation.util;

import android.os.Handler;

import com.calbedor.plugin.violation.bean.VioTaskEntity;
import com.calbedor.plugin.violation.common.util.Lg;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * 代办任务: sends the task's postdada to host:port (TLS when ishttps is 1), keeps the whole reply
 * as the task's agentdata and then posts what=0x1000 with the task to the handler; any failure posts
 * what=0x2000 with the task instead.
 */
public class AgentTask extends Thread {

	private static final int MSG_SUCCESS = 0x1000;
	private static final int MSG_FAILURE = 0x2000;
	/**
	 * Serves as both the connect timeout and the per-read timeout, so a peer that sends nothing
	 * for 15000 ms ends the run in the failure branch.
	 */
	private static final int TIMEOUT_MS = 15000;

	private VioTaskEntity task;
	private Handler handler;

	public AgentTask(VioTaskEntity task, Handler handler) {
		this.task = task;
		this.handler = handler;
	}

	@Override
	public void run() {
		Socket socket = null;
		try {
			// Only an ishttps of exactly 1 chooses TLS; any other value gives a plain socket.
			socket = task.getIshttps() == 1 ? SSLSocketFactory.getDefault().createSocket() : new Socket();
			socket.connect(new InetSocketAddress(task.getHost(), task.getPort()), TIMEOUT_MS);
			socket.setSoTimeout(TIMEOUT_MS);
			OutputStream out = socket.getOutputStream();
			out.write(task.getPostdada().getBytes("UTF-8"));
			out.flush();
			// A plain peer that reads to the end sees it now; TLS cannot half-close.
			if (!(socket instanceof SSLSocket)) {
				socket.shutdownOutput();
			}
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// Reads to end of stream, so the reply is complete only once the peer closes; a peer
			// that keeps the connection open ends in the read timeout instead.
			while ((n = in.read(buf)) != -1) {
				reply.write(buf, 0, n);
			}
			task.setAgentdata(reply.toString("UTF-8"));
			handler.sendMessage(handler.obtainMessage(MSG_SUCCESS, task));
		} catch (Exception e) {
			Lg.e("AgentTask, " + task.getHost() + ":" + task.getPort() + " failed: " + e);
			handler.sendMessage(handler.obtainMessage(MSG_FAILURE, task));
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (Exception e) {
					// nothing left to do
				}
			}
		}
	}
}
