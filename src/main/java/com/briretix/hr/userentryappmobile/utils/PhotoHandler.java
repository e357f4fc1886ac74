/*
 * Receives a camera picture, writes it as a timestamped file under the public Pictures directory,
 * and records the file name in a local snapshot table. When the "snapshootSender" preference is
 * "true", it also posts the picture to saveImageFile. onPictureTaken builds the file name from the
 * current time and the card number given to the constructor, writes the file, then calls
 * prepareDataToSend. The server response's id is used to find the snapshot row and stamp its
 * upload time. The camera passed in is released at the end of onPictureTaken, so each shot needs a
 * fresh Camera.
 */
package com.briretix.hr.userentryappmobile.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.briretix.hr.userentryappmobile.database.crud.SnapshotRecordCRUD;
import com.briretix.hr.userentryappmobile.database.model.SnapshotRecord;
import com.briretix.hr.userentryappmobile.interfaces.VolleyCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoHandler implements Camera.PictureCallback {

    private final Context context;
    /**
     * decNum becomes part of the file name: with number "123", the name is a 14-digit
     * yyyyMMddHHmmss timestamp followed by "_123.jpg".
     */
    private String decNum;

    public PhotoHandler(Context context, String decNum){

        this.context = context;
        this.decNum = decNum;
    }

    /**
     * Returns the "CameraAPIDemo" subfolder of the public Pictures directory without creating it;
     * onPictureTaken creates it when it is missing.
     */
    public static File getDir() {

        File sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        return new File(sdDir, "CameraAPIDemo");
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {

        File pictureFileDir = getDir();

        // If the folder neither exists nor can be created, the method returns at once and nothing
        // is saved or sent.
        if (!pictureFileDir.exists() && !pictureFileDir.mkdirs()) {
            return;
        }

        Log.d("debugApp","TOTAL IMAGES:"+pictureFileDir.listFiles().length);

        // The name has one-second resolution, so two pictures for the same number within one
        // second get the same name and the second overwrites the file.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = dateFormat.format(new Date());
        String ext = ".jpg";
        String photoFile = date + "_" + decNum + ext;

        String filename = pictureFileDir.getPath() + File.separator + photoFile;

        File pictureFile = new File(filename);

        try (FileOutputStream fos = new FileOutputStream(pictureFile)) {

            // The file holds the decoded bitmap passed through FileUtils.BitmapToBase64Bytes,
            // while the upload below sends the raw camera bytes Base64-encoded.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            fos.write(FileUtils.BitmapToBase64Bytes(bitmap));

            // Closed here, before the row is added and the upload starts, not only when the block
            // ends.
            fos.close();

            // Only a successful write reaches the database row and the upload; any exception skips
            // both, but the camera is still released below.
            prepareDataToSend(data,photoFile,ext);
        } catch (Exception error) {
            error.printStackTrace();
        }

        camera.release();
    }


    /**
     * The row is added before the JSON is built, so its local id can go into the body and later
     * match the server's reply.
     */
    public void prepareDataToSend(byte[] data, String fName, String ext){

        Log.d("debugApp", "FILE NAME: "+fName);

        SnapshotRecord snapshotRecord = new SnapshotRecord();
        snapshotRecord.snapshotName = fName;
        // An upload time of 0 means not yet uploaded; saveTime records when the row was created.
        snapshotRecord.uploadTime = 0;
        snapshotRecord.saveTime = System.currentTimeMillis();

        //save image to db
        final long id = SnapshotRecordCRUD.add(snapshotRecord);

        JSONObject json = new JSONObject();
        try{
            json.put("id", id); //id
            json.put("snapshotName", fName); // filename
            json.put("extension", ext); //extension
            // The body carries the send time, while the local row keeps uploadTime 0 until the
            // success callback stamps it.
            json.put("uploadTime", System.currentTimeMillis()); //uploadTime
            json.put("data", Base64.encodeToString(data, Base64.DEFAULT)); //data

        }catch (JSONException e){
            e.printStackTrace();
        }

        //check if snapShotSender is ON send image to server
        if (PreferencesUtil.getStringPreference(context, "snapshootSender", "").equals("true")){
            Log.d("debugApp","SEND IMAGE TO SRV");

            VolleyUtil.volleyPostRequest(new VolleyCallback() {
                @Override
                public void VolleyPostResponse(String result) {
                    try {
                        JSONObject responseObj = new JSONObject(result);

                        // Only status 200 with a known id updates the row; anything else is logged
                        // and the row stays unsent.
                        if (responseObj.getInt("status") == 200){
                            Log.d("TESTER", "id: "+responseObj.getInt("id"));
                            //get saved record from DB by id returned from server
                            SnapshotRecord snapshotRecord = SnapshotRecordCRUD.getById(responseObj.getInt("id"));

                            if (snapshotRecord != null){
                                snapshotRecord.uploadTime = System.currentTimeMillis();

                                SnapshotRecordCRUD.update(snapshotRecord);
                            }

                        } else {

                            Log.d("TESTER", responseObj.getString("result"));
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }

                @Override
                public void VolleyOnErrorResponse(String error) {
                    Log.d("TESTER", error);
                }
            }, json.toString(), context, "saveImageFile", DatabaseHelperUtil.getQueue());
        }else {
            Log.d("debugApp", "SNAP SHOOT SENDER IS NO OK");
        }
    }
}
