package com.pelsanor.pelsanor.pelsanor.rest;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

/**
 * The backend's upload call. Both methods post the file as multipart part "file", with the file's
 * own name as its filename, to RequestModel.URL + "Upload".
 */
public interface UploadService {

    /** Uploads in the background; the result reaches the callback on the main thread. */
    @Multipart
    @POST("/Upload")
    void upload(@Part("file") TypedFile file, Callback<Response> callback);

    /** Uploads on the calling thread; throws RetrofitError when the upload fails. */
    @Multipart
    @POST("/Upload")
    Response upload(@Part("file") TypedFile file);
}
