/*
 * Asks the update server what to do for a given app id and bundle hash. getInfo builds a JSON body
 * with appWebId and md5, and commonPost sends it through PostJSONHttp. commonPost then reads the
 * response's "data" object into an InfoObj, and each non-empty nested string (patch, newBundle,
 * target, web) is parsed again into its own typed object. The methods block on network I/O, so
 * callers run them off the main thread.
 */
package util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClientUtil {
    /**
     * Every exception is reported as CONNECTION_FAILED with connection false, timeouts included. A
     * readable body comes back through setConnectionResult with connection true. When the response
     * has no entity, resobj stays null and null is returned.
     */
    public HttpResultObject<String> PostJSONHttp(String url,String jsonStr){
        HttpResultObject<String> resobj = null;
        StringBuilder sb = new StringBuilder();
        HttpClient httpclient = new DefaultHttpClient();
        // Both the connect and the read timeout are 10000 ms, so a silent server fails after about
        // 10 seconds per phase.
        httpclient.getParams().setParameter("http.connection.timeout", 10000);
        httpclient.getParams().setParameter("http.socket.timeout", 10000);
        HttpPost httpRequest = new HttpPost(url);
        try
        {
            StringEntity se = new StringEntity(jsonStr, HTTP.UTF_8);
            Log.v("result", "httpEntity1:" + url);
            httpRequest.setEntity(se);
            Log.v("result", "httpEntity2:" + jsonStr);
            httpRequest.setHeader("Content-Type","application/json");      //标头封装
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            Log.v("result", "httpEntity3:" + jsonStr);
            HttpEntity httpEntity = httpResponse.getEntity();
            Log.v("result", "httpEntity:" + httpEntity.toString());
            if (httpEntity != null)
            {
                InputStream instream = httpEntity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(instream, HTTP.UTF_8), 8);
                String line = null;
                // readLine strips line breaks, so a multi-line body is joined into one string
                // without newlines, which does not change the meaning of JSON text.
                while ((line = reader.readLine()) != null)
                {
                    sb.append(line);
                }
                Log.e("result", "httpEntity:" + sb.toString());
                resobj = new HttpResultObject<String>();
                resobj.setConnectionResult(sb.toString());
            }
        } catch (ConnectTimeoutException cte) {
            resobj = new HttpResultObject<String>();
            resobj.setError(HttpResultObject.CONNECTION_FAILED);
        } catch (ClientProtocolException e) {
            resobj = new HttpResultObject<String>();
            resobj.setError(HttpResultObject.CONNECTION_FAILED);
        } catch (IOException e) {
            resobj = new HttpResultObject<String>();
            resobj.setError(HttpResultObject.CONNECTION_FAILED);
        } catch (Exception e) {
            resobj = new HttpResultObject<String>();
            resobj.setError(HttpResultObject.CONNECTION_FAILED);
        }
        return resobj;
    }

    public InfoObj commonPost(String url, String str) {
        InfoObj Infobj=new InfoObj();
        HttpResultObject<String> result = PostJSONHttp(url,str);

        // isConnection is true only when setConnectionResult stored a body. Any transport error
        // marks the info as failed.
        if (result.isConnection()) {
            try {
                // getResult("") turns a missing body into "", which JSONObject rejects; that lands
                // in the JSONException branch and sets the error flag.
                JSONObject js = new JSONObject(result.getResult(""));
                // A missing "data" key throws JSONException. A nested object comes back as its
                // JSON text, so an empty object reads as "{}".
                String data = js.getString("data");

                if (data.equals("{}")) {
                    Infobj.setError(true);
                }else {
                    JsonToBeanUtil<InfoObj> json = new JsonToBeanUtil<InfoObj>();
                    // The result replaces the InfoObj created above, so everything set later
                    // applies to the parsed bean.
                    Infobj = json.getJSON(data, InfoObj.class);

                    // Null, "", "null" and "{}" all skip parsing, so the matching typed object
                    // stays null; the welcome activity treats a null patch object as a failure.
                    if(!ADutil.isNull(Infobj.getPatch())&&!Infobj.getPatch().equals("{}")) {
                        JsonToBeanUtil<PatchObj> patch = new JsonToBeanUtil<PatchObj>();
                        PatchObj patchObj = patch.getJSON(Infobj.getPatch(), PatchObj.class);
                        Infobj.setPatchObj(patchObj);
                    }

                    if(!ADutil.isNull(Infobj.getNewBundle())&&!Infobj.getNewBundle().equals("{}")) {
                        JsonToBeanUtil<NewBundleObj> newBundle = new JsonToBeanUtil<NewBundleObj>();
                        NewBundleObj newBundleObj = newBundle.getJSON(Infobj.getNewBundle(), NewBundleObj.class);
                        Infobj.setNewBundleObj(newBundleObj);
                    }


                    if(!ADutil.isNull(Infobj.getTarget())&&!Infobj.getTarget().equals("{}")) {
                        JsonToBeanUtil<TargetObj> target = new JsonToBeanUtil<TargetObj>();
                        TargetObj targetObj = target.getJSON(Infobj.getTarget(), TargetObj.class);
                        Infobj.setTargetObj(targetObj);
                    }


                    if(!ADutil.isNull(Infobj.getWeb())&&!Infobj.getWeb().equals("{}")) {
                        JsonToBeanUtil<WebObj> web = new JsonToBeanUtil<WebObj>();
                        WebObj webObj = web.getJSON(Infobj.getWeb(), WebObj.class);
                        Infobj.setWebObj(webObj);
                    }

                    // The error flag is cleared only after all four nested parts are processed.
                    Infobj.setError(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Infobj.setError(true);
            }

        }else {
            Infobj.setError(true);
        }

        return Infobj;
    }

    public InfoObj getInfo(String url,String appWebId,String md5){
        String str = getJsonStr(appWebId,md5);
        return commonPost(url,str);
    }

    /**
     * A JSONException leaves str as "" and the server receives an empty body. A null md5 removes
     * the key, as org.json's put does for null values, so the body then lacks "md5".
     */
    private String getJsonStr(String appWebId,String md5){
        String str = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appWebId", appWebId);
            jsonObject.put("md5",md5);
            str = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }
}
