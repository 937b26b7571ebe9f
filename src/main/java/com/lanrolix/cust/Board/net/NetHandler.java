/*
 * Sends the board's GET, POST, PUT and DELETE requests over OkHttp on background AsyncTasks and
 * hands each JSON reply to a NetListener. Each public API_ method checks connectivity, rebuilds
 * the client, stores its inputs in instance fields, appends query parameters to the URL, cancels
 * any running task of the same method and starts a new one. A task copies the listener and loading
 * flag when it is created, but reads context, client and the body inputs from the handler when it
 * runs, so those hold whatever the latest call stored. Every request carries the stored access
 * token as a header, and a first 401 makes the task call StaticObj2.cnsLoginInfo before it reports
 * failure.
 */
package com.lanrolix.cust.Board.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.lanrolix.R;
import com.lanrolix.StaticObj2;
import com.lanrolix.Util.CLoading;
import com.lanrolix.Util.PrefUtil;
import com.lanrolix.cust.Board.item.AddPhotosItem;
import com.lanrolix.cust.Board.item.LinkSpecCustom;
import com.lanrolix.cust.Board.item.OpenGraphData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class NetHandler{
    /**
     * At most one task per HTTP method is kept: each API_ call cancels the one held here before
     * replacing it, so only the newest request of that method reports back.
     */
    PostTask postTask;
    GetTask getTask;
    PutTask putTask;
    DeleteTask deleteTask;
    /**
     * Replaced by initClient on every API_ call; tasks read this field when doInBackground runs,
     * not when they are created.
     */
    OkHttpClient client;

    /**
     * formParams is read by the POST, PUT and DELETE tasks, while photos, deletedPhotoIds and
     * links are set and read only on the POST path; tasks read all of them from here while
     * running.
     */
    HashMap<String, String> formParams;
    ArrayList<AddPhotosItem> photos;
    ArrayList<String> deletedPhotoIds;
    ArrayList<LinkSpecCustom> links;

    /**
     * listener and showLoading are copied into each task at construction, so the API_ methods must
     * assign them first; context is read live by the tasks and by compressImage.
     */
    NetListener listener;
    Context context;
    boolean showLoading;
    /**
     * Shared by all four tasks. The first 401 triggers a re-login and sets this flag, and any
     * later 401 is then reported as a plain failure instead of a second re-login. Any
     * successful request (GET, POST, PUT or DELETE) clears it.
     */
    boolean loginRetried = false;

    /**
     * Outcomes passed from doInBackground to onPostExecute: success, a first 401 that asks for a
     * new login, and any other failure.
     */
    final int resultSuccess = 0;
    final int resultRelogin = 1;
    final int resultFail = 2;

    /**
     * Builds a fresh client with a 10 MiB response cache (10 × 1024 × 1024 = 10,485,760 bytes) in
     * the app cache directory and 60-second connect, write and read timeouts.
     */
    private void initClient(final Context context) {

        // Cache 적용 (캐시 디렉토리, 캐시 용량)
        Cache cache = new Cache(context.getCacheDir(), 10 * 1024 * 1024);
        client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .cache(cache)
                .build();
    }

    /**
     * Appends params to the URL's query and runs a GetTask. When offline it shows a dialog and
     * returns without calling the listener. A URL that HttpUrl.parse cannot read gives null, so
     * the chain throws, the catch prints it and no task starts, which also leaves the listener
     * uncalled.
     */
    public void API_GetType(FragmentManager fm, Context context, String api, HashMap<String, String> params, boolean showLoading, NetListener listener) {
        if (!StaticObj2.isOnline(context)) {
            String errorTitle, errorMsg;
            errorTitle = context.getString(R.string.error_online_check_title);
            errorMsg = context.getString(R.string.error_online_check_msg);
            CLoading.showMessageDialog(fm, context, errorTitle, errorMsg);
            return;
        }
        /*  네트워크 사용 가능할 경우 api호출 */
        initClient(context);

        // These must be set before new GetTask() below, because the task copies listener and
        // showLoading in its field initializers.
        this.context = context;
        this.listener = listener;
        this.showLoading = showLoading;
        try {
            HttpUrl httpUrl =
                    HttpUrl.parse(api)
                            .newBuilder().build();
            HttpUrl.Builder builder = httpUrl.newBuilder();

            //  GET 매개변수 파라미터 Nullcheck
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // addEncodedQueryParameter adds names and values as given, so they must
                    // already be percent-encoded; a null key or value throws here and lands in the
                    // catch.
                    builder.addEncodedQueryParameter(entry.getKey().toString(), entry.getValue().toString());
                }
            }
            httpUrl = builder.build();

            api = httpUrl.toString();
            // cancel(true) interrupts a running GetTask, and AsyncTask then skips its
            // onPostExecute, so the earlier caller's listener gets no callback.
            if (getTask != null) {
                getTask.cancel(true);
                getTask = null;
            }
            getTask = new GetTask();
            getTask.execute(api);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the body inputs for PostTask and appends params to the URL's query; PostTask sends a
     * multipart body when photos or deletedPhotoIds is non-null. Offline, it shows a dialog and
     * returns, as API_GetType does.
     */
    public void API_PostType(FragmentManager fm, Context context, String api, HashMap<String, String> params, HashMap<String, String> formParams, ArrayList<LinkSpecCustom> links, ArrayList<AddPhotosItem> photos, ArrayList<String> deletedPhotoIds, boolean showLoading, NetListener listener) {
        if (!StaticObj2.isOnline(context)) {
            String errorTitle, errorMsg;
            errorTitle = context.getString(R.string.error_online_check_title);
            errorMsg = context.getString(R.string.error_online_check_msg);
            CLoading.showMessageDialog(fm, context, errorTitle, errorMsg);
            return;
        }
        /*  네트워크 사용 가능할 경우 api호출 */
        initClient(context);

        this.context = context;
        this.listener = listener;
        this.showLoading = showLoading;
        this.formParams = formParams;
        this.links = links;
        this.photos = photos;
        this.deletedPhotoIds = deletedPhotoIds;

        try {
            HttpUrl httpUrl =
                    HttpUrl.parse(api)
                            .newBuilder().build();
            HttpUrl.Builder builder = httpUrl.newBuilder();

            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.addEncodedQueryParameter(entry.getKey().toString(), entry.getValue().toString());
                }
            }
            httpUrl = builder.build();

            api = httpUrl.toString();
            if (postTask != null) {
                postTask.cancel(true);
                postTask = null;
            }
            postTask = new PostTask();
            postTask.execute(api);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the other API_PostType except that being offline is reported with a long Toast, so
     * no FragmentManager is needed.
     */
    public void API_PostType(Context Context, String api, HashMap<String, String> params, HashMap<String, String> formParams, ArrayList<LinkSpecCustom> links, ArrayList<AddPhotosItem> photos, ArrayList<String> deletedPhotoIds, boolean showLoading, NetListener listener) {
        if (!StaticObj2.isOnline(Context)) {
            Toast.makeText(Context, Context.getString(R.string.error_online_check_msg), Toast.LENGTH_LONG).show();
            return;
        }
        /*  네트워크 사용 가능할 경우 api호출 */
        initClient(Context);

        this.context = Context;
        this.listener = listener;
        this.showLoading = showLoading;
        this.formParams = formParams;
        this.links = links;
        this.photos = photos;
        this.deletedPhotoIds = deletedPhotoIds;

        try {
            HttpUrl httpUrl =
                    HttpUrl.parse(api)
                            .newBuilder().build();
            HttpUrl.Builder builder = httpUrl.newBuilder();

            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.addEncodedQueryParameter(entry.getKey().toString(), entry.getValue().toString());
                }
            }
            httpUrl = builder.build();

            api = httpUrl.toString();
            if (postTask != null) {
                postTask.cancel(true);
                postTask = null;
            }
            postTask = new PostTask();
            postTask.execute(api);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * PutTask sends formParams as a url-encoded body; photos, links and deletedPhotoIds keep
     * whatever an earlier POST stored, and PUT does not read them.
     */
    public void API_PutType(FragmentManager fm, Context context, String api, HashMap<String, String> params, HashMap<String, String> formParams, boolean showLoading, NetListener listener) {
        if (!StaticObj2.isOnline(context)) {
            String errorTitle, errorMsg;
            errorTitle = context.getString(R.string.error_online_check_title);
            errorMsg = context.getString(R.string.error_online_check_msg);
            CLoading.showMessageDialog(fm, context, errorTitle, errorMsg);
            return;
        }
        /*  네트워크 사용 가능할 경우 api호출 */
        initClient(context);

        this.context = context;
        this.listener = listener;
        this.showLoading = showLoading;
        this.formParams = formParams;

        try {
            HttpUrl httpUrl =
                    HttpUrl.parse(api)
                            .newBuilder().build();
            HttpUrl.Builder builder = httpUrl.newBuilder();

            //  PUT 매개변수 파라미터 Nullcheck
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.addEncodedQueryParameter(entry.getKey().toString(), entry.getValue().toString());
                }
            }
            httpUrl = builder.build();

            api = httpUrl.toString();

            if (putTask != null) {
                putTask.cancel(true);
                putTask = null;
            }
            putTask = new PutTask();
            putTask.execute(api);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like API_PutType but runs a DeleteTask, which also puts formParams in the request body.
     */
    public void API_DeleteType(FragmentManager fm, Context context, String api, HashMap<String, String> params, HashMap<String, String> formParams, boolean showLoading, NetListener listener) {
        if (!StaticObj2.isOnline(context)) {
            String errorTitle, errorMsg;
            errorTitle = context.getString(R.string.error_online_check_title);
            errorMsg = context.getString(R.string.error_online_check_msg);
            CLoading.showMessageDialog(fm, context, errorTitle, errorMsg);
            return;
        }
        /*  네트워크 사용 가능할 경우 api호출 */
        initClient(context);

        this.context = context;
        this.listener = listener;
        this.showLoading = showLoading;
        this.formParams = formParams;

        try {
            HttpUrl httpUrl =
                    HttpUrl.parse(api)
                            .newBuilder().build();
            HttpUrl.Builder builder = httpUrl.newBuilder();

            //  DELETE 매개변수 파라미터 Nullcheck
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.addEncodedQueryParameter(entry.getKey().toString(), entry.getValue().toString());
                }
            }
            httpUrl = builder.build();

            api = httpUrl.toString();

            // Only a DELETE task is cancelled here; a GET, POST or PUT in flight keeps running
            // alongside the new one.
            if (deleteTask != null) {
                deleteTask.cancel(true);
                deleteTask = null;
            }
            deleteTask = new DeleteTask();
            deleteTask.execute(api);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a downsampled, EXIF-rotated JPEG of filePath under outputName in a folder of the
     * public Pictures directory and returns that File. It is called from PostTask's background
     * thread and reads the context field for the folder name.
     */
    private File compressImage(String filePath, String outputName) {
        // decodeFile returns null for a file it cannot decode; the getWidth call below then throws
        // out of this method into PostTask's catch, failing the request with [E].
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);

        int width = 768;
        int height = 1366;

        // Downsampling happens only when both sides reach 768 by 1366, so a 5000 by 1000 image is
        // kept at full size.
        if(bitmap.getWidth() >= width && bitmap.getHeight() >= height){

            int scale = 1;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;

            // Each pass doubles inSampleSize and decodes the file again until either side drops
            // below its limit. For 3000 by 4000: scale 2 gives 1500 by 2000, still over both
            // limits, then scale 4 gives 750 by 1000 and the loop stops, since 750 < 768.
            while(bitmap.getWidth() >= width && bitmap.getHeight() >= height){
                scale *= 2;
                options.inSampleSize = scale;
                bitmap = BitmapFactory.decodeFile(filePath, options);
            }
        }

        try{
            ExifInterface exif = new ExifInterface( filePath );
            int exifOrientation = exif.getAttributeInt( ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL );

            int exifDegree = 0;
            // Only the three rotation tags turn the image; ROTATE_270 is applied as -90, which
            // turns the same way as 270. Flipped or transposed tags leave exifDegree at 0.
            switch ( exifOrientation ) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    exifDegree = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    exifDegree = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    exifDegree = -90;
                    break;
            }

            if ( exifDegree != 0 ) {
                Matrix matrix = new Matrix();
                matrix.setRotate( exifDegree );

                bitmap = Bitmap.createBitmap(
                        bitmap,
                        0,
                        0,
                        bitmap.getWidth(),
                        bitmap.getHeight(),
                        matrix,
                        false);
            }
        }catch(Exception e){
            // A failure reading EXIF leaves the bitmap unrotated, and compression still goes
            // ahead.
            e.printStackTrace();
        }

        // The loop subtracts 5 before each compress, so starting at 104 the tried qualities are
        // 99, 94, ..., 9, 4: at most 20 passes.
        int initQuality = 104;
        int size = 100 * 1024;

        int quality = initQuality;
        ByteArrayOutputStream stream = null;
        // size starts at the 102,400-byte limit, so the loop runs at least once. It stops at the
        // first quality whose output is under that limit, or at quality 4, the last one above 0.
        while(size >= (100 * 1024) && quality > 4){
            // Each pass compresses into a new in-memory stream only to measure its size; the file
            // below is written by compressing again at the chosen quality.
            stream = new ByteArrayOutputStream();
            quality -= 5;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            size = stream.toByteArray().length;
        }

        File rFile = null;
        try {
            // The folder name comes from the temp_folder string resource and sits under the shared
            // Pictures directory; the result of mkdirs is not checked, so a failure there shows up
            // as the FileOutputStream error below.
            File pictureDir = new File(Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES), context.getString(R.string.temp_folder));
            if (!pictureDir.exists()) {
                //디렉토리 생성
                pictureDir.mkdirs();
            }

            File file = new File(pictureDir.getPath(), outputName);
            // rFile is set before the stream opens, so the caller still gets this path if writing
            // fails; an existing file with the same name is overwritten.
            rFile = file;
            OutputStream fOut = null;
            fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
            fOut.flush();
            fOut.close();

        }
        catch(Exception e) {
            e.printStackTrace();
        }

        // Null only when an exception comes before the file path is built.
        return rFile;
    }

    /**
     * Sends a GET with the access-token header, parses the reply as JSON, and then reports to the
     * listener on the main thread.
     */
    private class GetTask extends AsyncTask<String, Void, Integer> {
        /**
         * Captured when the task is constructed, so a later API_ call that swaps the handler's
         * listener does not redirect this task's result.
         */
        final NetListener listener = NetHandler.this.listener;
        final boolean showLoading = NetHandler.this.showLoading;
        String responseBody;
        JSONObject json;
        String errorTitle, errorMessage;

        @Override
        protected void onPreExecute() {
            responseBody = "";
            errorTitle = "";
            errorMessage = "";
            if (showLoading) {
                CLoading.showLoading(context);
            }
        }

        @Override
        protected Integer doInBackground(String... _api) {

            try {

                Request.Builder builder = new Request.Builder();

                builder.url(_api[0]);
                // The token is read from the CNS_ACCESS_TOKEN preference on every request, so a
                // token stored between calls is used by the next request.
                builder.addHeader("access_token", PrefUtil.getAppSharedString(context, "CNS_ACCESS_TOKEN", ""));

                Request request = builder.build();
                // execute blocks this background thread until a reply arrives or a timeout
                // expires; a connection failure or timeout throws IOException, which is reported
                // with the [IOE] suffix.
                Response response = client.newCall(request).execute();
                responseBody = response.body().string();
                // The body is parsed before the status is checked, so any reply that is not a JSON
                // object, success or error alike, throws JSONException and falls to the generic
                // catch with [E].
                json = new JSONObject(responseBody);
                if (response.isSuccessful()) {
                    loginRetried = false;
                    return resultSuccess;
                }else if(response.code() == 401){
                    // A 401 becomes resultRelogin only if no re-login has been tried since the
                    // last success; otherwise it is a plain failure. Either way the message
                    // carries the reply's status_code, and a reply without that key throws into
                    // the [E] catch.
                    errorTitle = context.getString(R.string.error_title);
                    errorMessage = context.getString(R.string.error_msg) + " [" + json.getString("status_code") + "]";

                    return loginRetried ? resultFail: resultRelogin;
                }else{
                    // Any other non-2xx status falls out of the if chain to the final return
                    // resultFail.
                    errorTitle = context.getString(R.string.error_title);
                    errorMessage = context.getString(R.string.error_msg) + " [" + json.getString("status_code") + "]";
                }
            } catch (IOException e) {
                errorTitle = context.getString(R.string.error_title);
                errorMessage = context.getString(R.string.error_msg) + " [IOE]";
            } catch (Exception e) {
                errorTitle = context.getString(R.string.error_title);
                errorMessage = context.getString(R.string.error_msg) + " [E]";
            }

            return resultFail;
        }

        /**
         * Runs on the main thread and hides the indicator before any callback. The relogin branch
         * does not resend the request; the caller still gets onFail with the 401 message. If a
         * listener callback throws, the catch reports a generic [E] failure through onFail, so a
         * listener can see onSuccess followed by onFail.
         */
        @Override
        protected void onPostExecute(Integer result) {
            try {
                if (showLoading) {
                    CLoading.hideLoading();
                }
                if(result == resultSuccess) {
                    listener.onSuccess(json);
                }else if (result == resultRelogin){
                    // Set here rather than in doInBackground, so a 401 that any task reads after
                    // this point returns resultFail.
                    loginRetried = true;
                    StaticObj2.cnsLoginInfo(context);
                    listener.onFail(errorTitle, errorMessage);
                }else{
                    listener.onFail(errorTitle, errorMessage);
                }
            } catch (Exception e) {
                errorTitle = context.getString(R.string.error_title);
                errorMessage = context.getString(R.string.error_msg) + " [E]";
                listener.onFail(errorTitle, errorMessage);
            }
        }
    }
    /**
     * Builds a multipart body when photos or deletedPhotoIds is non-null, even if empty, and a
     * url-encoded form otherwise. Both carry formParams and, when links has entries, Open Graph
     * fields for its first link.
     */
    private class PostTask extends AsyncTask<String, Void, Integer> {
        final NetListener listener = NetHandler.this.listener;
        final boolean showLoading = NetHandler.this.showLoading;
        String responseBody;
        JSONObject json;
        String errorTitle, errorMessage;

        RequestBody requestBody;

        @Override
        protected void onPreExecute() {
            responseBody = "";
            errorTitle = "";
            errorMessage = "";
            if (showLoading) {
                CLoading.showLoading(context);
            }
        }

        @Override
        protected Integer doInBackground(String... _api) {

            try {
                if (photos != null || deletedPhotoIds != null) {
                    MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

                    if (formParams != null) {
                        for (Map.Entry<String, String> entry : formParams.entrySet()){
                            builder.addFormDataPart(entry.getKey().toString(), entry.getValue().toString());
                        }
                    }

                    // Open Graph
                    if(links != null && links.size() > 0){
                        try {
                            // Open Graph is built from the first link only, inside doInBackground;
                            // any exception is printed and the request goes on, keeping whatever
                            // meta_og_ parts were added before it.
                            OpenGraph openGraph = new OpenGraph.Builder(links.get(0).getUrl()).build();
                            OpenGraphData openGraphData = openGraph.getOpenGraph();
                            if(openGraphData != null){
                                builder.addFormDataPart("meta_og_title", openGraphData.getTitle(context).toString());
                                builder.addFormDataPart("meta_og_image", openGraphData.getImage().toString());
                                builder.addFormDataPart("meta_og_url", openGraphData.getUrl().toString());
                                builder.addFormDataPart("meta_og_desc", openGraphData.getDescription(context).toString());
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    // Each deleted id becomes its own part under the repeated name photos_deleted.
                    if(deletedPhotoIds != null && deletedPhotoIds.size() > 0){
                        for(int i = 0; i < deletedPhotoIds.size(); i++){
                            builder.addFormDataPart("photos_deleted", deletedPhotoIds.get(i));
                        }
                    }

                    if(photos != null && photos.size() > 0){
                        for(int i = 0; i < photos.size(); i++){
                            // Only items whose timeline type is L are uploaded, and the rest are
                            // skipped. Each one is shrunk by compressImage to a temp file named
                            // after the item and sent as a repeated photos part with the item's
                            // MIME type.
                            if(photos.get(i).getTimelineType().equals("L")){
                                MediaType MEDIA_TYPE = MediaType.parse(photos.get(i).getTimelineFileMimeType());
                                File imgFile = compressImage(photos.get(i).getTimelineFilePath(), photos.get(i).getTimelineFileName());
                                builder.addFormDataPart("photos", photos.get(i).getTimelineFileName(), RequestBody.create(MEDIA_TYPE, imgFile));
                            }
                        }
                    }

                    requestBody = builder.build();
                } else{
                    // Without photo lists the same fields go out as
                    // application/x-www-form-urlencoded, and FormBody.Builder percent-encodes the
                    // names and values.
                    FormBody.Builder builder = new FormBody.Builder();

                    if (formParams != null) {
                        for (Map.Entry<String, String> entry : formParams.entrySet()){
                            builder.add(entry.getKey().toString(), entry.getValue().toString());
                        }
                    }

                    // Open Graph
                    if(links != null && links.size() > 0){
                        try {
                            OpenGraph openGraph = new OpenGraph.Builder(links.get(0).getUrl()).build();
                            OpenGraphData openGraphData = openGraph.getOpenGraph();
                            if(openGraphData != null){
                                builder.add("meta_og_title", openGraphData.getTitle(context).toString());
                                builder.add("meta_og_image", openGraphData.getImage().toString());
                                builder.add("meta_og_url", openGraphData.getUrl().toString());
                                builder.add("meta_og_desc", openGraphData.getDescription(context).toString());
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    requestBody = builder.build();
                }

                Request.Builder builder = new Request.Builder();

                builder.url(_api[0]);
                builder.addHeader("access_token", PrefUtil.getAppSharedString(context, "CNS_ACCESS_TOKEN", ""));
                // The URL, token header and outcome rules are the same as in GetTask; only the
                // method and body differ.
                builder.post(requestBody);
                Request request = builder.build();

                Response response = client.newCall(request).execute();
                responseBody = response.body().string();
                json = new JSONObject(responseBody);
                if (response.isSuccessful()) {
                    loginRetried = false;
                    return resultSuccess;
                }else if(response.code() == 401){
                    errorTitle = context.getString(R.string.error_title);
                    errorMessage = context.getString(R.string.error_msg) + " [" + json.getString("status_code") + "]";

                    return loginRetried ? resultFail: resultRelogin;
                }else{
                    errorTitle = context.getString(R.string.error_title);
                    errorMessage = context.getString(R.string.error_msg) + " [" + json.getString("status_code") + "]";
                }
            } catch (IOException e) {
                errorTitle = context.getString(R.string.error_title);
                errorMessage = context.getString(R.string.error_msg) + " [IOE]";
            } catch (Exception e) {
                errorTitle = context.getString(R.string.error_title);
                errorMessage = context.getString(R.string.error_msg) + " [E]";
            }

            return resultFail;
        }

        /**
         * Same dispatch as GetTask.onPostExecute; a POST that got resultRelogin is not resent by
         * this class.
         */
        @Override
        protected void onPostExecute(Integer result) {
            try {
                if (showLoading) {
                    CLoading.hideLoading();
                }

                if(result == resultSuccess) {
                    listener.onSuccess(json);
                }else if (result == resultRelogin){
                    loginRetried = true;
                    StaticObj2.cnsLoginInfo(context);
                    listener.onFail(errorTitle, errorMessage);
                }else{
                    listener.onFail(errorTitle, errorMessage);
                }
            } catch (Exception e) {
                errorTitle = context.getString(R.string.error_title);
                errorMessage = context.getString(R.string.error_msg) + " [E]";
                listener.onFail(errorTitle, errorMessage);
            }
        }
    }

    /**
     * Sends formParams as a url-encoded PUT body, empty when formParams is null, with the same
     * header, parsing and 401 rules as GetTask.
     */
    private class PutTask extends AsyncTask<String, Void, Integer> {
        final NetListener listener = NetHandler.this.listener;
        final boolean showLoading = NetHandler.this.showLoading;
        String responseBody;
        JSONObject json;
        String errorTitle, errorMessage;

        RequestBody requestBody;

        @Override
        protected void onPreExecute() {
            responseBody = "";
            errorTitle = "";
            errorMessage = "";
            if (showLoading) {
                CLoading.showLoading(context);
            }
        }

        @Override
        protected Integer doInBackground(String... _api) {

            try {
                FormBody.Builder builder = new FormBody.Builder();

                if (formParams != null) {
                    for (Map.Entry<String, String> entry : formParams.entrySet()){
                        builder.add(entry.getKey().toString(), entry.getValue().toString());
                    }
                }

                // A FormBody with no fields still gives a zero-length body, and OkHttp requires a
                // non-null body for PUT.
                requestBody = builder.build();

                Request.Builder builder2 = new Request.Builder();

                builder2.url(_api[0]);
                builder2.addHeader("access_token", PrefUtil.getAppSharedString(context, "CNS_ACCESS_TOKEN", ""));
                builder2.put(requestBody);
                Request request = builder2.build();
                Response response = client.newCall(request).execute();
                responseBody = response.body().string();
                json = new JSONObject(responseBody);
                if (response.isSuccessful()) {
                    loginRetried = false;
                    return resultSuccess;
                }else if(response.code() == 401){
                    errorTitle = context.getString(R.string.error_title);
                    errorMessage = context.getString(R.string.error_msg) + " [" + json.getString("status_code") + "]";

                    return loginRetried ? resultFail: resultRelogin;
                }else{
                    errorTitle = context.getString(R.string.error_title);
                    errorMessage = context.getString(R.string.error_msg) + " [" + json.getString("status_code") + "]";
                }
            } catch (IOException e) {
                errorTitle = context.getString(R.string.error_title);
                errorMessage = context.getString(R.string.error_msg) + " [IOE]";
            } catch (Exception e) {
                errorTitle = context.getString(R.string.error_title);
                errorMessage = context.getString(R.string.error_msg) + " [E]";
            }

            return resultFail;
        }

        /**
         * Dispatch matches the other tasks: the indicator is hidden first, then one listener path
         * is chosen by result.
         */
        @Override
        protected void onPostExecute(Integer result) {
            try {
                if (showLoading) {
                    CLoading.hideLoading();
                }

                if(result == resultSuccess) {
                    listener.onSuccess(json);
                }else if (result == resultRelogin){
                    loginRetried = true;
                    StaticObj2.cnsLoginInfo(context);
                    listener.onFail(errorTitle, errorMessage);
                }else{
                    listener.onFail(errorTitle, errorMessage);
                }
            } catch (Exception e) {
                errorTitle = context.getString(R.string.error_title);
                errorMessage = context.getString(R.string.error_msg) + " [E]";
                listener.onFail(errorTitle, errorMessage);
            }
        }
    }

    /**
     * Sends formParams in the body of a DELETE request; otherwise the same as PutTask, including
     * the shared loginRetried handling.
     */
    private class DeleteTask extends AsyncTask<String, Void, Integer> {
        final NetListener listener = NetHandler.this.listener;
        final boolean showLoading = NetHandler.this.showLoading;
        String responseBody;
        JSONObject json;
        String errorTitle, errorMessage;

        RequestBody requestBody;

        @Override
        protected void onPreExecute() {
            responseBody = "";
            errorTitle = "";
            errorMessage = "";
            if (showLoading) {
                CLoading.showLoading(context);
            }
        }

        @Override
        protected Integer doInBackground(String... _api) {

            try {
                FormBody.Builder builder = new FormBody.Builder();

                if (formParams != null) {
                    for (Map.Entry<String, String> entry : formParams.entrySet()){
                        builder.add(entry.getKey().toString(), entry.getValue().toString());
                    }
                }

                requestBody = builder.build();

                Request.Builder builder2 = new Request.Builder();

                builder2.url(_api[0]);
                builder2.addHeader("access_token", PrefUtil.getAppSharedString(context, "CNS_ACCESS_TOKEN", ""));
                // The form fields go in the DELETE body, not the query; query values come only
                // from the params passed to API_DeleteType.
                builder2.delete(requestBody);
                Request request = builder2.build();
                Response response = client.newCall(request).execute();
                responseBody = response.body().string();
                json = new JSONObject(responseBody);
                if (response.isSuccessful()) {
                    loginRetried = false;
                    return resultSuccess;
                }else if(response.code() == 401){
                    errorTitle = context.getString(R.string.error_title);
                    errorMessage = context.getString(R.string.error_msg) + " [" + json.getString("status_code") + "]";

                    return loginRetried ? resultFail: resultRelogin;
                }else{
                    errorTitle = context.getString(R.string.error_title);
                    errorMessage = context.getString(R.string.error_msg) + " [" + json.getString("status_code") + "]";
                }
            } catch (IOException e) {
                errorTitle = context.getString(R.string.error_title);
                errorMessage = context.getString(R.string.error_msg) + " [IOE]";
            } catch (Exception e) {
                errorTitle = context.getString(R.string.error_title);
                errorMessage = context.getString(R.string.error_msg) + " [E]";
            }

            return resultFail;
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                if (showLoading) {
                    CLoading.hideLoading();
                }

                if(result == resultSuccess) {
                    listener.onSuccess(json);
                }else if (result == resultRelogin){
                    // Marks the re-login as tried before calling StaticObj2.cnsLoginInfo, as the
                    // other three tasks do.
                    loginRetried = true;
                    StaticObj2.cnsLoginInfo(context);
                    listener.onFail(errorTitle, errorMessage);
                }else{
                    listener.onFail(errorTitle, errorMessage);
                }
            } catch (Exception e) {
                // Errors from the listener or from hideLoading become a generic [E] onFail; an
                // exception thrown by onFail here is not caught.
                errorTitle = context.getString(R.string.error_title);
                errorMessage = context.getString(R.string.error_msg) + " [E]";
                listener.onFail(errorTitle, errorMessage);
            }
        }
    }
}
