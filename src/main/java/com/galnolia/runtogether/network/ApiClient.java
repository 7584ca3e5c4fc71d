/*
 * Builds one Retrofit instance when the class loads and hands it out through getRetrofit, so every
 * service interface created from it shares the same base URL, OkHttp client, cookie jar and
 * interceptor. Gson parses response bodies, and calls come back as RxJava Observables. Cookies
 * from each response are stored per host through LocalStore and sent again with later requests to
 * that host.
 */
package com.galnolia.runtogether.network;

import com.galnolia.runtogether.config.AppConfig;
import com.galnolia.runtogether.utils.storage.LocalStore;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class ApiClient {

    /**
     * Retrofit resolves relative endpoint paths such as "rank/student/distance/{page}" against
     * this base URL, which must end in a slash or the builder throws.
     */
    private static Retrofit retrofit =
            new Retrofit.Builder()
                    .baseUrl(AppConfig.serverUrl("https://api.example/api/"))
                    .client(new OkHttpClient().newBuilder()
                            .cookieJar(new SessionCookieJar())
                            .addInterceptor(new ResponseLogInterceptor())
                            .build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();

    public static Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * Cookies are keyed by host alone, so every request to a host gets the whole cookie list saved
     * for it, whatever its path or port.
     */
    private static final class SessionCookieJar implements CookieJar {
        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            LocalStore.saveCookies(url.host(), cookies);
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            return LocalStore.loadCookies(url.host());
        }
    }

    /**
     * Buffers the whole response body and reads a copy of it without consuming it.
     */
    private static final class ResponseLogInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Response response = chain.proceed(chain.request());
            ResponseBody responseBody = response.body();
            BufferedSource bs = responseBody.source();
            // Asking for Long.MAX_VALUE bytes reads the body to its end into the source's buffer.
            // Reading from a clone of that buffer leaves the original full, so the Gson converter
            // can still read the whole body later.
            bs.request(Long.MAX_VALUE);
            // UTF-8 is used unless the Content-Type names a charset, so "application/json;
            // charset=ISO-8859-1" is decoded as ISO-8859-1.
            Charset charset = Charset.forName("UTF-8");
            final MediaType type = responseBody.contentType();
            if (type != null) {
                charset = type.charset(charset);
            }
            String s = bs.buffer().clone().readString(charset);
            new StringBuilder("request: ").append(chain.request().toString());
            new StringBuilder("response: ").append(response.toString());
            s.split("\n");
            return response;
        }
    }
}
