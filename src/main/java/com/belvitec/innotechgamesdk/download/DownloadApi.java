package com.belvitec.innotechgamesdk.download;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

public interface DownloadApi {
    /**
     * Streams the file fileName under the Retrofit base URL.
     */
    @Streaming
    @GET("{fileName}")
    Call<ResponseBody> retrofitDownload(@Path("fileName") String fileName);
}
