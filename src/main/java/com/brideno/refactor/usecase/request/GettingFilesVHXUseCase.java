package com.brideno.refactor.usecase.request;

import com.brideno.core.File;
import com.brideno.core.api.ApiClient;

import java.util.List;

import retrofit2.Callback;

/**
 * Fetches the playable files of a VHX video by its VHX source id (GET {baseURL}videos/{id}/files).
 */
public class GettingFilesVHXUseCase {

    /**
     * Base URL of the VHX service, ending with "/"; set from the app data file.
     */
    public static String baseURL = "";

    private final String sourceId;

    /**
     * Holds only the id; nothing is fetched until execute.
     */
    public GettingFilesVHXUseCase(String sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * Asynchronous. With baseURL "…/" and id "42" the path is "…/videos/42/files". Before baseURL
     * is set the URL starts at "videos/".
     */
    public void execute(Callback<List<File>> callback) {
        ApiClient.get().getFiles(baseURL + "videos/" + sourceId + "/files").enqueue(callback);
    }
}
