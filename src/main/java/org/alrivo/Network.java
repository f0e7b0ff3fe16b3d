/*
 * Dispatches named requests from the JavaScript bridge to network checks, JSON HTTP calls and file
 * transfers. Each call reaches onRequest with a method name and a positional parameter list. Some
 * answers come back as the return string, others later through the JSPipelineMessager. httpRequest
 * is posted to the UI thread and replies from the HttpTool handler, while each upload and download
 * runs on a fresh thread inside FileUtil. Connectivity is checked through the NetworkTool
 * singleton, which is given the activity through init before every use.
 */
package org.alrivo;

import android.content.Intent;
import android.util.Log;

import com.veltelix.http.API;

import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.CocosActivity;
import org.alrivo.util.FileUtil;
import org.alrivo.util.HttpTool;
import org.alrivo.util.NetworkTool;
import org.alrivo.util.StringHandler;

public class Network extends APIBase {

    private CocosActivity context;

    public Network(CocosActivity cocosActivity) {
        super(cocosActivity);
        this.context = cocosActivity;
    }

    /**
     * Unknown method names and the asynchronous cases return null. Only
     * getInternetConnectionStatus and the two file transfers return a value directly.
     */
    @Override
    public String onRequest(String method, final List<String> paramsList,String fullParam,final JSPipelineMessager messager) {
        String results = null;
        switch (method) {
            case "isHostNameReachable":
                // Replies "1" only when the device is connected and the target in the first
                // parameter is reachable. Because of the &&, the reachability check is skipped
                // when the device is offline.
                if (NetworkTool.getInstance().init(context).isConnected() && NetworkTool.getInstance().init(context).isNetFileAvailable(paramsList.get(0)) ) {
                    messager.sendMessage("1");
                }else{
                    messager.sendMessage("0");
                }
                break;
            case "getInternetConnectionStatus":   //获取当前网络连接状态
                results = getNetworkType();
                break;
            case "httpRequest"://网络请求
                // The request is queued rather than run here, so onRequest returns null and the
                // result reaches JavaScript only through the messager.
                this.context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        httpRequest(paramsList,messager);
                    }
                });
                break;
            case "httpPostFile":
                //网络状况是否良好
                if (NetworkTool.getInstance().init(context).isConnected()) {
                    // Returns "1" as soon as the upload thread starts, not when it finishes. A "0"
                    // means nothing was started and the messager gets no reply; the download case
                    // below follows the same rule.
                    httpPostFile(paramsList,messager);
                    return "1";
                }else {
                    return "0";
                }
            case "httpDownload": //下载文件
                //网络状况是否良好
                if (NetworkTool.getInstance().init(context).isConnected()) {
                    httpDownload(paramsList,messager);
                    return "1";
                }else{
                    return "0";
                }
        }
        return results;
    }

    /**
     * Collapses the NetworkTool type string into a code. An empty string gives "0", "WIFI" in any
     * case gives "1", and anything else, such as "4G" or null, gives "2".
     */
    public String getNetworkType(){
        String net = NetworkTool.getInstance().init(context).getNetworkType();
        if ("".equals(net)) {
            return "0";
        } else if ("WIFI".equalsIgnoreCase(net)) {
            return "1";
        } else {
            return "2";
        }
    }

    private void httpDownload(final List<String> paramsList,final JSPipelineMessager messager) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtil.downFile(paramsList,messager);
            }
        }).start();
    }

    private void httpPostFile(final List<String> paramsList,final JSPipelineMessager messager) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtil.uploadFile(paramsList,messager);
            }
        }).start();
    }

    /**
     * Reads positional parameters: 0 domain, 1 key (only logged), 2 timeout in ms, 3 verb, 5 api
     * path, 6 JSON params. Index 4 is not read, so the list needs at least seven entries. A verb
     * other than get or post sends no reply.
     */
    private void httpRequest(final List<String> paramsList,final JSPipelineMessager messager){
        String domain = paramsList.get(0);
        String api = paramsList.get(5);
        String key = paramsList.get(1);
        int timeout = 30000;
        // An unparsable timeout such as "abc" keeps the 30000 ms default, while "5000" gives 5000.
        try {
            timeout = Integer.parseInt(paramsList.get(2));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        String method = paramsList.get(3);
        String param = paramsList.get(6);
        Map<String, Object> params = JsonUtil.getMapList(param);
        Log.i("httpRequest",domain+"--"+api+"--"+key+"--"+timeout+"--"+param+"--"+params.size()+"--"+method);
        if ("get".equalsIgnoreCase(method)) {
              // For GET the params map goes into API.getDomainUrl to build the URL. For POST the
              // URL is built without it, and the map is passed to HttpTool.post separately.
              httpRequestWithGet(messager,API.getDomainUrl(domain,api,params),timeout);
        }else if ("post".equalsIgnoreCase(method)){
              httpRequestWithPost(messager,API.getPostDomainUrl(domain,api),timeout,params);
        }

    }
    //post请求
    private void httpRequestWithPost(final JSPipelineMessager messager,String url, int timeout, Map<String, Object> params) {
        if (HttpTool.checkNetwork(context)) {
            HttpTool.post(context, url, timeout, params, new StringHandler(null) {

                @Override
                public void success(String content) {
                    if (content != null) {
                        messager.sendMessage("200",content);
                    } else {
                        messager.sendMessage("200", "");
                    }
                }

                @Override
                public void failure(int statusCode, String result, Throwable e) {
                    messager.sendMessage("-1");
                }

            }, new String[]{"utf-8"});
        }else {
            messager.sendMessage("-1");
        }
    }
    //get请求
    private void httpRequestWithGet(final JSPipelineMessager messager,String url, int timeout) {
        if (HttpTool.checkNetwork(context)) {
            HttpTool.get(context, url, timeout, new StringHandler(null) {
                @Override
                public void success(String content) {
                    if (content != null) {
                        messager.sendMessage("200",content);
                    } else {
                        messager.sendMessage("200", "");
                    }
                }

                @Override
                public void failure(int statusCode, String result, Throwable e) {
                    messager.sendMessage("-1");
                }

            });
        }else {
            messager.sendMessage("-1");
        }
    }

    @Override
    public void onPause() {

    }
    @Override
    public void onResume() {

    }
    @Override // 用于接收 activity 回调
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
