/*
 * Starts payment through MiddleActivity and routes its results back to JavaScript. Each request
 * draws a random number that serves both as the activity request code and as the key under which
 * its messager is stored in activityEventMap. When MiddleActivity finishes, onActivityResult looks
 * up the messager by request code and forwards the returned string array.
 */
package org.alrivo;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.List;

import org.cocos2dx.javascript.CocosActivity;
import org.cocos2dx.javascript.CocosActivityUtils;
import org.alrivo.util.AppUtils;
import org.alrivo.util.MiddleActivity;

//调用平台支付
public class Payment extends APIBase {

    private CocosActivity context;
    /**
     * Keyed by request code. If the same random number is drawn again, the key maps to the newer
     * messager.
     */
    private HashMap<Integer,JSPipelineMessager> activityEventMap = new HashMap();
    public Payment(CocosActivity cocosActivity) {
        super(cocosActivity);
        this.context = cocosActivity;
    }

    @Override
    public String onRequest(final String method, final List<String> paramsList,String fullParam,final JSPipelineMessager messager) {
        String results = null;
        // Drawn once per call, before the switch, and captured by the UI-thread Runnables below.
        final int num = AppUtils.getSuiji(1,1000000);
        switch (method) {
            case "pay":
                this.context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Parameter layout: 0 price, 1 payNo, 2 payChannel, 3 notifyUrl, 4 title; the
                        // last two may be left out.
                        if (paramsList.size() > 2) {
                            // With fewer than three parameters nothing is registered or started,
                            // yet onRequest still returns "1".
                            activityEventMap.put(num, messager);

                            Bundle extras = new Bundle();
                            extras.putString("tag", "pay");
                            extras.putInt("requestCode", num);
                            extras.putString("payNo", paramsList.get(1));
                            String notifyUrl = paramsList.size() > 3 ? paramsList.get(3) : null;
                            // A notifyUrl that is absent, the text "null" in any case, or shorter
                            // than five characters (such as "abc") is replaced by a fixed fallback
                            // URL, and a toast warns the user.
                            if(notifyUrl == null || notifyUrl.equalsIgnoreCase("null") || notifyUrl.length() < 5){
                                extras.putString("notifyUrl", "http://gateway.example/pay/wx/notify");
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CocosActivityUtils.getInstance().showToast("[dev.user]notifyUrl无效,将使用测试地址发起支付,请留意。");
                                    }
                                });
                            }else{
                                extras.putString("notifyUrl", notifyUrl);
                            }
                            extras.putString("price", paramsList.get(0));
                            extras.putString("title", paramsList.size() > 4 ? paramsList.get(4) : null);
                            extras.putString("payChannel", paramsList.get(2));
                            MiddleActivity.startActivity(mCocosActivity, extras, num);
                        }
                    }
                });
                // Set before the queued Runnable runs, so "1" only means the request was queued.
                results = "1";
                break;
            case "getLastPayResult": //获取支付结果
                this.context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Registered before MiddleActivity starts so the result for this request
                        // code can find its messager. This case returns null.
                        activityEventMap.put(num, messager);
                        Bundle extras = new Bundle();
                        extras.putString("tag", "getLastPayResult");
                        extras.putInt("requestCode", num);
                        MiddleActivity.startActivity(mCocosActivity, extras, num);
                    }
                });
                break;
        }
        return results;
    }


    @Override
    public void onPause() {

    }
    @Override
    public void onResume() {

    }
    @Override // 用于接收 activity 回调
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Replies only when a messager is registered for the code and the Intent carries a
        // non-empty "msg" array. Otherwise nothing is sent.
        JSPipelineMessager messager = activityEventMap.get(requestCode);
        if(messager != null && data != null ){
            String []sarray = data.getStringArrayExtra("msg");
            if(sarray != null && sarray.length > 0)
                messager.sendMessage(sarray);
        }
    }
}
