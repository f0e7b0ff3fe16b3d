/*
 * Forwards analytics calls from the JavaScript bridge to MobclickAgent and UmengUtil by method
 * name. The first parameter carries the page, event or level name. onRequest returns null in every
 * case, so callers get no confirmation. Missing or malformed inputs are reported with toasts only
 * in umengEventDu.
 */
package org.alrivo;

import android.content.Intent;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.cocos2dx.javascript.CocosActivity;
import org.alrivo.util.StringUtil;
import org.alrivo.util.ToastTool;
import org.alrivo.util.UmengUtil;

//统计分析
public class Statistics extends APIBase {

    private CocosActivity context;
    public Statistics(CocosActivity cocosActivity) {
        super(cocosActivity);
        this.context = cocosActivity;
    }

    @Override
    public String onRequest(String method, final List<String> paramsList,String fullParam,final JSPipelineMessager messager) {
        String results = null;
        switch (method){
            case "umengPageStart":
                MobclickAgent.onPageStart(paramsList.get(0));
                break;
            case "umengPageEnd":
                MobclickAgent.onPageEnd(paramsList.get(0));
                break;
            // Needs at least two parameters. Attributes from the JSON at index 1 are attached only
            // when they parse to a non-empty map; otherwise the bare event is sent.
            case "umengEvent":
                String json = paramsList.get(1);
                if (StringUtil.isValid(json)){
                    HashMap<String,String> map = JsonUtil.getMapLists(json);
                    if (map != null && map.size() > 0) {
                        UmengUtil.getInstance().onEvent(context,paramsList.get(0),map);
                    }else {
                        UmengUtil.getInstance().onEvent(context,paramsList.get(0));
                    }
                }else {
                    UmengUtil.getInstance().onEvent(context,paramsList.get(0));
                }
                break;
            // Requires three parameters: name, attribute JSON and an integer duration. A
            // non-numeric duration such as "2.5" shows a parse-error toast, and JSON that yields
            // an empty map shows a missing-parameter toast. A JSON string that StringUtil rejects
            // sends nothing and shows nothing.
            case "umengEventDu":
                try {
                    if (paramsList.size() > 2) {
                        String jsons = paramsList.get(1);
                        int du = Integer.parseInt(paramsList.get(2));
                        if (StringUtil.isValid(jsons)){
                            HashMap<String,String> map = JsonUtil.getMapLists(jsons);
                            if (map != null && map.size() > 0) {
                                UmengUtil.getInstance().onEventValue(context,paramsList.get(0),map,du);
                            }else {
                                ToastTool.show(context,"缺少必选参数");
                            }
                        }
                    }else {
                        ToastTool.show(context,"缺少必选参数");
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    ToastTool.show(context,"统计数据解析错误");
                }
                break;
            // Level tracking passes only the level name at index 0.
            case "umengStartLevel":
                UmengUtil.getInstance().startLevel(context,paramsList.get(0));
                break;
            case "umengFailLevel":
                UmengUtil.getInstance().failLevel(context,paramsList.get(0));
                break;
            case "umengFinishLevel":
                UmengUtil.getInstance().finishLevel(context,paramsList.get(0));
                break;
            // Accepted without any action.
            case "pushSystemEvent":

                break;
            case "pushOperEvent":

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

    }
}
