/*
 * Builds a new OkHttpClient on every call, optionally with one interceptor that redirects where
 * each request goes.
 */
package http;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Makes the OkHttpClient that every request uses. When the system property "platform.baseUrl"
 * names a base URL, each request's scheme, host and port are pointed at it.
 */
public class HttpClientFactory {
    public static OkHttpClient create() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // HttpUrl.parse gives null for text that is not a full http or https URL, and then
        // requests go out unchanged.
        HttpUrl base = HttpUrl.parse(System.getProperty("platform.baseUrl", ""));
        if (base != null) {
            builder.addInterceptor(chain -> {
                // Only scheme, host and port are swapped, so a request's path and query are kept.
                HttpUrl url = chain.request().url().newBuilder()
                        .scheme(base.scheme()).host(base.host()).port(base.port()).build();
                return chain.proceed(chain.request().newBuilder().url(url).build());
            });
        }
        return builder.build();
    }
}
