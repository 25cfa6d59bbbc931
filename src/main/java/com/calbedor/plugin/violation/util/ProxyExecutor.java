/*
 * Runs violation-query tasks and the follow-up tasks the server returns. A task with an auth image
 * opens a verification-code dialog; a task with post data starts an AgentTask thread, which is
 * given the main-looper handler. Agent data and entered codes go to the server through
 * VioTaskBackServant. parseRevData either starts the next task or passes the final result to the
 * callback. isCancel stops further work and delivery, and a static, lock-guarded counter tracks
 * agent tasks across all instances.
 */
package com.calbedor.plugin.violation.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.calbedor.net.core.EDataFrom;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.net.error.AHError;
import com.calbedor.plugin.violation.bean.VioTaskBackResult;
import com.calbedor.plugin.violation.bean.VioTaskEntity;
import com.calbedor.plugin.violation.common.util.Lg;
import com.calbedor.plugin.violation.request.VioTaskBackServant;
import com.calbedor.plugin.violation.ui.VioInputCodeDialog;

import java.util.List;

public class ProxyExecutor{
	
	/**
	 * Bound to the main looper, so messages from the AgentTask thread are handled on the UI
	 * thread; SEND_AGENT_DATA carries the task entity in msg.obj.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SEND_AGENT_DATA:
				if(!isCancel){
					sendAgentData((VioTaskEntity) msg.obj);
				}
				break;
			case AGENT_TASK_CANCEL:
				// Gives back the count taken in doTask even after cancelling; only the failure
				// report is suppressed.
				addTaskCount(-1);
				if(callback != null && !isCancel){
					callback.callback(null, false);
				}
				break;	
			default:
				break;
			}
		};
	};
	
	public static final int SEND_AGENT_DATA = 0x1000;
	public static final int AGENT_TASK_CANCEL = 0x2000;
	private ExecutorCallback callback;
	private Activity activity;
	private boolean isCancel;
	/**
	 * Static, so every instance adds to and cancels the same count; getTaskCount reads it without
	 * taking the lock.
	 */
	private static int allTaskCount = 0;
	private static Object obj = new Object();

	public static int getTaskCount(){
		return allTaskCount;
	}
	
	public ProxyExecutor(Activity activity) {
		this.activity = activity;
	}
	
	private void createDialog(VioTaskEntity taskEntity){
    	// With no activity the task is dropped: no dialog, no request and no callback.
    	if(activity == null){
    		return;
    	}
    	VioInputCodeDialog inputCodeDialog = new VioInputCodeDialog(activity, true);
    	inputCodeDialog.initData(taskEntity, new VioInputCodeDialog.ICodeInput() {
    		@Override
    		public void codeFinish(String codeValue, Object object) {
    			VioTaskEntity task = (VioTaskEntity) object;
    			task.setVerifycode(codeValue);
    			sendCode(task);
    		}
    		
    		@Override
    		public void codeCancel() {
    			// Only raises the flag, so the caller's callback is never told that the user
    			// cancelled.
    			isCancel = true;
    		}
    	});
    	inputCodeDialog.show();
	}
	
	
	/**
	 * A successful reply feeds parseRevData, which may start another task, so code entry can
	 * repeat along a chain.
	 */
	private void sendCode(VioTaskEntity task){
		VioTaskBackServant servant = new VioTaskBackServant();
		servant.send(TaskType.TASK_CODE, task, new ResponseListener<VioTaskBackResult>() {
			@Override
			public void onReceiveData(VioTaskBackResult data, EDataFrom dataFrom, Object tag) {
				parseRevData(data);
			}
			
			@Override
			public void onFailure(AHError error, Object tag) {
				super.onFailure(error, tag);
				if(callback != null && !isCancel){
					callback.callback(null, false);
				}
				Lg.e("ProxyExecutor, sendCode onFailure" + error.toString());
			}
		});
	}
	
	private void sendAgentData(VioTaskEntity task){
		VioTaskBackServant servant = new VioTaskBackServant();
		servant.send(TaskType.TASK_AGENT, task, new ResponseListener<VioTaskBackResult>() {
			@Override
			public void onReceiveData(VioTaskBackResult data, EDataFrom dataFrom, Object tag) {
				// Balances the increment made in doTask, before the cancel check in parseRevData.
				addTaskCount(-1);
				parseRevData(data);
			}
			
			@Override
			public void onFailure(AHError error, Object tag) {
				super.onFailure(error, tag);
				addTaskCount(-1);
				if(callback != null && !isCancel){
					callback.callback(null, false);
				}
				Lg.e("ProxyExecutor, sendAgentDataB onFailure" + error.toString());
			}
		});
	}
	
	/**
	 * With a reply list of three tasks, only the first is started; the other two are not used.
	 */
	private void parseRevData(VioTaskBackResult data){
		// A code task never raised the count, so only the agent path takes one off.
		if(isCancel){
			return;
		}
		// Follow-up tasks are handled one at a time; otherwise the result is final
		if(data.taskList != null && !data.taskList.isEmpty()){
			doTask(data.taskList.get(0));
		}else if(callback != null){
			callback.callback(data, true);
		}
	}
	
	
	/**
	 * The callback is stored before the checks, so even an empty list replaces it. Every entry
	 * starts at once, so the callback may fire once per entry.
	 */
	public void setTask(List<VioTaskEntity> taskList, ExecutorCallback callback){
		this.callback = callback;
		if(taskList == null || taskList.isEmpty() || isCancel){
			return;
		}
		for(VioTaskEntity entity : taskList){
			doTask(entity);
		}
	}
	
	/**
	 * Removing queued messages keeps pending SEND_AGENT_DATA sends from running after
	 * cancellation; the counter reset also affects other instances.
	 */
	public void cancelTask(){
		isCancel = true;
		callback = null;
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
		}
		// Large negative step resets the shared counter (clamped to 0)
		addTaskCount(-10000);
	}
	
	public interface ExecutorCallback{
		void callback(VioTaskBackResult result, boolean isSuccess);
	}
	
	
	public void doTask(VioTaskEntity task){
		// An auth image takes precedence over post data; a task with neither is ignored without
		// any callback.
		if(!TextUtils.isEmpty(task.getAuthimage())){
        	createDialog(task);
        } else if(!TextUtils.isEmpty(task.getPostdada())){
        	addTaskCount(1);
        	new AgentTask(task, handler).start();
        }
	}
	
	
	/**
	 * The count never goes below 0: with a count of 2, a delta of -10000 gives 0.
	 */
	private void addTaskCount(int delta){
		synchronized (obj) {
			allTaskCount += delta;
			if(allTaskCount < 0){
				allTaskCount = 0;
			}
		}
	}
	
	public enum TaskType{
		TASK_AGENT,TASK_CODE;
	}
}
