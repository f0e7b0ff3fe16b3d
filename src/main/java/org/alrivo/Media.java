/*
 * Opens a video player activity for script requests and routes its result back to the requester.
 * onRequest stores the request's messager under a request code and starts PlayVideoViewActivity
 * with that code. onActivityResult removes the messager by that code and forwards the returned msg
 * string array to it.
 */
package org.alrivo;

import android.content.Intent;

import com.veltelix.video.PlayVideoViewActivity;

import java.util.HashMap;
import java.util.List;

import org.cocos2dx.javascript.CocosActivity;
import org.alrivo.util.AppUtils;

public class Media extends APIBase {
    CocosActivity context;
    /**
     * Maps a request code to the messager awaiting that activity's result.
     */
    private HashMap<Integer, JSPipelineMessager> activityEventMap = new HashMap<Integer, JSPipelineMessager>();
    public Media(final CocosActivity cocosActivity) {
        super(cocosActivity);
        context = cocosActivity;
    }

    @Override
    public String onRequest(final String action, final List<String> params, String fullParam, final JSPipelineMessager messager) {
        // Code from AppUtils.getSuiji(1,1000000); if two pending requests get the same code, the
        // later messager replaces the earlier one in the map.
        final int reqCode = AppUtils.getSuiji(1,1000000);
        switch (action) {
            case "videoPlayerOpen": {
                if (params != null && params.size() > 0) {
                    activityEventMap.put(reqCode, messager);
                    context.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            PlayVideoViewActivity.startActivity(context, params, reqCode);
                        }
                    });
                }
                break;
            }
            case "videoPlayerClose": {
                break;
            }
            default:
                break;
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Removed even when nothing is sent, so a result without data or messages still frees the
        // entry.
        JSPipelineMessager messager = activityEventMap.remove(requestCode);
        if(messager!=null && data!=null) {
            String[] sarray = data.getStringArrayExtra("msg");
            if(sarray!=null && sarray.length>0) {
                messager.sendMessage(sarray);
            }
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

}
