/*
 * Splits a request string on "|" into a command name, an argument list, those arguments rejoined
 * as one string, and an optional callback pipeline id marked by a leading ":". It then passes them
 * to the subclass's onRequest. Subclasses also implement lifecycle hooks and can post work to the
 * activity's UI or GL thread. Each request gets its own JSPipelineMessager, which sends replies
 * through the activity tagged with "JSPipeline" and the pipeline id.
 */
package org.alrivo;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.CocosActivity;
import org.milavia.Function;

/**
 *
 * 实现本地API接口的基类。本地API的实现类必须继承Function接口，也就是说，必须重载apply(String command)函数。
 * 该函数的传入参数是一个字符串，格式为"command|arg1|arg2|...|argn|:callbacksource"。函数第一个参数
 * 是要执行的native命令，后面的是每个参数，当然参数的个数是不固定的，可以有N个参数;最后一个参数callbacksource，
 * 其实是回调的用户数据。对于这个字符串参数，调用本函数的onRequest函数，参数是从字符串里分解出
 * 来的命令名 command、参数列表params，以及与用户数据callbacksource封装到PipelineMessager类型中的
 * messager参数的onRequest函数。
 * 
 *
 */
public abstract class APIBase implements Function <String, String>{
	
	/**
	 * Inner class, so each messager uses the enclosing handler's mCocosActivity to send.
	 */
	public class JSPipelineMessager {
		
		String pipelineID = null;
		
		public JSPipelineMessager(String _pipelineID) {
			
			pipelineID = _pipelineID;
		}
		
		public void sendMessage(String ...params) {

			// A null id means the request had no ":" segment, so every send is silently dropped.
			if (pipelineID != null) {
				
				// Example: with id "7", sendMessage("done", "1") passes {"JSPipeline", "7",
				// "done", "1"}.
				String[] newParams = new String[2 + params.length];
				newParams[0] = "JSPipeline";
				newParams[1] = pipelineID;
				for (int i=0; i< params.length; i++) {
					newParams[2+i] = params[i];
				}
				
				mCocosActivity.callJSFunctionOnGLThread(newParams);
			}
		}
	}
	
	CocosActivity mCocosActivity = null;
	
	public APIBase(CocosActivity cocosActivity) {
		
		mCocosActivity = cocosActivity;
	}
	
	void runOnUiThread(Runnable action) {
		
		mCocosActivity.runOnUiThread(action);
	}
	
	void runOnGLThread(Runnable action) {
		
		mCocosActivity.runOnGLThread(action); 
	}
	
	public abstract void onPause();
	
	public abstract void onResume();
    
    /**
     * 不带回调的约定：
     * 	一般的使用不需要填写字段callbacksource，即认为回调没有用处。
     * 
     * 只有在当某些操作耗时较长，明确要求回调的情况下，js代码需要填写该字段。它的格式有如下要求：
     * 	1.以：起始。
     * 	2.接着是js端生成的回调函数的唯一id。
     * native端通过messager把消息发回该回调。
     */
    
    public abstract String onRequest(String command, List<String> params, String fullParam, JSPipelineMessager messager);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
    
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	
    }
    
	@Override
	public String apply(String fullRequestCommand) {
		
		String command = "";
		List<String> params = new ArrayList<String>();
		String fullParam = "";
		String callBackPipeline = null;
		
		// String.split drops trailing empty segments but keeps inner ones, so "cmd|a||" yields
		// ["cmd", "a"]; an empty request yields [""], giving command "".
		String[] cmds = fullRequestCommand.split("\\|"); 
		
		for(int i=0; i<cmds.length; i++){
			
		    if (i == 0) {

                command = cmds[i];
            }
            else {

                // The first ":" segment ends parsing, and later segments are ignored. Example:
                // "play|a|b|:12|x" gives command "play", params [a, b], fullParam "a|b" and
                // pipeline "12".
                if (cmds[i].startsWith(":")) {

                    callBackPipeline = cmds[i].substring(1);
                    break;
                }
                else {

                    params.add(cmds[i]);
                    if (fullParam.length() == 0) {
                        fullParam = cmds[i];
                    }
                    else {

                        fullParam += "|" + cmds[i];
                    }
                }
			}
		}

		// 管道对象
		JSPipelineMessager messager = new JSPipelineMessager(callBackPipeline);

		// 处理
		return onRequest(command, params, fullParam, messager);
	}

}
