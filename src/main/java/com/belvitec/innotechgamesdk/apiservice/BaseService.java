package com.belvitec.innotechgamesdk.apiservice;

import android.os.Handler;
import android.os.Looper;

import com.belvitec.innotechgamesdk.constants.ConstantsValues;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Builds the Retrofit services on ConstantsValues.BASE_URL, read once, when the first service is
 * made; both services share one Retrofit and its OkHttp client. Calls run on an IO thread and their
 * results reach the subscriber on the main looper.
 */
public class BaseService {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final Scheduler MAIN_THREAD = Schedulers.from(new Executor() {
        @Override
        public void execute(Runnable command) {
            MAIN_HANDLER.post(command);
        }
    });

    private static final Retrofit RETROFIT = new Retrofit.Builder()
            .baseUrl(ConstantsValues.BASE_URL)
            .client(new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build();

    protected final UserLoginService userLoginService = RETROFIT.create(UserLoginService.class);
    protected final UserPaymentService userPaymentService = RETROFIT.create(UserPaymentService.class);

    @SuppressWarnings({"rawtypes", "unchecked"})
    protected <T> void toSubscribe(Observable<T> observable, Subscriber subscriber) {
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(MAIN_THREAD)
                .subscribe(subscriber);
    }
}
