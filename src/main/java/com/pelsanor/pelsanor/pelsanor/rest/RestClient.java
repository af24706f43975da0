package com.pelsanor.pelsanor.pelsanor.rest;

import com.pelsanor.pelsanor.pelsanor.RequestModel;

import retrofit.RestAdapter;

/**
 * Gives the upload service for the backend at RequestModel.URL. The service is built once and
 * shared by every RestClient.
 */
public class RestClient {
    private static UploadService uploadService;

    public UploadService getService() {
        synchronized (RestClient.class) {
            if (uploadService == null) {
                uploadService = new RestAdapter.Builder()
                        .setEndpoint(RequestModel.URL)
                        .build()
                        .create(UploadService.class);
            }
            return uploadService;
        }
    }
}
